/*
 * Singleton that holds one vertical id, set, read and cleared to null by callers; getInstance
 * creates it on first use.
 */
package com.alvavex.svenbenny.mibkit.utils;

public class SlideShowObjectStateHandler {

	private String verticalId = null;
	private static SlideShowObjectStateHandler instance;

	private SlideShowObjectStateHandler() {
	}

	public static SlideShowObjectStateHandler getInstance() {
		if (instance == null) {
			instance = new SlideShowObjectStateHandler();
		}
		return instance;
	}

	public void clear() {
		verticalId = null;
	}

	public String getVerticalId() {
		return verticalId;
	}

	public void setVerticalId(String verticalId) {
		this.verticalId = verticalId;
	}
}
