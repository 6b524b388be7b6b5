/*
 * Shares to the Instagram package; CLASS_NAME is null, so the base uses setPackage instead of
 * setClassName.
 */
package com.fenrevo.wunderroom.command;

import android.net.Uri;

public class ShareInstagramCommand extends ShareBaseCommand {
	public static final String PACKAGE_NAME = "com.instagram.android";
	public static final String CLASS_NAME = null;
	
	public ShareInstagramCommand(Uri uri, OnCommandListener onCommandListener) {
		super(uri, onCommandListener, PACKAGE_NAME, CLASS_NAME);
	}

}
