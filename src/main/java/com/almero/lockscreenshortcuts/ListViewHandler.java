/*
 * Toggles the list view's index visibility from handler messages: what 0 hides it and redraws only
 * if it was shown, what 1 shows it without redrawing.
 */
package com.almero.lockscreenshortcuts;

import android.os.Handler;
import android.os.Message;

class ListViewHandler extends Handler {
	final SkyIndexedListView listView;

	ListViewHandler(SkyIndexedListView listView) {
		this.listView = listView;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean prevVisible = listView.indexVisible;

		switch (msg.what) {
			case 0:
				listView.indexVisible = false;
				if (prevVisible) {
					listView.invalidate();
				}
				break;
			case 1:
				listView.indexVisible = true;
				break;
		}
	}
}
