/*
 * Checks the ordering and indexing rules on their own: NameSorter's label order per locale, how
 * IndexedListAdapter.getSectionChar folds a label to an index char, how
 * ApplicationIndexedListAdapter mixes separator positions with cursor rows, and how
 * FastScrollIndexBar hit-tests and pages. Each test builds its input directly, as labels, a
 * ListCursor or a bar drawn on a bitmap, without starting the picker.
 * FastScrollIndexBar.firstPageActive is static, so the bar test sets it and puts it back to true
 * before it ends.
 */
package com.almero.lockscreenshortcuts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class IndexRulesTest {
    /**
     * The activity is only constructed, never started, to read the index chars its field holds;
     * '#' is first and 'A' to 'Z' sit at indices 2 to 27, as the counts below rely on.
     */
    static final char[] DEFAULT_CHARS = new ApplicationIndexedList().defaultIndexChars;

    /**
     * Sorts bare ShortcutAppInfo entries by label with no Context and joins them, each label
     * preceded by '|', so a whole order is checked in one assertion.
     */
    static String sorted(String... labels) {
        List<ShortcutAppInfo> entries = new ArrayList<>();
        for (String label : labels) {
            ShortcutAppInfo entry = new ShortcutAppInfo();
            entry.label = label;
            entries.add(entry);
        }
        NameSorter.sort(null, entries);
        StringBuilder order = new StringBuilder();
        for (ShortcutAppInfo entry : entries) order.append('|').append(entry.label);
        return order.toString();
    }

    @Test
    public void sorterPutsHangulLastAndBlanksFirst() {
        // Expects case to be ignored (Alpha before beta), Hangul after Latin, and the null label
        // to come back as two spaces, placed first.
        assertEquals("|  |Alpha|beta|나비", sorted("나비", "beta", null, "Alpha"));
    }

    @Test
    @Config(qualifiers = "ko")
    public void koreanSorterPutsLatinLast() {
        // Under the ko locale the order changes to digits, then Hangul, then Latin.
        assertEquals("|7zip|가방|나비|Alpha", sorted("Alpha", "나비", "7zip", "가방"));
    }

    @Test
    public void sectionCharFoldsKoreanJapaneseDigitsAndCase() {
        // Every index char maps to 0; getSectionChar only asks whether a candidate is a key.
        Hashtable<Character, Integer> set = new Hashtable<>();
        for (char c : DEFAULT_CHARS) set.put(c, 0);
        String[] values = {"까치", "나비", "ㄲ", "ㅁ", "ㅆ", "7zip", "zoo", "ｶﾒﾗ", "ガム", "@home", "", null};
        char[] sections = {'\u1100', '\u1102', '\u1100', '\u1106', '\u1109', '1', 'Z', ' ', ' ', ' ', ' ', ' '};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], sections[i], IndexedListAdapter.getSectionChar(values[i], set));
        }
        // Once 'か' is a key, voiced katakana ガ folds to it, so the kana result depends on the set.
        set.put('か', 0);
        assertEquals('か', IndexedListAdapter.getSectionChar("ガム", set));
    }

    @Test
    public void listPositionsCountOneSeparatorPerSection() {
        ApplicationIndexedListAdapter adapter = new ApplicationIndexedListAdapter(null, Fixtures.context());
        adapter.setIndexChars(DEFAULT_CHARS);
        ArrayList<ArrayList<Object>> rows = new ArrayList<>();
        for (String name : new String[] {"Apple", "Avocado", "Banana", "나비"}) {
            rows.add(new ArrayList<Object>(Arrays.asList(rows.size(), name)));
        }
        // Rows are _ID and NAME pairs already in sorted order, falling into sections A, B and ㄴ.
        adapter.changeCursor(new ListCursor(new String[] {"_ID", "NAME"}, rows));

        // Four rows plus one separator per section: 4 + 3 = 7 positions.
        assertEquals(7, adapter.getCount());
        int[] types = new int[7];
        int[] dataRows = new int[7];
        for (int position = 0; position < 7; position++) {
            types[position] = adapter.getItemViewType(position);
            dataRows[position] = (int) adapter.getItemId(position);
        }
        // Type 3 marks the separators at 0, 3 and 5; a separator's item id is the data row after
        // it, so ids 0, 2 and 3 each appear twice.
        assertArrayEquals(new int[] {3, 1, 1, 3, 1, 3, 1}, types);
        assertArrayEquals(new int[] {0, 0, 1, 2, 2, 3, 3}, dataRows);
        // Ceil at a separator gives its section as shown, 'ㄴ' rather than the jamo key; floor at a
        // data row gives the section it sits under.
        assertEquals('ㄴ', adapter.getSectionCeil(5));
        assertEquals('A', adapter.getSectionFloor(2));
        assertEquals('B', adapter.getSectionFloor(4));

        // without '#' in the index, rows in no section get no separator of their own
        adapter.setIndexChars(Arrays.copyOfRange(DEFAULT_CHARS, 1, DEFAULT_CHARS.length));
        rows.add(new ArrayList<Object>(Arrays.asList(rows.size(), "@home")));
        adapter.changeCursor(new ListCursor(new String[] {"_ID", "NAME"}, rows));
        // Five rows but still three separators give 8 positions, and the last one holds row 4,
        // @home.
        assertEquals(8, adapter.getCount());
        assertEquals(4, adapter.getItemId(7));
    }

    @Test
    public void indexBarHitTestsOnDownAndSelectsWithinThePage() {
        FastScrollIndexBar.firstPageActive = true;
        FastScrollIndexBar bar = new FastScrollIndexBar(Fixtures.context());
        bar.initialize(DEFAULT_CHARS, 10);
        List<Character> picked = new ArrayList<>();
        bar.setListener((index, indexChar, barType) -> picked.add(indexChar));
        bar.drawItems(new Canvas(Bitmap.createBitmap(24, 412, Bitmap.Config.ARGB_8888)), new Rect(0, 0, 24, 412), ' ');
        // Centre of the first char's line: top padding plus half a gap; line n lies n gaps below
        // it.
        float firstLine = FastScrollIndexBar.textHeightPadding + bar.textGap / 2;

        // Only ACTION_DOWN inside the 24-pixel width claims the touch; a MOVE at the same point
        // and a DOWN at x = 30 do not.
        assertTrue(bar.containsPoint(MotionEvent.ACTION_DOWN, 12, 100));
        assertFalse(bar.containsPoint(MotionEvent.ACTION_MOVE, 12, 100));
        assertFalse(bar.containsPoint(MotionEvent.ACTION_DOWN, 30, 100));

        assertTrue(bar.selectIndexAt(12, firstLine + 27 * bar.textGap));
        assertFalse(bar.selectIndexAt(12, firstLine + 28 * bar.textGap));
        FastScrollIndexBar.firstPageActive = false;
        bar.setCharacters(DEFAULT_CHARS);
        assertTrue(bar.selectIndexAt(12, firstLine));
        assertFalse(bar.selectIndexAt(12, firstLine + 14 * bar.textGap));
        FastScrollIndexBar.firstPageActive = true;
        // The listener saw only the two selections that succeeded, in order.
        assertEquals(Arrays.asList('Z', '\u1100'), picked);
    }
}
