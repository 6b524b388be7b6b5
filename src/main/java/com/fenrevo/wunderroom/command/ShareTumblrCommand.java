/*
 * Shares to the Tumblr package; CLASS_NAME is null, so the base uses setPackage instead of
 * setClassName.
 */
package com.fenrevo.wunderroom.command;

import android.net.Uri;

public class ShareTumblrCommand extends ShareBaseCommand {
	public static final String PACKAGE_NAME = "com.tumblr";
	public static final String CLASS_NAME = null;
	
	public ShareTumblrCommand(Uri uri, OnCommandListener onCommandListener) {
		super(uri, onCommandListener, PACKAGE_NAME, CLASS_NAME);
	}

}
