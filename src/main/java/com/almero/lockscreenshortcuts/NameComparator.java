/*
 * Orders ShortcutAppInfo entries by label with the shared collator, after first splitting them by
 * the script of each label's first character. Under Korean, Latin-initial labels go last;
 * otherwise Hangul-initial labels go last.
 */
package com.almero.lockscreenshortcuts;

import java.util.Comparator;
import java.util.Locale;

class NameComparator implements Comparator {

    public final int compareEntries(ShortcutAppInfo a, ShortcutAppInfo b)
    {
        String language = Locale.getDefault().getLanguage();
        
        int result;
        
        try {
            if (language.equals("ko") || language.equals("ko_kr")) {
                boolean aLatin = NameSorter.isLatin(a.label.charAt(0));
                boolean bLatin = NameSorter.isLatin(b.label.charAt(0));
                // XOR holds only when exactly one label starts with a Latin letter; "Camera"
                // against a Hangul label gives 1.
                if (aLatin ^ bLatin) result = aLatin ? 1 : -1;
                else result = NameSorter.collator.compare(a.label.toString(), b.label.toString());
            } else {
                boolean aHangul = NameSorter.isHangul(a.label.charAt(0));
                boolean bHangul = NameSorter.isHangul(b.label.charAt(0));
                if (aHangul ^ bHangul) result = aHangul ? 1 : -1;
                else result = NameSorter.collator.compare(a.label.toString(), b.label.toString());
            }
        } catch (Exception e) {
            // A null or empty label makes the comparison above throw; the entry's label becomes
            // two spaces and only the collator decides.
            if( a.label == null ) a.label = "  ";            
            if( b.label == null ) b.label = "  ";
            if ( a.label.length() == 0 ) a.label = "  ";
            if ( b.label.length() == 0 ) b.label = "  ";
            result = NameSorter.collator.compare(a.label.toString(), b.label.toString());
        }
        return result;
    }

    @Override
    public int compare(Object a, Object b)
    {
        return compareEntries((ShortcutAppInfo)a, (ShortcutAppInfo)b);
    }
}
