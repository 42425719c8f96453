/*
 * Hands each widget list binding a ShortcutWidgetRemoteViewsFactory and, at the first binding,
 * registers a provider instance for screen-on broadcasts, which cannot reach a receiver declared
 * only in the manifest; the provider answers them by leaving edit mode.
 */
package com.almero.lockscreenshortcuts;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.widget.RemoteViewsService;

public class LockScreenShortCutsService extends RemoteViewsService {

	private static LockScreenShortCutsProvider screenReceiver;
    private IntentFilter screenFilter;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		// one screen-on receiver for the process, however often the host binds
		if (screenReceiver == null) {
			screenReceiver = new LockScreenShortCutsProvider();
			screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			getApplicationContext().registerReceiver(screenReceiver, screenFilter);
		}
		return new ShortcutWidgetRemoteViewsFactory(getApplicationContext(),
				intent);
	}
}
