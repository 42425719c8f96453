/*
 * Resolves the app's own components through PackageManager the way the system finds them: every
 * widget action reaches LockScreenShortCutsProvider, the provider's meta-data names XML whose
 * initialLayout is the widget layout, the list service demands a permission, and the picker
 * activity is exported.
 */
package com.almero.lockscreenshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Android finds the widget provider, its service and the picker through the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void declaresTheWidgetServiceAndPicker() throws Exception {
        PackageManager pm = Fixtures.context().getPackageManager();
        // The lock screen's swerve action is in the list too, so the provider has to be registered
        // for it as well.
        String[] actions = {AppWidgetManager.ACTION_APPWIDGET_UPDATE, "com.almero.lockscreenshortcuts.ACTION_EDIT",
                "com.almero.lockscreenshortcuts.ACTION_UPDATE", "com.android.internal.policy.action.KEYGUARD_SWERVED_SHORTCUT"};
        for (String action : actions) {
            // setPackage limits the query to this app; only the first match is checked, by class
            // name.
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(
                    new Intent(action).setPackage(Fixtures.context().getPackageName()), PackageManager.GET_META_DATA);
            assertEquals(action, LockScreenShortCutsProvider.class.getName(), receivers.get(0).activityInfo.name);
        }
        ComponentName provider = new ComponentName(Fixtures.context(), LockScreenShortCutsProvider.class);
        // Without GET_META_DATA metaData would be null; the value read is the resource id of the
        // widget info XML.
        int info = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData.getInt("android.appwidget.provider");
        XmlResourceParser xml = Fixtures.context().getResources().getXml(info);
        while (xml.getName() == null || !xml.getName().equals("appwidget-provider")) xml.next();
        assertEquals(R.layout.lockscreenshortcuts_layout,
                xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0));

        // A caller must hold BIND_REMOTEVIEWS to bind the widget's list service.
        assertEquals(Manifest.permission.BIND_REMOTEVIEWS, pm.getServiceInfo(
                new ComponentName(Fixtures.context(), LockScreenShortCutsService.class), 0).permission);
        // Exported, so components outside this app can start the picker.
        assertTrue(pm.getActivityInfo(new ComponentName(Fixtures.context(), ApplicationIndexedList.class), 0).exported);
    }
}
