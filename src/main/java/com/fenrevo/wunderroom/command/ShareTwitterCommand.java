/*
 * Shares to the Twitter package; CLASS_NAME is null, so the base uses setPackage instead of
 * setClassName.
 */
package com.fenrevo.wunderroom.command;

import android.net.Uri;

public class ShareTwitterCommand extends ShareBaseCommand {
	public static final String PACKAGE_NAME = "com.twitter.android";
	
	public static final String CLASS_NAME = null;
	
	public ShareTwitterCommand(Uri uri, OnCommandListener onCommandListener) {
		super(uri, onCommandListener, PACKAGE_NAME, CLASS_NAME);
	}

}
