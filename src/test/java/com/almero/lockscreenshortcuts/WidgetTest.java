/*
 * Exercises the widget's parts together under Robolectric: LockScreenShortCutsProvider handling
 * broadcasts, LockScreenShortCutsService's RemoteViewsFactory building one row per slot from the
 * preferences, and the views a host would show. Rows are applied as collection children and taps
 * are replayed the way a host sends them, as the list's PendingIntent template filled in with the
 * row's intent, so a test can follow a tap to the broadcast, activity start or preference write it
 * causes. The editMode preference decides which row buttons show and what a tap does.
 */
package com.almero.lockscreenshortcuts;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    static final int WIDGET = 5;
    static final String LAUNCH = "com.android.internal.policy.action.KEYGUARD_SHORTCUT_APP_LAUNCH";

    Context context;
    AppWidgetManager manager;
    ComponentName provider;

    @Before
    public void setUp() {
        Fixtures.start(1000);
        // The service keeps screenReceiver in a static field that outlives a test, so it is set
        // back to null before each one.
        ReflectionHelpers.setStaticField(LockScreenShortCutsService.class, "screenReceiver", null);
        context = Fixtures.context();
        manager = AppWidgetManager.getInstance(context);
        provider = new ComponentName(context, LockScreenShortCutsProvider.class);
        // Widget 5 is bound to the provider so that update broadcasts and getViewFor have a widget
        // to act on.
        manager.bindAppWidgetIdIfAllowed(WIDGET, provider);
        // slots 0 and 3 of array_default_shortcuts are installed, slot 1 is not, slot 2 is hidden
        Fixtures.install("com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts");
        Fixtures.install("com.android.calculator2", "com.android.calculator2.Calculator", "Calculator");
        Fixtures.install("com.android.settings", "com.android.settings.Settings", "Settings");
        Fixtures.hide("com.android.calculator2");
    }

    void broadcast(Intent intent) {
        // Receivers run on the main looper, so idling delivers the broadcast before the test goes
        // on.
        context.sendBroadcast(intent);
        Fixtures.idle();
    }

    void update() {
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET}));
    }

    View widget(int id) {
        // Looks in the RemoteViews last pushed to widget 5.
        return shadowOf(manager).getViewFor(WIDGET).findViewById(id);
    }

    /** The service's factory, called as the widget host calls it. */
    RemoteViewsFactory factory() {
        LockScreenShortCutsService service = Robolectric.setupService(LockScreenShortCutsService.class);
        RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent(context, LockScreenShortCutsService.class).putExtra(EXTRA_APPWIDGET_ID, WIDGET));
        factory.onCreate();
        // onDataSetChanged loads the slots: 20 of them, one row each.
        factory.onDataSetChanged();
        assertEquals(20, factory.getCount());
        factory.getLoadingView();
        return factory;
    }

    /** A row as the host shows it in the widget's list. */
    View row(RemoteViewsFactory factory, int slot) {
        RemoteViews views = factory.getViewAt(slot);
        // The flag marks the views as a collection child, which is what makes apply keep the row's
        // fill-in response under the tag that fillIn reads.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(context, null);
    }

    Intent fillIn(View row) {
        // The row's click response sits under the framework's fillInIntent tag; the first item of
        // its launch options is the fill-in intent.
        return ((RemoteViews.RemoteResponse) row.getTag(com.android.internal.R.id.fillInIntent))
                .getLaunchOptions(row).first;
    }

    /** A tap on a row: the host sends the list's click template filled in with the row's intent. */
    void tap(View row) throws Exception {
        // The list's tag holds the template the provider set; sending it with the row's intent
        // merges the two, as a host does.
        PendingIntent template = (PendingIntent) widget(R.id.list_shortcuts).getTag();
        template.send(context, 0, fillIn(row));
        Fixtures.idle();
    }

    @Test
    public void updatePushesTheLayoutBoundToTheService() {
        update();

        // A fresh widget starts outside edit mode, with edit shown and done hidden.
        assertEquals(VISIBLE, widget(R.id.edit_btn).getVisibility());
        assertEquals(INVISIBLE, widget(R.id.done_btn).getVisibility());
        ListView list = (ListView) widget(R.id.list_shortcuts);
        // The list's remote adapter is private and is reached by reflection for the service intent
        // it binds with.
        Intent adapter = ReflectionHelpers.callInstanceMethod(
                ReflectionHelpers.getField(list, "mRemoteAdapter"), "getRemoteViewsServiceIntent");
        assertEquals(new ComponentName(context, LockScreenShortCutsService.class), adapter.getComponent());
        assertEquals(WIDGET, adapter.getIntExtra(EXTRA_APPWIDGET_ID, -1));
        Intent template = shadowOf((PendingIntent) list.getTag()).getSavedIntent();
        assertEquals(provider, template.getComponent());
    }

    @Test
    public void rowsShowTheSlotsFromThePreferences() {
        RemoteViewsFactory factory = factory();

        // The first load writes the FIRST marker and fills the slots from array_default_shortcuts
        // in "slot/package/class" form.
        assertEquals("FIRST", Fixtures.prefs().getString("FIRST", null));
        assertEquals("3/com.android.settings/com.android.settings.Settings", Fixtures.prefs().getString("app3", null));
        View contacts = row(factory, 0);
        assertEquals("Contacts", ((TextView) contacts.findViewById(R.id.app_label)).getText().toString());
        assertEquals(VISIBLE, contacts.findViewById(R.id.app_icon).getVisibility());
        assertEquals(INVISIBLE, contacts.findViewById(R.id.app_add).getVisibility());
        assertEquals(INVISIBLE, contacts.findViewById(R.id.app_del).getVisibility());
        // A filled slot's fill-in intent carries ACTION_ADD, its index and package, isAdded true
        // and, outside edit mode, isEditable false.
        Intent filled = fillIn(contacts);
        assertEquals("com.almero.lockscreenshortcuts.ACTION_ADD", filled.getAction());
        assertEquals(0, filled.getIntExtra("index", -1));
        assertTrue(filled.getBooleanExtra("isAdded", false));
        assertFalse(filled.getBooleanExtra("isEditable", true));
        assertEquals("com.android.contacts", filled.getStringExtra("packageName"));

        // the camera is not installed, the calculator is hidden, slot 7 was never set
        for (int slot : new int[] {1, 2, 7}) {
            View empty = row(factory, slot);
            assertEquals(VISIBLE, empty.findViewById(R.id.app_add).getVisibility());
            assertEquals(INVISIBLE, empty.findViewById(R.id.app_label).getVisibility());
            assertFalse(fillIn(empty).getBooleanExtra("isAdded", true));
        }
        // The missing camera keeps its slot entry, while the hidden calculator's slot is rewritten
        // to EMPTY.
        assertEquals("1/com.android.camera2/com.android.camera.CameraLauncher", Fixtures.prefs().getString("app1", null));
        assertEquals("EMPTY", Fixtures.prefs().getString("app2", null));
    }

    @Test
    public void editModeRowsShowDeleteOnFilledSlots() {
        // Edit mode is committed before the factory is built and loaded.
        Fixtures.prefs().edit().putBoolean("editMode", true).commit();
        RemoteViewsFactory factory = factory();

        View settings = row(factory, 3);
        assertEquals(VISIBLE, settings.findViewById(R.id.app_del).getVisibility());
        assertEquals(INVISIBLE, settings.findViewById(R.id.app_add).getVisibility());
        // In edit mode a filled row is marked editable and shows delete instead of add.
        assertTrue(fillIn(settings).getBooleanExtra("isEditable", false));
        View empty = row(factory, 7);
        assertEquals(INVISIBLE, empty.findViewById(R.id.app_del).getVisibility());
        assertEquals(VISIBLE, empty.findViewById(R.id.app_add).getVisibility());
    }

    @Test
    public void tappingAFilledSlotAsksTheLockScreenToLaunchIt() throws Exception {
        update();
        // Slot 3 holds Settings; outside edit mode the tap reaches the provider, which broadcasts
        // a launch request.
        tap(row(factory(), 3));

        Intent launch = null;
        // Keeps the last LAUNCH broadcast among all those sent.
        for (Intent sent : shadowOf(Fixtures.context()).getBroadcastIntents()) {
            if (LAUNCH.equals(sent.getAction())) launch = sent;
        }
        assertEquals("com.android.settings", launch.getStringExtra("app-package-name"));
        assertEquals("com.android.settings.Settings", launch.getStringExtra("app-class-name"));
    }

    @Test
    public void tappingAnEmptySlotOpensThePickerForIt() throws Exception {
        update();
        tap(row(factory(), 7));

        Intent started = shadowOf(Fixtures.context()).getNextStartedActivity();
        assertEquals(new ComponentName(context, ApplicationIndexedList.class), started.getComponent());
        // The picker gets "widget/slot" as its data, the form PickerTest.pickFor uses.
        assertEquals(WIDGET + "/7", started.getDataString());
    }

    @Test
    public void editModeTapClearsTheSlotAndDoneEndsIt() throws Exception {
        update();
        // The edit button turns editMode on and swaps which button shows.
        widget(R.id.edit_btn).performClick();
        Fixtures.idle();
        assertTrue(Fixtures.prefs().getBoolean("editMode", false));
        assertEquals(INVISIBLE, widget(R.id.edit_btn).getVisibility());
        assertEquals(VISIBLE, widget(R.id.done_btn).getVisibility());

        RemoteViewsFactory factory = factory();
        // In edit mode a tap on a filled slot clears it to EMPTY, and the row then offers add.
        tap(row(factory, 3));
        assertEquals("EMPTY", Fixtures.prefs().getString("app3", null));
        factory.getLoadingView();
        assertEquals(VISIBLE, row(factory, 3).findViewById(R.id.app_add).getVisibility());

        // Done turns editMode off and brings the edit button back.
        widget(R.id.done_btn).performClick();
        Fixtures.idle();
        assertFalse(Fixtures.prefs().getBoolean("editMode", true));
        assertEquals(VISIBLE, widget(R.id.edit_btn).getVisibility());
    }

    @Test
    public void screenOnSwerveAndEnableTurnEditModeOff() {
        update();
        factory(); // the host binds the service, which listens for the screen coming on
        widget(R.id.edit_btn).performClick();
        Fixtures.idle();
        // Screen on, heard by the service's receiver, ends edit mode and redraws the widget.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertFalse(Fixtures.prefs().getBoolean("editMode", true));
        assertEquals(VISIBLE, widget(R.id.edit_btn).getVisibility());

        widget(R.id.edit_btn).performClick();
        Fixtures.idle();
        // The lock screen's swerve broadcast, received by the provider, also ends edit mode.
        broadcast(new Intent("com.android.internal.policy.action.KEYGUARD_SWERVED_SHORTCUT"));
        assertFalse(Fixtures.prefs().getBoolean("editMode", true));
        assertEquals(VISIBLE, widget(R.id.edit_btn).getVisibility());

        Fixtures.prefs().edit().putBoolean("editMode", true).commit();
        // Enabling the provider clears an editMode left over from before.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
        assertFalse(Fixtures.prefs().getBoolean("editMode", true));
    }
}
