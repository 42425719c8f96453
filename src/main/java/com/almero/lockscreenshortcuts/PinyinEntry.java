package com.almero.lockscreenshortcuts;

/**
 * One piece of converted text: the pinyin of a Han character, or a run of other text as it was.
 */
class PinyinEntry
{
	final String pinyin;

	PinyinEntry(String pinyin)
	{
		this.pinyin = pinyin;
	}
}
