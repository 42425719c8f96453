/*
 * Stand-in for the secret apps settings app's provider, which is another app's and can't be had
 * here. It keeps the hidden package names in memory: insert adds the one in "package_name", as the
 * settings app's own screen would, and query answers one row per hidden package, its name in
 * column 0. Tests register it under the authority com.almero.app.secret.settings.
 */
package com.almero.app.secret.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SecretAppsSettingsProvider extends ContentProvider {
    private final List<String> hiddenPackages = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"package_name"});
        for (String packageName : hiddenPackages) {
            cursor.addRow(new Object[] {packageName});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        hiddenPackages.add(values.getAsString("package_name"));
        return Uri.withAppendedPath(uri, String.valueOf(hiddenPackages.size() - 1));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
