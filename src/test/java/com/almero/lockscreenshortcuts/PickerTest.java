/*
 * Runs the ApplicationIndexedList picker end to end under Robolectric: installs launcher apps
 * through Fixtures, starts the activity with a "widget/slot" data URI, then reads the list back by
 * building the view of every adapter position, clicks or touches it, and checks the preference,
 * broadcast, result intent or toast that follows. Locale and orientation come from @Config
 * qualifiers, which change the section order and the size of the index bar's pages.
 * FastScrollIndexBar.firstPageActive is static and outlives a test, so setUp resets it.
 */
package com.almero.lockscreenshortcuts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * The action the picker broadcasts to redraw a widget after a slot is filled.
     */
    static final String UPDATE = "com.almero.lockscreenshortcuts.ACTION_UPDATE";

    @Before
    public void setUp() {
        // 1000 free blocks is enough for the picker to open; refusesWithoutStorageOrApps lowers
        // it.
        Fixtures.start(1000);
        FastScrollIndexBar.firstPageActive = true;
    }

    /** The picker as the widget starts it for a slot. */
    static ApplicationIndexedList pickFor(String widgetAndSlot) {
        // setup() runs create, start and resume, so the list is filled before the activity is
        // returned; "5/3" means slot 3 of widget 5.
        return Robolectric.buildActivity(ApplicationIndexedList.class,
                new Intent().setData(Uri.parse(widgetAndSlot))).setup().get();
    }

    /** The list's rows: "[c]" for a separator showing c, else the app row's label. */
    static List<String> rows(ApplicationIndexedList picker) {
        List<String> rows = new ArrayList<>();
        for (int position = 0; position < picker.adapter.getCount(); position++) {
            View row = picker.adapter.getView(position, null, picker.indexedListView);
            // View type 3 is a separator; every other row must carry an icon and is drawn once so
            // its drawing code runs.
            if (picker.adapter.getItemViewType(position) == 3) {
                rows.add("[" + ((TextView) row.findViewById(R.id.indexedlist_spearator_text)).getText() + "]");
            } else {
                assertNotNull(((ImageView) row.findViewById(R.id.MainIcon)).getDrawable());
                row.draw(new Canvas(Bitmap.createBitmap(320, 56, Bitmap.Config.ARGB_8888)));
                rows.add(((TextView) row.findViewById(R.id.MainText)).getText().toString());
            }
        }
        return rows;
    }

    static int positionOf(ApplicationIndexedList picker, String row) {
        return rows(picker).indexOf(row);
    }

    static Canvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0; only the action and position matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void listsTheFreeLaunchAppsUnderTheirSections() {
        // Five apps are installed, but Gamma is hidden and Delta already fills slot 0 in the
        // "slot/package/class" form, so neither is listed; 微信 falls under '#' in the default
        // locale.
        for (String label : new String[] {"Beta", "微信", "Alpha", "Gamma", "Delta"}) Fixtures.install(label);
        Fixtures.hide("p.Gamma");
        Fixtures.prefs().edit().putString("app0", "0/p.Delta/p.Delta.Main").commit();

        ApplicationIndexedList picker = pickFor("5/3");

        assertEquals(Arrays.asList("[#]", "微信", "[A]", "Alpha", "[B]", "Beta"), rows(picker));
        List<String> drawn = new ArrayList<>();
        // Drawing the whole list also draws the index bar, whose chars appear in the canvas text
        // history.
        ShadowCanvas canvas = shadowOf(draw(picker.indexedListView));
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) drawn.add(canvas.getDrawnTextEvent(i).text);
        assertTrue(drawn.containsAll(Arrays.asList("#", "1", "A", "M", "Z")));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanPutsLatinAfterHangulAndKatakanaUnderHash() {
        for (String label : new String[] {"Alpha", "나비", "カメラ", "7zip"}) Fixtures.install(label);
        // In Korean, katakana stays under '#', the digit goes under '1', and Hangul comes before
        // Latin.
        assertEquals(Arrays.asList("[#]", "カメラ", "[1]", "7zip", "[ㄴ]", "나비", "[A]", "Alpha"), rows(pickFor("5/3")));
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseFilesKatakanaUnderHiragana() {
        for (String label : new String[] {"Alpha", "カメラ", "Beta"}) Fixtures.install(label);
        // In Japanese, katakana カ is filed under hiragana 'か', which sorts before Latin.
        assertEquals(Arrays.asList("[か]", "カメラ", "[A]", "Alpha", "[B]", "Beta"), rows(pickFor("5/3")));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseTakesTheSectionFromPinyin() {
        for (String label : new String[] {"支付宝", "Zoom", "微信", "Chrome"}) Fixtures.install(label);
        // A Han label's section comes from its pinyin: 微信 starts with w and 支付宝 with z, so 支付宝
        // joins the Z section after Zoom.
        assertEquals(Arrays.asList("[C]", "Chrome", "[W]", "微信", "[Z]", "Zoom", "支付宝"), rows(pickFor("5/3")));
    }

    @Test
    public void pickingAnAppFillsTheSlotAndUpdatesTheWidget() {
        Fixtures.install("Alpha");
        new ShortcutAppInfo().load(Fixtures.context()); // the widget's rows were loaded before
        // Binding widget 5 gives the update broadcast a real widget to redraw.
        AppWidgetManager.getInstance(Fixtures.context()).bindAppWidgetIdIfAllowed(5,
                new ComponentName(Fixtures.context(), LockScreenShortCutsProvider.class));
        ApplicationIndexedList picker = pickFor("5/7");

        // Position 0 is the [A] separator; clicking it neither finishes the picker nor writes the
        // slot.
        shadowOf(picker.indexedListView).performItemClick(0);
        assertFalse(picker.isFinishing());
        assertNull(Fixtures.prefs().getString("app7", null));

        // Clicking Alpha stores "slot/package/class" under app7 and finishes.
        shadowOf(picker.indexedListView).performItemClick(positionOf(picker, "Alpha"));
        assertTrue(picker.isFinishing());
        assertEquals("7/p.Alpha/p.Alpha.Main", Fixtures.prefs().getString("app7", null));
        // The picker broadcasts UPDATE naming widget 5; only after idling has the provider pushed
        // views for it.
        Intent update = shadowOf(Fixtures.context()).getBroadcastIntents().get(0);
        assertEquals(UPDATE, update.getAction());
        assertEquals(5, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Fixtures.idle();
        assertNotNull(shadowOf(AppWidgetManager.getInstance(Fixtures.context())).getViewFor(5));
        // A fresh ShortcutAppInfo reads the slot back from the preferences.
        ShortcutAppInfo slots = new ShortcutAppInfo();
        slots.load(Fixtures.context());
        assertEquals("Alpha", slots.getLabel(7));
    }

    @Test
    public void pickModeReturnsTheComponent() {
        Fixtures.install("Alpha");
        // With the widgettray extra, the picker returns the chosen component as its result instead
        // of filling a slot.
        ApplicationIndexedList picker = Robolectric.buildActivity(ApplicationIndexedList.class,
                new Intent().putExtra("widgettray", "apps")).setup().get();

        shadowOf(picker.indexedListView).performItemClick(positionOf(picker, "Alpha"));

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new ComponentName("p.Alpha", "p.Alpha.Main"), shadowOf(picker).getResultIntent().getComponent());
    }

    @Test
    public void indexBarJumpsToSectionsAndPages() {
        // Twelve Latin and six Hangul apps fill sections on both pages of the index bar.
        for (String label : new String[] {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf",
                "Hotel", "India", "Juliett", "Kilo", "Lima", "가방", "나비", "다리", "라면", "마루", "바다"}) Fixtures.install(label);
        ApplicationIndexedList picker = pickFor("5/3");
        SkyIndexedListView list = picker.indexedListView;
        FastScrollIndexBar bar = picker.adapter.getIndexer();
        // The list is drawn before indexRect and the arrow rects are read for touch positions.
        draw(list);
        float x = bar.indexRect.centerX();
        // Same centring as in IndexRulesTest, offset by the bar's top inside the list.
        float firstLine = bar.indexRect.top + FastScrollIndexBar.textHeightPadding + bar.textGap / 2;

        // 'K' is defaultIndexChars[12]
        touch(list, MotionEvent.ACTION_DOWN, x, firstLine + 12 * bar.textGap);
        touch(list, MotionEvent.ACTION_UP, x, firstLine + 12 * bar.textGap);
        // Idling lets the posted scroll run before the first visible position is read.
        Fixtures.idle();
        assertEquals(positionOf(picker, "[K]"), list.getFirstVisiblePosition());
        // The jump also starts an OverlayFadeAnimation on the list.
        assertTrue(list.getAnimation() instanceof OverlayFadeAnimation);

        // A tap on the lower arrow moves to the second page, clearing the static firstPageActive.
        touch(list, MotionEvent.ACTION_DOWN, x, bar.lowerArrowRect.centerY());
        touch(list, MotionEvent.ACTION_UP, x, bar.lowerArrowRect.centerY());
        assertFalse(FastScrollIndexBar.firstPageActive);
        // the second page starts at defaultIndexChars[28], shown as 'ㄱ'
        touch(list, MotionEvent.ACTION_DOWN, x, firstLine);
        touch(list, MotionEvent.ACTION_UP, x, firstLine);
        Fixtures.idle();
        assertEquals(positionOf(picker, "[ㄱ]"), list.getFirstVisiblePosition());

        // The upper arrow moves back to the first page.
        touch(list, MotionEvent.ACTION_DOWN, x, bar.upperArrowRect.centerY());
        touch(list, MotionEvent.ACTION_UP, x, bar.upperArrowRect.centerY());
        assertTrue(FastScrollIndexBar.firstPageActive);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeIndexBarShowsTheRestOnItsSecondPage() {
        // Letters on the first landscape page (A, B) and on the second (P to W).
        for (String label : new String[] {"Alpha", "Bravo", "Papa", "Quebec", "Romeo", "Sierra", "Tango",
                "Uniform", "Victor", "Whiskey"}) Fixtures.install(label);
        ApplicationIndexedList picker = pickFor("5/3");
        SkyIndexedListView list = picker.indexedListView;
        FastScrollIndexBar bar = picker.adapter.getIndexer();
        draw(list);
        float x = bar.indexRect.centerX();

        touch(list, MotionEvent.ACTION_DOWN, x, bar.lowerArrowRect.centerY());
        touch(list, MotionEvent.ACTION_UP, x, bar.lowerArrowRect.centerY());
        draw(list);
        // in landscape the first page holds 17 chars, so the second starts at 'P'
        float firstLine = bar.indexRect.top + FastScrollIndexBar.textHeightPadding + bar.textGap / 2;
        touch(list, MotionEvent.ACTION_DOWN, x, firstLine);
        touch(list, MotionEvent.ACTION_UP, x, firstLine);
        Fixtures.idle();
        assertEquals(positionOf(picker, "[P]"), list.getFirstVisiblePosition());
    }

    @Test
    public void packageChangesRebuildTheOpenList() {
        Fixtures.install("Alpha");
        ApplicationIndexedList picker = pickFor("5/3");

        Fixtures.install("Beta");
        // Beta appears only once the ADDED broadcast is delivered and idled, which rebuilds the
        // adapter from the apps now installed.
        Fixtures.context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:p.Beta")));
        Fixtures.idle();
        assertEquals(Arrays.asList("[A]", "Alpha", "[B]", "Beta"), rows(picker));

        shadowOf(Fixtures.context().getPackageManager()).deletePackage("p.Alpha");
        // Full removal rebuilds the list the same way, leaving only Beta.
        Fixtures.context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:p.Alpha")));
        Fixtures.idle();
        assertEquals(Arrays.asList("[B]", "Beta"), rows(picker));
    }

    @Test
    public void refusesWithoutStorageOrApps() {
        Fixtures.install("Alpha");
        Fixtures.start(256); // 1 MB free
        // Too little free storage finishes the picker at once and shows full_storage_msg.
        assertTrue(pickFor("5/3").isFinishing());
        assertTrue(ShadowToast.showedToast(Fixtures.context().getString(R.string.full_storage_msg)));

        Fixtures.start(1000);
        // With storage back but no launcher apps left, the picker shows this toast instead.
        shadowOf(Fixtures.context().getPackageManager()).deletePackage("p.Alpha");
        pickFor("5/3");
        assertEquals("Contacts empty !", ShadowToast.getTextOfLatestToast());
    }
}
