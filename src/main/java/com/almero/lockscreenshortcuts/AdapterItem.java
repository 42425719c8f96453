/*
 * Records one view-type entry for IndexedListAdapter: its owning adapter, a context, a type code
 * and a height.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;

public final class AdapterItem {
	final IndexedListAdapter adapter;
	public Context context;
	public int type;
	public int height;

	public AdapterItem(IndexedListAdapter adapter, Context context, int type, int height) {
		this.adapter = adapter;
		this.context = context;
		this.type = type;
		this.height = height;
	}

}
