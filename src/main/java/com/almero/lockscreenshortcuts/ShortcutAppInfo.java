/*
 * Keeps the lock-screen shortcut slots. load reads the preference entries app0 to app19 and checks
 * that each named activity still resolves as a launcher activity and is not listed by a
 * secret-apps content provider. It stores one ShortcutAppInfo per slot in shortcuts, so the class
 * serves both as the list holder and as each slot's entry, read back by index through the getters.
 * load must run before any getter, since shortcuts starts null, and an unused slot is marked by
 * the label "EMPTY".
 */
package com.almero.lockscreenshortcuts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

public class ShortcutAppInfo {
    /**
     * "EMPTY" is the sentinel for an unused slot; callers such as the widget factory compare
     * labels against it.
     */
    public String label = "EMPTY";
    public String packageName = "EMPTY";
    public String className = "EMPTY";
    public String title;
    public Drawable icon = null;
    /**
     * Gates the debug logging in load.
     */
    public static final Boolean DEBUG = false;
    public boolean editMode = false;
    /**
     * Filled by loadHiddenApps; load checks only the first hiddenCount entries of hiddenPackages.
     */
    public int hiddenCount;
    public String[] hiddenPackages = null;
    Context context;
    
    /**
     * After load this holds one entry per slot, so index i matches the preference key "app" + i.
     */
    public ArrayList shortcuts = null;
    Drawable getIcon(int index) {
        return ((ShortcutAppInfo)shortcuts.get(index)).icon;
    }
    
    public void load(Context context)
    {
    	if(DEBUG) Log.d("ShortCutsWidget", "AppInfoInit()");
        // The context must be stored before loadHiddenApps runs, because that method reads it to
        // reach the content resolver.
        this.context = context;

        // Clearing a reused list keeps a reload from appending a second set of twenty entries.
        if (shortcuts != null) 
        { 
        	shortcuts.clear(); 
        }
        else
        { 
        	shortcuts = new ArrayList();
        }

	    PackageManager pm = context.getPackageManager();
	    String val = "";
	    String firstTime = "EMPTY";
		
	    SharedPreferences pref = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0);

	    editMode = pref.getBoolean("editMode", false);
	    loadHiddenApps();

	    firstTime = pref.getString("FIRST", "EMPTY");
	    
	    // on first run, store the default shortcuts
	    if(!firstTime.equals("FIRST"))
	    {
            SharedPreferences.Editor edit = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0).edit();
	    	edit.putString("FIRST", "FIRST");
            Resources res = context.getResources();
            String def[] = res.getStringArray(R.array.array_default_shortcuts);
            int index = 0;
            for(String s : def)
            	edit.putString("app" + index++, s);
            edit.commit();
	    }
	    
        // Each pass adds exactly one entry in every branch, which keeps list positions aligned
        // with slot numbers.
        for (int i=0; i<20; i++)
        {
            ShortcutAppInfo appInfo = new ShortcutAppInfo();
            
            // get list of shortcut components
            val = pref.getString("app"+i, "EMPTY");
            	
    		if (!val.equals("EMPTY"))
    		{
    			// A stored "x/pkg.one/pkg.one.Main" becomes "pkg.one/pkg.one.Main" after the text
    			// up to the first slash is dropped, giving package "pkg.one" and class
    			// "pkg.one.Main".
    			val = val.trim();
    			val = val.substring(val.indexOf("/")+1);
    			appInfo.packageName = val.substring(0, val.indexOf("/"));
    			appInfo.className = val.substring(val.indexOf("/")+1);

                // make sure it is still there (in case app was uninstalled)
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setClassName(appInfo.packageName, appInfo.className);

                // A null result means the component no longer resolves; the slot is then shown as
                // empty, but its preference entry is kept.
                ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null)  
                {
                    boolean isHidden = false;
                    for (int idx = 0; idx < hiddenCount; idx++)
                    {
                        if (hiddenPackages[idx] == null)
                        	continue;
                        if (hiddenPackages[idx].equals(appInfo.packageName))
                        	isHidden = true;
                    }
                    
                    if (isHidden == false)
                    {
                        appInfo.icon = resolveInfo.activityInfo.loadIcon(pm);
                        appInfo.label = resolveInfo.loadLabel(pm).toString();
                        shortcuts.add(appInfo);                    
                    }
                    else
                    {
                        // A hidden app's slot is shown empty, and its preference entry is also
                        // overwritten with "EMPTY", so the slot stays empty after the app is
                        // unhidden.
                        appInfo.icon = null;
                        appInfo.label = "EMPTY";
                        shortcuts.add(appInfo);
                        
                        SharedPreferences.Editor edit = context.getSharedPreferences("com.almero.lockscreenshortcuts", 0).edit();
                        edit.putString("app"+i, "EMPTY");
                        edit.commit();
                    }
                } 
                else
                {
                    appInfo.icon = null;
                    appInfo.label = "EMPTY";
                    shortcuts.add(appInfo);                    
                }
    		}
    		else
    		{
                appInfo.icon = null;
                appInfo.label = "EMPTY";
                shortcuts.add(appInfo);
    		}

        }

	 
    }
    
    boolean isEditMode()
    {
    	return editMode;
    }
    
    String getPackageName(int index) {
        return ((ShortcutAppInfo)shortcuts.get(index)).packageName;
    }
    
    // reads the packages hidden by the secret apps settings provider
    public void loadHiddenApps() {
        // The first column of each provider row is read as a package name; copying stops at
        // hiddenCount even if the cursor yields more rows.
        ContentResolver resolver = context.getContentResolver();
        String settingsUri = "content://" + "com.almero.app.secret.settings/table_secret_apps_settings";

        Cursor cursor = null;
        try {
        	cursor = resolver.query(Uri.parse(settingsUri), null, null, null, null);

        	hiddenCount = cursor.getCount();
            hiddenPackages = new String[hiddenCount];
            int idx = 0;
            if (cursor.moveToFirst()) {
                do {
                    hiddenPackages[idx] = cursor.getString(0);
                    idx++;
                    if (idx >= hiddenCount) {
                        break;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // If the query or getCount fails, hiddenCount and hiddenPackages keep the values from
            // the previous call, which are 0 and null on the first call, so load's hidden-app loop
            // then does nothing.
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released even when reading it fails.
            if (cursor != null) {
            	cursor.close();
            }
        }
    }

    String getClassName(int index) {
        return ((ShortcutAppInfo)shortcuts.get(index)).className;
    }
    
    String getLabel(int index) {
        return ((ShortcutAppInfo)shortcuts.get(index)).label;
    }

}
