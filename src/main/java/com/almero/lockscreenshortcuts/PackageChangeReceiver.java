package com.almero.lockscreenshortcuts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Rebuilds the open picker's list from the apps now installed when a package is added, replaced
 * or fully removed.
 */
class PackageChangeReceiver extends BroadcastReceiver
{
	final ApplicationIndexedList owner;

	PackageChangeReceiver(ApplicationIndexedList owner)
	{
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		owner.populateAdapter(owner.adapter);
	}
}
