/*
 * Drives the shortcut widget: a list served by LockScreenShortCutsService plus an edit/done button
 * pair, with edit mode kept as the boolean "editMode" in shared preferences. onReceive dispatches
 * by action: a shortcut tap clears a slot in edit mode, starts the app through a keyguard
 * broadcast otherwise, or opens ApplicationIndexedList for an empty slot. Screen-on turns edit
 * mode off, ACTION_EDIT toggles it, ACTION_UPDATE redraws. The editMode field is reread from
 * preferences before each use, so the stored value is what counts.
 */
package com.almero.lockscreenshortcuts;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class LockScreenShortCutsProvider extends AppWidgetProvider {
	public RemoteViews remoteViews;
	public final static Boolean DEBUG = true;
	boolean editMode = false;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		if (DEBUG) Log.d("ShortCutsWidget", "onDisabled");
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		Log.d("ShortCutsWidget", "onEnabled");
		if (DEBUG) Log.d("ShortCutsWidget", "onEnabled");
		// A flag left on from earlier is cleared when the first widget is placed.
		editMode = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0).getBoolean("editMode", false);
		if (editMode == true) {
			SharedPreferences.Editor prefs = context.getSharedPreferences(
					"com.almero.lockscreenshortcuts", 0).edit();
			prefs.putBoolean("editMode", false);
			prefs.commit();
		}
		super.onEnabled(context);
	}

	public void onReceive(Context context, Intent intent) {
		// -1 when the broadcast names no slot.
		int index = intent.getIntExtra("index", -1);
		// Created here too, since onReceive can run on an instance whose onUpdate never ran.
		if (remoteViews == null)
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.lockscreenshortcuts_layout);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,LockScreenShortCutsProvider.class));
		if (intent.getAction()==null) return;
		if (intent.getAction().equals("com.almero.lockscreenshortcuts.ACTION_ADD")) {
			// A tap carries the slot index, isAdded, packageName, className and isEditable;
			// isAdded false means the slot is empty.
			boolean isAdded = intent.getBooleanExtra("isAdded", true);
			String packageName = intent.getStringExtra("packageName");
			String className = intent.getStringExtra("className");
			boolean isEditable = intent.getBooleanExtra("isEditable", false);
			for (int appWidgetId : appWidgetIds) {
				if (isAdded) {
					// In edit mode a tap clears the slot by writing "EMPTY" and redraws the list.
					if (isEditable == true) {
						SharedPreferences.Editor prefs = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0).edit();
						prefs.putString("app" + index, "EMPTY");
						prefs.commit();
						updateWidgets(context, appWidgetManager, appWidgetIds);
					} else {
						//Trigger intent here if not in edit mode
						Intent i = new Intent("com.android.internal.policy.action.KEYGUARD_SHORTCUT_APP_LAUNCH");
						// The component is handed to the keyguard broadcast as package and class
						// extras.
						i.putExtra("app-package-name", packageName);
						i.putExtra("app-class-name", className);
						context.sendBroadcast(i);
					}
				} else {
					if (DEBUG) Log.d("ShortCutsWidget", "ListOnCreate");
					editMode = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0).getBoolean("editMode", false);
					// NEW_TASK is needed to start an activity from a receiver's context.
					Intent pickerIntent = new Intent(context,	ApplicationIndexedList.class);
					pickerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					pickerIntent.putExtra("index", index);
					// Builds "<widget id>/<slot>", for example "12/3", the form
					// ApplicationIndexedList.onCreate splits at the '/'.
					pickerIntent.setData(Uri.parse(appWidgetId + "/" + index));
					context.startActivity(pickerIntent);
				}
				break; // a tap acts once, however many widgets there are
			}
		} else if (intent.getAction().equals("com.android.internal.policy.action.KEYGUARD_SWERVED_SHORTCUT")
				|| intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			if (DEBUG) Log.d("ShortCutsWidget", "ACTION_EDITMODE_INIT");
			editMode = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0).getBoolean("editMode", false);
			if (editMode == true) {
				//turn off editMode
				SharedPreferences.Editor prefs = context.getSharedPreferences(
						"com.almero.lockscreenshortcuts", 0).edit();
				prefs.putBoolean("editMode", false);
				prefs.commit();
				updateWidgets(context, appWidgetManager, appWidgetIds);
			}
		} else if (intent.getAction().equals("com.almero.lockscreenshortcuts.ACTION_EDIT")) {
			editMode = context.getSharedPreferences(
					"com.almero.lockscreenshortcuts", 0).getBoolean("editMode", false);
			// Inverts the stored flag, shows the matching button, saves the flag and redraws.
			editMode = !editMode;
			if (editMode == true) {
				remoteViews.setViewVisibility(R.id.edit_btn, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.done_btn, View.VISIBLE);
			} else {
				remoteViews.setViewVisibility(R.id.done_btn, View.INVISIBLE);
				remoteViews.setViewVisibility(R.id.edit_btn, View.VISIBLE);
			}
			SharedPreferences.Editor prefs = context.getSharedPreferences(
					"com.almero.lockscreenshortcuts", 0).edit();
			prefs.putBoolean("editMode", editMode);
			prefs.commit();
			updateWidgets(context, appWidgetManager, appWidgetIds);
		} else if (intent.getAction().equals("com.almero.lockscreenshortcuts.ACTION_UPDATE")) {
			// Sent by ApplicationIndexedList after it saves a slot.
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
		// Lets the base class turn the standard widget broadcasts into onUpdate, onEnabled and the
		// other callbacks.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (DEBUG) Log.d("ShortCutsWidget", "onUpdate");
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		if (remoteViews == null)
			remoteViews = new RemoteViews(context.getPackageName(),R.layout.lockscreenshortcuts_layout);

		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * Shows the button that matches the stored flag, routes both buttons to ACTION_EDIT, then for
	 * each widget binds the list to the service, asks it to reload, sets the tap template and
	 * pushes the views.
	 */
	private void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		editMode = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0).getBoolean("editMode", false);
		if (editMode == true) {
			remoteViews.setViewVisibility(R.id.edit_btn, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.done_btn, View.VISIBLE);
		} else {
			remoteViews.setViewVisibility(R.id.done_btn, View.INVISIBLE);
			remoteViews.setViewVisibility(R.id.edit_btn, View.VISIBLE);
		}
		Intent cIntent = new Intent("com.almero.lockscreenshortcuts.ACTION_EDIT");
		PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, cIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.edit_btn, pIntent);
		remoteViews.setOnClickPendingIntent(R.id.done_btn, pIntent);
		for (int appWidgetId : appWidgetIds) {
			Intent svcIntent = new Intent(context, LockScreenShortCutsService.class);
			// The widget id extra tells the factory which widget it serves.
			svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			remoteViews.setRemoteAdapter(R.id.list_shortcuts, svcIntent);
			// Makes the host ask the list's factory for fresh data, so slot changes show.
			appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.list_shortcuts);
			Intent clickIntent = new Intent(context, LockScreenShortCutsProvider.class);
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Item taps are sent to this provider; FLAG_UPDATE_CURRENT replaces the extras of a
			// matching pending intent.
			PendingIntent clickPI = PendingIntent.getBroadcast(context, 0, clickIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.list_shortcuts, clickPI);
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}
}
