/*
 * Lets JavaScript in the tutorial summary page dismiss the fragment's progress dialog.
 */
package com.zennelio.qinxue.activity;

import android.webkit.JavascriptInterface;

final class JSDialog {
	final TutorialFragment fragment;

	JSDialog(TutorialFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void close() {
		fragment.dialog.dismiss();
	}
}
