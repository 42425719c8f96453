package com.almero.lockscreenshortcuts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Converts text to pinyin through pinyin4j: each Han character becomes one entry holding its first
 * reading without tone, and each run of other text passes through as one entry.
 */
class HanziConverter
{
	private static HanziConverter instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private HanziConverter()
	{
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	static synchronized HanziConverter getInstance()
	{
		if (instance == null)
			instance = new HanziConverter();
		return instance;
	}

	ArrayList<PinyinEntry> toPinyin(String text)
	{
		ArrayList<PinyinEntry> entries = new ArrayList<PinyinEntry>();
		StringBuilder other = new StringBuilder();

		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			String[] readings = null;
			try {
				readings = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// not thrown: toneless pinyin goes with every way of writing u-umlaut
			}
			if (readings == null || readings.length == 0) {
				other.append(ch);
				continue;
			}
			if (other.length() > 0) {
				entries.add(new PinyinEntry(other.toString()));
				other.setLength(0);
			}
			entries.add(new PinyinEntry(readings[0]));
		}
		if (other.length() > 0)
			entries.add(new PinyinEntry(other.toString()));
		return entries;
	}
}
