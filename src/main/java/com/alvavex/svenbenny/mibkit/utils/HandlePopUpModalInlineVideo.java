/*
 * Lazily created, process-wide slot for one View: each addView call replaces it, and getView
 * returns null until a view has been added.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.view.View;

public class HandlePopUpModalInlineVideo {

	private static HandlePopUpModalInlineVideo mInstance = null;
	private View popUpModalView = null;

	public static HandlePopUpModalInlineVideo getInstance() {
		if (mInstance == null)
			mInstance = new HandlePopUpModalInlineVideo();
		return mInstance;
	}

	public void addView(View view) {
		popUpModalView = view;
	}

	public View getView() {
		return popUpModalView;
	}

}
