/*
 * Shares to the Facebook package; CLASS_NAME is null, so the base uses setPackage instead of
 * setClassName.
 */
package com.fenrevo.wunderroom.command;

import android.net.Uri;

public class ShareFacebookCommand extends ShareBaseCommand {
	public static final String PACKAGE_NAME = "com.facebook.katana";
	public static final String CLASS_NAME = null;
	
	public ShareFacebookCommand(Uri uri, OnCommandListener onCommandListener) {
		super(uri, onCommandListener, PACKAGE_NAME, CLASS_NAME);
	}

}
