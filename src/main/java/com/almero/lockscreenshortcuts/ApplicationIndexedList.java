/*
 * Lists the device's launchable activities in a sectioned, indexed list and lets the user pick
 * one, either returning it to the caller as a result (pick mode) or storing it in a numbered
 * shortcut slot and asking the widget to redraw. onCreate reads the intent, builds indexMap from
 * the locale's index table, loads the assigned slots and the hidden packages, then populateAdapter
 * has buildAppCursor filter, sort and wrap the apps into a cursor. The static appsList is rebuilt
 * in that same order, and onItemClick reads it by row id, so list order and cursor rows must stay
 * in step. A package-change receiver lives from onCreate to onDestroy.
 */
package com.almero.lockscreenshortcuts;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class ApplicationIndexedList extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Set in onCreate; loadHiddenPackages and buildAppCursor both use it, so they must not run
	 * before onCreate has set it.
	 */
	static private Context appContext;
	/**
	 * Rebuilt by buildAppCursor; row i of the cursor describes element i, which is what lets
	 * onItemClick use the clicked id as an index here.
	 */
	static public List appsList = new ArrayList();
	final public static Boolean DEBUG = true;
	public boolean pickMode = false;

	protected SkyIndexedListView indexedListView;

	protected ApplicationIndexedListAdapter adapter;
	public String widgetIdStr;
	int appWidgetId;
	public String indexStr;
	/**
	 * Maps each index character to its position in the active table; that position is the
	 * section's sort order.
	 */
	protected static Hashtable indexMap;

	/**
	 * One entry per slot from preferences "app0" to "app19", each "index/package/class", or null
	 * when the slot is unassigned.
	 */
	static String[] assignedApps = new String[20];
	/**
	 * Table for "ja" locales: characters given by code, then digits, A to Z, and '#' last, so '#'
	 * sorts after every other section.
	 */
	final char[] japaneseIndexChars = {(char) 0x3040,(char) 0x3041,(char)
			0x3042,(char)0x3043,(char)0x3044,(char)0x3045,(char)0x3046,
			(char)0x3047,(char)0x3048,(char)0x3049,(char)0x304a,(char)
			0x304b,(char)0x304c,(char)0x304d,(char)0x304e,(char)0x304f,
			(char)0x3050,(char)0x3051,(char)0x3052,(char)0x3053,(char)
			0x3054,(char)0x3055,(char)0x3056,(char)0x3057,(char)0x3058,
			(char)0x3059,(char)0x305a,(char)0x305b,(char)0x305c,(char)
			0x305d,(char)0x305e,(char)0x305f,(char)0x3060,(char)0x3061,
			(char)0x3062,(char)0x3063,(char)0x3064,(char)0x3065,(char)
			0x3066,(char)0x3067,(char)0x3068,(char)0x3069,(char)0x306a,
			(char)0x306b,(char)0x306c,(char)0x306d,(char)0x306e,(char)
			0x306f,(char)0x3070,(char)0x3071,(char)0x3072,(char)0x3073,
			(char)0x3074,(char)0x3075,(char)0x3076,(char)0x3077,(char)
			0x3078,(char)0x3079,(char)0x307a,(char)0x307b,(char)0x307c,
			(char)0x307d,(char)0x307e,(char)0x307f,(char)0x3080,(char)
			0x3081,(char)0x3082,(char)0x3083,(char)0x3084,(char)0x3085,
			(char)0x3086,(char)0x3087,(char)0x3088,(char)0x3089,(char)
			0x308a,(char)0x308b,(char)0x308c,(char)0x308d,(char)0x308e,
			(char)0x308f,(char)0x3090,(char)0x3091,(char)0x3092,(char)
			0x3093,(char)0x3094,(char)0x3095,(char)0x3096,(char)0x3097,
			(char)0x3098,(char)0x3099,(char)0x309a,(char)0x309b,(char)
			0x309c,(char)0x309d,(char)0x309e,(char)0x309f,'0','1','2','3',
			'4','5','6','7','8','9','A','B','C','D','E','F','G','H','I','J',
			'K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','#'};

	/**
	 * Table for "ko" locales: '#' and '1' first, then characters given by code, then A to Z.
	 */
	final char[] koreanIndexChars = { '#', '1', (char) 0x1100, (char) 0x1102,
			(char) 0x1103, (char) 0x1105, (char) 0x1106, (char) 0x1107,
			(char) 0x1109, (char) 0x110B, (char) 0x110C, (char) 0x110E,
			(char) 0x110F, (char) 0x1110, (char) 0x1111, (char) 0x1112, 'A',
			'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N',
			'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };

	/**
	 * Table for every other locale; '#' is at position 0, so entries without a section sort first.
	 */
	final char[] defaultIndexChars = new char[] { '#', '1', 'A', 'B', 'C', 'D',
			'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
			'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', (char) 0x1100,
			(char) 0x1102, (char) 0x1103, (char) 0x1105, (char) 0x1106,
			(char) 0x1107, (char) 0x1109, (char) 0x110B, (char) 0x110C,
			(char) 0x110E, (char) 0x110F, (char) 0x1110, (char) 0x1111,
			(char) 0x1112 };
	/**
	 * Registered for package add, replace and full removal in onCreate and unregistered in
	 * onDestroy.
	 */
	BroadcastReceiver packageReceiver = new PackageChangeReceiver(this);
	String language = null;

	/**
	 * Free bytes on the data partition, as available blocks times block size; for example 1000
	 * blocks of 4096 bytes give 4096000.
	 */
	public static long getAvailableStorage() {
		long blockSize;
		long availableBlocks;

		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		blockSize = stat.getBlockSize();
		availableBlocks = stat.getAvailableBlocks();

		return availableBlocks * blockSize;
	}

	protected void populateAdapter(ApplicationIndexedListAdapter adapter) {
		Cursor cursor = buildAppCursor();
		adapter.changeCursor(cursor);

		// Shows a toast when no app is left after filtering.
		if (cursor.getCount() <= 0)
			Toast.makeText(this, "Contacts empty !", 1000).show();
	}

	/**
	 * Stores the choice under key "app" plus the slot index; slot "3" with com.x and com.x.Main
	 * becomes key "app3" and value "3/com.x/com.x.Main", the format assignedApps and
	 * buildAppCursor match against.
	 */
	public void saveAppShortcut(String appWidgetIdStr, String index,
			String packageName, String className) {
		Context context = getBaseContext();
		SharedPreferences prefs = context.getSharedPreferences(
				"com.almero.lockscreenshortcuts", MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String appInfo = index + "/" + packageName + "/" + className;
		prefsEditor.putString("app" + index, appInfo);
		// commit writes synchronously, so the value is in place before onItemClick sends the
		// update broadcast.
		prefsEditor.commit();
	}

	/**
	 * Package names to leave out of the list; hiddenCount bounds every loop over this array.
	 */
	private String hiddenPackages[] = null;
	private int hiddenCount = 0;

	/**
	 * Copies column 0 of each row the settings provider returns into hiddenPackages; any exception
	 * is printed, and the counts stay as they were (0 at first), so nothing is hidden.
	 */
	public void loadHiddenPackages() {
		Cursor cursor = null;

		try {
			ContentResolver resolver = appContext.getContentResolver();

			try {
				cursor = resolver.query(
						Uri.parse("content://"+"com.almero.app.secret.settings"+"/table_secret_apps_settings"),
						null, null, null, null);

				// The array is sized to the row count, and the loop also stops at hiddenCount, so
				// writes stay in range.
				hiddenCount = cursor.getCount();
				hiddenPackages = new String[hiddenCount];

				int i = 0;
				if (cursor.moveToFirst()) {
					do {
						hiddenPackages[i] = cursor.getString(0);
						i++;
					} while ((i < hiddenCount) && cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Gives an app's section position: Chinese locales classify by the pinyin title, the others by
	 * the label. If the section character is 'C' under the default table the result is 4; a
	 * character missing from indexMap falls back to the position of '#'.
	 */
	private int sectionOrder(ShortcutAppInfo item) {
		String firstChar = (language.equals("zh") || language.equals("zh_ch")) ? item.title : item.label;
		Object order = indexMap.get(IndexedListAdapter.getSectionChar(firstChar, indexMap));
		// The cast relies on '#' being present, which holds for all three tables.
		return (Integer) (order != null ? order : indexMap.get('#'));
	}

	/**
	 * Builds one cursor row per launchable activity that is neither in a hidden package nor
	 * already in a slot, sorted by section, and refills appsList in the same order.
	 */
	public Cursor buildAppCursor() {
		String columns[] = { "_ID", "NAME", "PACKAGE" };

		// Cleared so repeated calls do not add duplicates.
		if (appsList != null)
			appsList.clear();

		ArrayList<ArrayList> allItems = new ArrayList<ArrayList>();
		// MAIN plus LAUNCHER matches the activities shown in a launcher.
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> apps = appContext.getPackageManager()
				.queryIntentActivities(intent, 0);
		PackageManager pm = appContext.getPackageManager();
		for (ResolveInfo info : apps) {
			boolean compFound = false;
			for (int i = 0; i < hiddenCount; i++) {
				if (hiddenPackages[i] != null
						&& hiddenPackages[i]
								.equals(info.activityInfo.applicationInfo.packageName)) {
					compFound = true;
					break;
				}
			}

			// Stored slot values end in "/" plus the class name, so "2/com.a/com.a.Main" excludes
			// activity com.a.Main; only the class name is compared.
			for (int i = 0; i < 20; i++) {
				if (assignedApps[i] != null
						&& assignedApps[i].endsWith("/" + info.activityInfo.name)) {
					compFound = true;
					break;
				}
			}

			if (compFound == false) {
				ShortcutAppInfo appInfo = new ShortcutAppInfo();
				appInfo.packageName = info.activityInfo.applicationInfo.packageName;
				appInfo.className = info.activityInfo.name;
				appInfo.label = info.loadLabel(pm).toString();

				// Only these locales fill title, with the first pinyin entry of the label;
				// elsewhere title stays null and sectionOrder uses the label.
				if (language.equals("zh") || language.equals("zh_ch")) {
					ArrayList<PinyinEntry> pinyinList = HanziConverter.getInstance().toPinyin(appInfo.label);
					appInfo.title =  pinyinList.get(0).pinyin;
				}
				Drawable icon = info.activityInfo.loadIcon(pm);
				// Entries without an icon or label are not listed.
				if (icon != null && appInfo.label != null) {
					appInfo.icon = icon;
					appsList.add(appInfo);
				}
			}
		}
		NameSorter.sort(getBaseContext(), appsList);

		// The rows follow the index, as buildIndex needs: sections in index order, entries in no
		// section under '#', and the sorter's order kept within a section (the sort is stable)
		Collections.sort(appsList, new Comparator() {
			public int compare(Object a, Object b) {
				return sectionOrder((ShortcutAppInfo) a) - sectionOrder((ShortcutAppInfo) b);
			}
		});

		final int appsListSize = appsList.size();

		// Each row holds its position both first and last, with label, package, class and title in
		// between, so a row id leads straight back to appsList.
		for (int i = 0; i < appsListSize; i++) {
			ShortcutAppInfo shortcutAppInfo = (ShortcutAppInfo) appsList.get(i);
			ArrayList al = new ArrayList();
			al.add(allItems.size());
			al.add(shortcutAppInfo.label);
			al.add(shortcutAppInfo.packageName);
			al.add(shortcutAppInfo.className);
			al.add(shortcutAppInfo.title);
			al.add(i);
			allItems.add(al);
		}


		return new ListCursor(columns, allItems);
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * The steps run in order: lock-screen flag, storage check, intent parsing, index table, saved
	 * slots and hidden packages, and only then the list, because buildAppCursor filters with both.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (DEBUG)
			Log.d("ShortCutsWidget", "ListOnCreate");

		// Lets the picker appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Gives up when 1048576 bytes or less are free.
		if (getAvailableStorage() <= 1048576) {
			Toast.makeText(this, R.string.full_storage_msg,
					Toast.LENGTH_SHORT).show();
			finish();
		}
		// Must be set before loadHiddenPackages and buildAppCursor run.
		appContext = this.getBaseContext();
		String widgetTray=null;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetTray = extras.getString("widgettray");
        }
        // An extra "widgettray" equal to "apps" selects pick mode, where no slot data is needed.
        if (widgetTray != null && widgetTray.equals("apps")) {
            pickMode = true;
        } else {
            Uri data = intent.getData();
		    if (data != null) {
		        indexStr = data.toString();
		    } else {
                finish();
                indexStr = null;
            }

            // The data has the form "<widget id>/<slot index>"
            if (indexStr != null) {
                // Data "12/3" gives widgetIdStr "12", appWidgetId 12 and indexStr "3"; the
                // provider builds this string when it opens the picker.
                int index = indexStr.indexOf("/");
                widgetIdStr = indexStr.substring(0, index);
                indexStr = indexStr.substring(index + 1);
                appWidgetId = Integer.parseInt(widgetIdStr);
            }
        }

		language = Locale.getDefault().getLanguage();

		indexMap = new Hashtable();

		setContentView(R.layout.sample_lv_main_indexedlist);

		indexedListView = (SkyIndexedListView) findViewById(R.id.skyindexedlistview);
		adapter = new ApplicationIndexedListAdapter(this, this);

		// Installs the table for the language and maps each character to its position; under the
		// default table 'A' maps to 2.
		if (language.equals("ko") || language.equals("ko_kr")) {
			adapter.setIndexChars(koreanIndexChars);
			for (int i = 0, size = koreanIndexChars.length; i < size; i++)
				indexMap.put(koreanIndexChars[i], i);
		} else if (language.equals("ja") || language.equals("ja_jp")) {
			adapter.setIndexChars(japaneseIndexChars);
			for (int i = 0, size = japaneseIndexChars.length; i < size; i++)
				indexMap.put(japaneseIndexChars[i], i);
		} else {
			adapter.setIndexChars(defaultIndexChars);
			for (int i = 0, size = defaultIndexChars.length; i < size; i++)
				indexMap.put(defaultIndexChars[i], i);
		}

		Context context = appContext;
		SharedPreferences preferences = context.getSharedPreferences(
				"com.almero.lockscreenshortcuts", MODE_PRIVATE);

		// "EMPTY" marks an unassigned slot; the provider writes the same value when it clears one.
		for (int i = 0; i < 20; i++) {
			String str = preferences.getString("app" + i, "EMPTY");
			if (!str.equals("EMPTY")) {
				assignedApps[i] = str;
			} else {
				assignedApps[i] = null;
			}
		}

		loadHiddenPackages();

		populateAdapter(adapter);
		indexedListView.setAdapter(adapter);
		indexedListView.setTheme(SkyIndexedListView.defaultIndexColor);
		indexedListView.setOverlayIndexColor(0xFFFFFFFF);
		indexedListView.setOnItemClickListener(this);
		indexedListView.setIndexScrollBarEnable(true);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry package: URIs, so without this scheme the filter would match
		// none of them.
		intentFilter.addDataScheme("package");
		this.registerReceiver(packageReceiver, intentFilter);
	}

	protected void onDestroy() {
		if (DEBUG)
			Log.d("ShortCutsWidget", "ListOnDestroy");
		// Releases the adapter and view and unregisters the receiver registered in onCreate.
		adapter.release();
		indexedListView.release();
		indexedListView.onIndexChanged();
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	/**
	 * Rows whose view type is 3 are ignored. In pick mode the chosen component goes back as the
	 * result; otherwise it is saved to the slot and ACTION_UPDATE is broadcast with the widget id
	 * before the activity finishes.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		String itemClickStr = "Position = " + position + " id = " + id;

		if (DEBUG)
			Log.d("ShortCutsWidget", "aa  onItemClick = "
					+ itemClickStr + "mAppsList.size()=" + appsList.size());
		if (adapter != null && adapter.getItemViewType(position) == 3) {
			return;
		}
		if (appsList == null || appsList.size() <= 0)
			return;

		if(pickMode) { 
		    // The row id is the element's position in appsList, as buildAppCursor set it.
		    String clickedPackageName = ((ShortcutAppInfo) appsList.get((int)id)).packageName;
		    String clickedClassName = ((ShortcutAppInfo) appsList.get((int)id)).className;
        
		    Intent intent = new Intent();
		    intent.setComponent(new ComponentName(clickedPackageName, clickedClassName));
		    setResult(Activity.RESULT_OK, intent);
		    pickMode = false;
		    finish();
		} else if (position != 0) {
			String clickedPackageName = ((ShortcutAppInfo) appsList.get((int)id)).packageName;
			String clickedClassName = ((ShortcutAppInfo) appsList.get((int)id)).className;
			saveAppShortcut(widgetIdStr, indexStr, clickedPackageName, clickedClassName);
			// The provider's onReceive answers this action by calling onUpdate, which redraws the
			// widgets.
			Intent intent = new Intent("com.almero.lockscreenshortcuts.ACTION_UPDATE");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,Integer.parseInt(widgetIdStr));
			this.sendBroadcast(intent);
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
