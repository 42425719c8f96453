package com.almero.lockscreenshortcuts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.almero.app.secret.settings.SecretAppsSettingsProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** What the tests set up as Android would have it: launcher apps, hidden apps, free storage. */
final class Fixtures {
    static final String SECRET_AUTHORITY = "com.almero.app.secret.settings";

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("com.almero.lockscreenshortcuts", 0);
    }

    /** Registers the secret apps settings stand-in and gives the data partition free blocks. */
    static void start(int freeBlocks) {
        Robolectric.setupContentProvider(SecretAppsSettingsProvider.class, SECRET_AUTHORITY);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, freeBlocks, freeBlocks);
    }

    static void install(String packageName, String className, String label) {
        ComponentName component = new ComponentName(packageName, className);
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(component, launcher);
    }

    /** Installs p.<label> with its activity p.<label>.Main. */
    static void install(String label) {
        install("p." + label, "p." + label + ".Main", label);
    }

    /** Hides a package as the secret apps settings screen would. */
    static void hide(String packageName) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        context().getContentResolver().insert(
                Uri.parse("content://" + SECRET_AUTHORITY + "/table_secret_apps_settings"), values);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
