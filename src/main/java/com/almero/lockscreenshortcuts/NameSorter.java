/*
 * Sorts lists in place by label with one shared NameComparator, and holds the default-locale
 * collator and the script tests it uses.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NameSorter {

    static final Collator collator = Collator.getInstance();

    public static final Comparator comparator = new NameComparator();   
    
    public static void sort(Context context, List list) {

        Collections.sort(list, comparator);
    }

    static final boolean isHangul(char ch)
    {
        // Hangul Compatibility Jamo letters plus the Hangul Syllables block.
        return (ch >= 0x3131 && ch <= 0x3163) || (ch >= 0xAC00 && ch <= 0xD7AF);
    }
    
    static final boolean isLatin(char ch)
    {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
    }
}
