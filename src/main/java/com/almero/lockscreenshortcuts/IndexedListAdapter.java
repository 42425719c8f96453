/*
 * Drives a cursor-backed list with an alphabet index bar. setIndexChars creates the
 * FastScrollIndexBar and the lookup table, and every cursor change or data notification reruns
 * buildIndex, which maps each row's first character to a section and records where each section
 * begins. One separator row is inserted before each section, so getCount, getItemViewType and
 * toDataPosition translate list positions into cursor rows by skipping separators, and
 * onIndexChanged scrolls the list to a tapped section. Latin letters, digits, Hangul and katakana
 * each get their own mapping to an index char. addHeaderItems must run before views are created,
 * because view types index the items list.
 */
package com.almero.lockscreenshortcuts;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public abstract class IndexedListAdapter extends CursorAdapter implements IndexChangeListener
{
	/**
	 * Indexed by c - 'a' in toUpperLetter to uppercase ASCII letters.
	 */
	public static final char[] LATIN_UPPERCASE =
	{
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
	};

	/**
	 * The 19 initial consonants in choseong order, so index ch - U+1100 turns a choseong
	 * (U+1100..U+1112) into the compatibility jamo shown in the index bar and in separators.
	 */
	public static final char[] HANGUL_COMPAT_JAMO =
	{
		'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
	};

	/**
	 * Only ASCII a-z change; every other char, non-Latin letters included, comes back as given.
	 */
	protected static char toUpperLetter(char c)
	{
		if ('A' <= c && c <= 'Z')
		{
			return c;
		}
		if ('a' <= c && c <= 'z')
		{
			return LATIN_UPPERCASE[c - 'a'];
		}
		return c;
	}

	/**
	 * Returns ' ' for null or empty input, the same value a string that really starts with a space
	 * gives, so callers can't tell these apart.
	 */
	protected static char firstChar(String s)
	{
		if (s != null && s.length() > 0)
		{
			return s.charAt(0);
		}
		return ' ';
	}

	/**
	 * Maps a value to its index section: the first char is normalised per script and returned only
	 * if charSet contains it, else ' ' meaning no section; digits are the one case that returns
	 * '1' without consulting charSet.
	 */
	public static char getSectionChar(String value, Hashtable charSet)
	{
		char section = ' ';
		char ch = firstChar(value);

		// Empty, null or space-led values get no section; buildIndex files them under '#'.
		if (ch == ' ')
		{
			return ' ';
		}

		// Only katakana, full or half width, produce a result here: it becomes hiragana with its
		// voicing mark removed, kept only if it is an index char. Hiragana, kanji, unmapped codes
		// and kana rows outside charSet fall through to the checks below.
		if (isJapanese(ch))
		{
			String text = null;
			if (isKatakana(ch) || isHalfwidthKatakana(ch))
			{
				text = IndexedListAdapter.getKanaRow(String.valueOf(ch));

				if (startsWithVoicedKana(text))
				{
					text = IndexedListAdapter.getUnvoicedString(text);
				}
			}

			if (text != null && charSet.containsKey(text.charAt(0)))
			{
				return text.charAt(0);
			}
		}

		// Syllables come in blocks of 588 per initial consonant (21 vowels x 28 finals). Example:
		// '나' is U+B098, 0xB098 - 0xAC00 = 1176, 1176 / 588 = 2, giving U+1102; '까' gives 588 /
		// 588 = 1, U+1101, then folded to U+1100.
		if ('가' <= ch && ch <= '힣')
		{
			// initial consonant (choseong) of the syllable, tense consonants folded onto their plain form
			char divide = (char) ((ch - '가') / 588 + '\u1100');
			// Each of these five tense choseong sits right after its plain consonant, so one
			// decrement folds it.
			if (divide == '\u1101' || divide == '\u1104' || divide == '\u1108' || divide == '\u110a' || divide == '\u110d') {
				divide--;
			}
			if (charSet.containsKey(divide)) {
				section = divide;
			}
		}
		else if ('ㄱ' <= ch && ch <= 'ㅎ') {
			// compatibility jamo to choseong; the cases fall through on purpose
			char ch2 = (char) (ch - 'ㄱ' + '\u1100');

			// The compatibility block interleaves compound letters that choseong lacks, so the raw
			// offset overshoots; each fall-through step subtracts the compound letters skipped
			// before that group. Example: 'ㅅ' (U+3145) is offset 20, minus 1 + 7 + 2 + 1 = 11,
			// giving U+1109; 'ㄴ' is offset 3, minus 1, giving U+1102.
			switch (ch) {
				case 'ㅅ':
				case 'ㅆ':
				case 'ㅇ':
				case 'ㅈ':
				case 'ㅉ':
				case 'ㅊ':
				case 'ㅋ':
				case 'ㅌ':
				case 'ㅍ':
				case 'ㅎ':
					ch2--;
				case 'ㅁ':
				case 'ㅂ':
				case 'ㅃ':
					ch2 -= 7;
				case 'ㄷ':
				case 'ㄸ':
				case 'ㄹ':
					ch2 -= 2;
				case 'ㄴ':
					ch2--;
					break;
				default:
					break;
			}
			// Tense consonants then fold onto their plain form, matching the syllable branch: 'ㄲ'
			// lands on U+1101 and drops to U+1100.
			if (ch == 'ㄲ' || ch == 'ㄸ' || ch == 'ㅃ' || ch == 'ㅆ' || ch == 'ㅉ') {
				ch2--;
			}

			if (charSet.containsKey(ch2)) {
				section = ch2;
			}
		}
		else if ('0' <= ch && ch <= '9') {
			// All digits share one section, returned even when '1' is not an index char.
			section = '1';
		}
		else {
			// Everything else, Latin included, is uppercased and looked up directly.
			ch = toUpperLetter(ch);

			if (charSet.containsKey(ch)) {
				section = ch;
			}
		}

		return section;
	}

	private Context context;
	/**
	 * View-type entries; the list index of each entry is the view type createView looks up.
	 */
	protected ArrayList items;
	boolean headersAdded;
	protected SkyIndexedListView listView;
	protected boolean indexEnabled;
	protected FastScrollIndexBar indexer;
	/**
	 * Copy of the chars given to setIndexChars; buildIndex dereferences it even for a null cursor,
	 * so setIndexChars must run before any cursor change.
	 */
	protected char[] indexChars;
	/**
	 * Per index char, what the bar shows: Hangul choseong swapped for compatibility jamo.
	 */
	protected char[] displayChars;
	/**
	 * Parallel with sectionPositions; only the first sectionCount entries are valid, and positions
	 * already count the separators inserted above them.
	 */
	protected char[] sectionChars;
	protected int[] sectionPositions;
	/**
	 * Per index char, whether any row falls in its section.
	 */
	protected boolean[] sectionPresent;
	/**
	 * -1 means no header row; otherwise every section at or after it shifts down one list
	 * position.
	 */
	protected int headerPosition;
	protected int sectionCount;
	protected int bottomHeight;
	protected int separatorHeight;
	/**
	 * Keys are the index chars; getSectionChar only tests membership.
	 */
	protected Hashtable charSet;
	/**
	 * Section char to the cursor row where that section first appears.
	 */
	protected Hashtable firstPositions;

	private Resources resources;
	/**
	 * Read once at construction; buildIndex picks the cursor column from it.
	 */
	String language;

	/**
	 * Starts with no cursor; setIndexChars and addHeaderItems are still needed before an index can
	 * be built or views created.
	 */
	public IndexedListAdapter(Context context)
	{
		super(context, null);
		initState(context);
		initResources(context);
	}

	private void initState(Context context)
	{
		this.context = context;
		headersAdded = false;
		items = new ArrayList();
		indexEnabled = false;
		headerPosition = -1;
	}

	private void initResources(Context context) {
		indexEnabled = true;
		indexer = null;
		indexChars = null;
		charSet = null;
		sectionCount = 0;

		this.context = context;
		this.resources = context.getResources();

		language = Locale.getDefault().getLanguage();
	}

	/**
	 * Appends four entries whose list indexes become view types: 0 inflates the bottom layout, 1
	 * carries the data row layout id in bottomType, 3 inflates the separator layout.
	 */
	public boolean addHeaderItems(Context context, int bottomType, int middleHeight, int bottomType_blank, int bottomHeight_blank) {
		boolean result = false;

		if (!headersAdded) {
			items.add(new AdapterItem(this, context, 0, 2000));
			items.add(new AdapterItem(this, context, bottomType, middleHeight));
			items.add(new AdapterItem(this, context, bottomType_blank, bottomHeight_blank));
			items.add(new AdapterItem(this, context, 1, 28));
			// Both heights are kept; getView later overwrites separatorHeight with the measured
			// row height.
			this.separatorHeight = middleHeight;
			this.bottomHeight = bottomHeight_blank;

			result = true;
		}

		return result;
	}

	/**
	 * Builds a new index bar on every call and registers this adapter as its listener; only if the
	 * bar accepts the chars are they copied and the lookup tables created, and the return value
	 * reports that.
	 */
	public boolean setIndexChars(char[] values) {
		boolean result = false;

		// getDimension yields pixels as a float; the cast truncates it.
		int textSize = (int) resources.getDimension(R.dimen.indextext_fontsize);

		indexer = new FastScrollIndexBar(context);
		indexer.setListener(this);

		if (indexer.initialize(values, textSize)) {
			int N = values.length;
			indexChars = new char[N];
			System.arraycopy(values, 0, indexChars, 0, N);

			charSet = new Hashtable();
			firstPositions = new Hashtable();
			for (int i = 0; i < N; i++) {
				// buildIndex refills charSet with each char's position as the value; only the keys
				// are ever read.
				charSet.put(values[i], 0);
			}
			result = true;
		}

		return result;
	}

	@Override
	public boolean onIndexChanged(int index, char indexChar, Object barType) {
		int N = sectionCount;

		for (int i = 0; i < N; i++) {
			if (indexChar == sectionChars[i]) {
				int position = sectionPositions[i];
				listView.setSelection(position);
			}
		}

		return true;
	}

	/**
	 * Calls the superclass's changeCursor directly so the override below does not rebuild an
	 * index, then drops item contexts and all section data; items becomes null, so this must be
	 * the adapter's last use.
	 */
	public void release() {
		super.changeCursor(null);

		if (items != null) {
			for(int i = items.size() - 1; i >= 0; i--) {
				((AdapterItem)items.get(i)).context = null;
			}
			items.clear();
			items = null;
			headersAdded = false;
		}

		indexChars = null;
		displayChars = null;
		sectionChars = null;
		sectionPositions = null;
		sectionPresent = null;
		sectionCount = 0;
		if (charSet != null) {
			charSet.clear();
			charSet = null;
		}
		if (firstPositions != null) {
			firstPositions.clear();
			firstPositions = null;
		}
		if (indexer != null) {
			indexer.reset();
		}
	}

	/**
	 * Returns the first section starting at or after position, so a separator position yields its
	 * own section. Example: sections at 0 and 4, position 4 gives the second; position 5 gives '
	 * '.
	 */
	protected char getSectionCeil(int position) {
		int N = sectionCount;

		for (int i = 0; i < N; i++) {
			int sectionPosition = sectionPositions[i];
			if (headerPosition > -1 && headerPosition <= sectionPosition) {
				sectionPosition++;
			}
			if (sectionPosition >= position) {
				return sectionChars[i];
			}
		}

		return ' ';
	}

	/**
	 * Returns the section containing position: an exact separator match, else the section before
	 * the first one past position, else the last section; ' ' when there are none. Example:
	 * sections at 0 and 4, position 2 gives the first.
	 */
	protected char getSectionFloor(int position) {
		int N = sectionCount;
		char ch = ' ';

		for (int i = 0; i < N; i++) {
			int sectionPosition = sectionPositions[i];

			if (headerPosition > -1 && headerPosition <= sectionPosition) {
				sectionPosition++;
			}
			if (sectionPosition == position) {
				ch = sectionChars[i];
				return ch;
			}
			if (sectionPosition > position) {
				ch = (i - 1 > 0) ? sectionChars[i - 1] : sectionChars[0];
				return ch;
			}
		}

		ch = (N > 0) ? sectionChars[N - 1] : ' ';
		return ch;
	}

	public FastScrollIndexBar getIndexer() {
		return indexer;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Every cursor swap rebuilds the index, so section positions always follow the current
		// cursor.
		super.changeCursor(cursor);
		buildIndex(cursor);
	}

	@Override
	public void notifyDataSetChanged() {
		// Section positions depend on cursor contents, so both notifications rebuild the index.
		super.notifyDataSetChanged();
		buildIndex(getCursor());
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		buildIndex(getCursor());
	}

	/**
	 * Scans every row once, recording for each section the first row that maps to it, then turns
	 * those rows into list positions that include the separators. A null cursor clears the
	 * sections and gives the bar the raw index chars.
	 */
	protected void buildIndex(Cursor cursor) {
		int N = indexChars.length;

		if (cursor != null) {
			// Values become each char's index in indexChars; membership is all getSectionChar
			// checks.
			charSet.clear();
			for (int i = 0; i < N; i++) {
				charSet.put(indexChars[i], i);
			}

			firstPositions.clear();

			// The scan moves the cursor, so its position is saved and restored afterwards.
			int currentCursor = cursor.getPosition();

			if (cursor.moveToFirst()) {
				String value = null;
				char prevLetter = ' ';
				int position = 0;

				do {
					// Chinese locales read the text from column 4, others from column 1.
					value = ((language.equals("zh"))||(language.equals("zh_ch")))? cursor.getString(4) : cursor.getString(1);

					if (value != null) {
						char letter = getSectionChar(value, charSet);

						// Rows with no section are grouped under '#', recorded at the first such
						// row.
						if (letter == ' ') {
							if (prevLetter != '#') {
								if (firstPositions.get('#') == null) {
									firstPositions.put('#', position);
									prevLetter = '#';
								}
							}
						} else {
							// prevLetter skips the map lookup while consecutive rows share a
							// section; a section that recurs later keeps its first position.
							if (prevLetter != letter) {
								if (firstPositions.get(letter) == null) {
									firstPositions.put(letter, position);
									prevLetter = letter;
								}
							}
						}
					}
					// Counts every row, null values too, so positions stay cursor indexes.
					position++;
				}
				while (cursor.moveToNext());

				cursor.moveToPosition(currentCursor);
			}

			if (displayChars == null) {
				displayChars = new char[N];
			}

			if (sectionPresent == null) {
				sectionPresent = new boolean[N];
			}

			// Sized to every recorded section, which can exceed the count kept below when '#' or
			// '1' are not index chars; the arrays are reused when the size matches.
			int M = firstPositions.size();

			if (sectionChars == null) {
				sectionChars = new char[M];
				sectionPositions = new int[M];
			} else if (M != sectionChars.length) {
				sectionChars = new char[M];
				sectionPositions = new int[M];
			}

			M = 0;
			// Walks indexChars in order, so sectionPositions ascend only when the cursor's sort
			// agrees with index order, which getItemViewType and the section lookups rely on.
			for (int i = 0; i < N; i++) {
				char letter = indexChars[i];

				if ('\u1100' <= letter && letter <= '\u1112') {
					displayChars[i] = HANGUL_COMPAT_JAMO[indexChars[i] - '\u1100'];
				} else {
					displayChars[i] = indexChars[i];
				}

				Integer position = (Integer) firstPositions.get(indexChars[i]);
				if (position != null) {
					if ('\u1100' <= letter && letter <= '\u1112') {
						sectionChars[M] = HANGUL_COMPAT_JAMO[indexChars[i] - '\u1100'];
					} else {
						sectionChars[M] = indexChars[i];
					}
					// Adds M for the M separators already placed above. Example: first rows 0 and
					// 3 for two sections give list positions 0 and 4, leaving rows 0-2 at list
					// positions 1-3.
					sectionPositions[M] = position + M;
					sectionPresent[i] = true;
					M++;
				} else {
					sectionPresent[i] = false;
				}
			}
			// only the copied sections count: firstPositions may hold '#' where it is no index char
			sectionCount = M;

			indexer.setCharacters(displayChars);
		} else {
			charSet.clear();
			firstPositions.clear();
			sectionCount = 0;

			indexer.setCharacters(indexChars);
		}
	}

	/**
	 * Returns the first char converted to hiragana; later chars are ignored and an empty string
	 * throws.
	 */
	public static final String getKanaRow(String kana) {
		char ch = kana.charAt(0);
		ch = katakanaToHiragana(ch);

		return String.valueOf(ch);
	}
	public static final boolean startsWithVoicedKana(String kana) {
		return isVoicedKana(kana.charAt(0));
	}	
	public static final String getUnvoicedString(String kana) {
		char ch = kana.charAt(0);
		ch = unvoice(ch);

		return String.valueOf(ch);
	}

	/**
	 * Also true for the CJK ideograph block, so Chinese characters pass as well.
	 */
	public static final boolean isJapanese(char ch) {
		return	(ch >= 0x3040 && ch <= 0x309f) ||	// Japanese Hiragana 	
				(ch >= 0x30A0 && ch <= 0x30ff) ||	// Japanese Katakana 	
				(ch >= 0x31F0 && ch <= 0x31ff) ||	// Japanese Phonetic Extensions 
				(ch >= 0x4e00 && ch <= 0x9fff) || 	// Chinese + Japanese Kanji
				(ch >= 0xFF66 && ch <= 0xFF9F); 	// Japanese Halfwidth forms
	}

	public static final boolean isKatakana(char ch) {
		return (ch >= 0x30a0 && ch <= 0x30ff);	// Japanese Katakana 	
	}

	public static final boolean isHalfwidthKatakana(char ch) {
		return (ch >= 0xFF66 && ch <= 0xFF9F);	// Japanese Halfwidth Katakana 	
	}    	
	/**
	 * Halfwidth forms are widened first, then the fixed distance 0x60 between the katakana and
	 * hiragana blocks is subtracted, e.g. 0x30AB becomes 0x304B; input outside those blocks is
	 * shifted all the same.
	 */
	public static final char katakanaToHiragana(char katakana) {
		char hiragana = halfwidthToFullwidth(katakana);
		hiragana -= 0x60;
		return hiragana;
	}  
	/**
	 * Codes not in the table, fullwidth katakana included, are returned unchanged.
	 */
	public static final char halfwidthToFullwidth(char halfwidth) {
		char fullwidth = halfwidth;
		if (halfwidth == 0xFF66) {
			fullwidth = 0x30F2;
		} else if (halfwidth == 0xFF67) {
			fullwidth = 0x30A1;
		} else if (halfwidth == 0xFF68) {
			fullwidth = 0x30A3;
		} else if (halfwidth == 0xFF69) {
			fullwidth = 0x30A5;
		} else if (halfwidth == 0xFF6A) {
			fullwidth = 0x30A7;
		} else if (halfwidth == 0xFF6B) {
			fullwidth = 0x30A9;
		} else if (halfwidth == 0xFF6C) {
			fullwidth = 0x30E3;
		} else if (halfwidth == 0xFF6D) {
			fullwidth = 0x30E5;
		} else if (halfwidth == 0xFF6E) {
			fullwidth = 0x30E7;
		} else if (halfwidth == 0xFF6F) {
			fullwidth = 0x30C3;
		} else if (halfwidth == 0xFF70) {
			fullwidth = 0x30FC;
		} else if (halfwidth == 0xFF71) {
			fullwidth = 0x30A2;
		} else if (halfwidth == 0xFF72) {
			fullwidth = 0x30A4;
		} else if (halfwidth == 0xFF73) {
			fullwidth = 0x30A6;
		} else if (halfwidth == 0xFF74) {
			fullwidth = 0x30A8;
		} else if (halfwidth == 0xFF75) {
			fullwidth = 0x30AA;
		} else if (halfwidth == 0xFF76) {
			fullwidth = 0x30AB;
		} else if (halfwidth == 0xFF77) {
			fullwidth = 0x30AD;
		} else if (halfwidth == 0xFF78) {
			fullwidth = 0x30AF;
		} else if (halfwidth == 0xFF79) {
			fullwidth = 0x30B1;
		} else if (halfwidth == 0xFF7A) {
			fullwidth = 0x30B3;
		} else if (halfwidth == 0xFF7B) {
			fullwidth = 0x30B5;
		} else if (halfwidth == 0xFF7C) {
			fullwidth = 0x30B7;
		} else if (halfwidth == 0xFF7D) {
			fullwidth = 0x30B9;
		} else if (halfwidth == 0xFF7E) {
			fullwidth = 0x30BB;
		} else if (halfwidth == 0xFF7F) {
			fullwidth = 0x30BD;
		} else if (halfwidth == 0xFF80) {
			fullwidth = 0x30BF;
		} else if (halfwidth == 0xFF81) {
			fullwidth = 0x30C1;
		} else if (halfwidth == 0xFF82) {
			fullwidth = 0x30C4;
		} else if (halfwidth == 0xFF83) {
			fullwidth = 0x30C6;
		} else if (halfwidth == 0xFF84) {
			fullwidth = 0x30C8;
		} else if (halfwidth == 0xFF85) {
			fullwidth = 0x30CA;
		} else if (halfwidth == 0xFF86) {
			fullwidth = 0x30CB;
		} else if (halfwidth == 0xFF87) {
			fullwidth = 0x30CC;
		} else if (halfwidth == 0xFF88) {
			fullwidth = 0x30CD;
		} else if (halfwidth == 0xFF89) {
			fullwidth = 0x30CE;
		} else if (halfwidth == 0xFF8A) {
			fullwidth = 0x30CF;
		} else if (halfwidth == 0xFF8B) {
			fullwidth = 0x30D2;
		} else if (halfwidth == 0xFF8C) {
			fullwidth = 0x30D5;
		} else if (halfwidth == 0xFF8D) {
			fullwidth = 0x30D8;
		} else if (halfwidth == 0xFF8E) {
			fullwidth = 0x30DB;
		} else if (halfwidth == 0xFF8F) {
			fullwidth = 0x30DE;
		} else if (halfwidth == 0xFF90) {
			fullwidth = 0x30DF;
		} else if (halfwidth == 0xFF91) {
			fullwidth = 0x30E0;
		} else if (halfwidth == 0xFF92) {
			fullwidth = 0x30E1;
		} else if (halfwidth == 0xFF93) {
			fullwidth = 0x30E2;
		} else if (halfwidth == 0xFF94) {
			fullwidth = 0x30E4;
		} else if (halfwidth == 0xFF95) {
			fullwidth = 0x30E6;
		} else if (halfwidth == 0xFF96) {
			fullwidth = 0x30E8;
		} else if (halfwidth == 0xFF97) {
			fullwidth = 0x30E9;
		} else if (halfwidth == 0xFF98) {
			fullwidth = 0x30EA;
		} else if (halfwidth == 0xFF99) {
			fullwidth = 0x30EB;
		} else if (halfwidth == 0xFF9A) {
			fullwidth = 0x30EC;
		} else if (halfwidth == 0xFF9B) {
			fullwidth = 0x30ED;
		} else if (halfwidth == 0xFF9C) {
			fullwidth = 0x30EF;
		} else if (halfwidth == 0xFF9D) {
			fullwidth = 0x30F3;
		}
		return fullwidth;
	}	
	/**
	 * Lists both katakana and hiragana codes, so it still matches after getSectionChar's hiragana
	 * conversion.
	 */
	public static final boolean isVoicedKana(char kana) {
		return  kana == 0x30AC || kana == 0x30AE || kana == 0x30B0 || kana == 0x30B2 || kana == 0x30B4 ||
				kana == 0x30B6 || kana == 0x30B8 || kana == 0x30BA || kana == 0x30BC || kana == 0x30BE ||
				kana == 0x30C0 || kana == 0x30C2 || kana == 0x30C5 || kana == 0x30C7 || kana == 0x30C9 ||
				kana == 0x30D0 || kana == 0x30D1 || kana == 0x30D3 || kana == 0x30D4 || kana == 0x30D6 ||
				kana == 0x30D7 || kana == 0x30D9 || kana == 0x30DA || kana == 0x30DC || kana == 0x30DD ||
				kana == 0x30F4 || kana == 0x30F7 || kana == 0x30F8 || kana == 0x30F9 || kana == 0x30FA || kana == 0x30FE || // KATAKANA
				kana == 0x304C || kana == 0x304E || kana == 0x3050 || kana == 0x3052 || kana == 0x3054 ||
				kana == 0x3056 || kana == 0x3058 || kana == 0x305A || kana == 0x305C || kana == 0x305E ||
				kana == 0x3060 || kana == 0x3062 || kana == 0x3065 || kana == 0x3067 || kana == 0x3069 ||
				kana == 0x3070 || kana == 0x3071 || kana == 0x3073 || kana == 0x3074 || kana == 0x3076 ||
				kana == 0x3077 || kana == 0x3079 || kana == 0x307A || kana == 0x307C || kana == 0x307D ||
				kana == 0x3094 || kana == 0x3097 || kana == 0x3098 || kana == 0x3099 || kana == 0x309A || kana == 0x309E; // HIRAGANA
	}	    
	/**
	 * Codes without an entry come back unchanged; two voiced forms can share one base, as 0x30D0
	 * and 0x30D1 both give 0x30CF.
	 */
	public static final char unvoice(char voiced) {
		char unvoiced = voiced;
		if (voiced == 0x30AC) {
			unvoiced = 0x30AB;
		} else if (voiced == 0x30AE) {
			unvoiced = 0x30AD;
		} else if (voiced == 0x30B0) {
			unvoiced = 0x30AF;
		} else if (voiced == 0x30B2) {
			unvoiced = 0x30B1;
		} else if (voiced == 0x30B4) {
			unvoiced = 0x30B3;
		} else if (voiced == 0x30B6) {
			unvoiced = 0x30B5;
		} else if (voiced == 0x30B8) {
			unvoiced = 0x30B7;
		} else if (voiced == 0x30BA) {
			unvoiced = 0x30B9;
		} else if (voiced == 0x30BC) {
			unvoiced = 0x30BB;
		} else if (voiced == 0x30BE) {
			unvoiced = 0x30BD;
		} else if (voiced == 0x30C0) {
			unvoiced = 0x30BF;
		} else if (voiced == 0x30C2) {
			unvoiced = 0x30C1;
		} else if (voiced == 0x30C5) {
			unvoiced = 0x30C4;
		} else if (voiced == 0x30C7) {
			unvoiced = 0x30C6;
		} else if (voiced == 0x30C9) {
			unvoiced = 0x30C8;
		} else if (voiced == 0x30D0) {
			unvoiced = 0x30CF;
		} else if (voiced == 0x30D1) {
			unvoiced = 0x30CF;
		} else if (voiced == 0x30D3) {
			unvoiced = 0x30D2;
		} else if (voiced == 0x30D4) {
			unvoiced = 0x30D2;
		} else if (voiced == 0x30D6) {
			unvoiced = 0x30D5;
		} else if (voiced == 0x30D7) {
			unvoiced = 0x30D5;
		} else if (voiced == 0x30D9) {
			unvoiced = 0x30D8;
		} else if (voiced == 0x30DA) {
			unvoiced = 0x30D8;
		} else if (voiced == 0x30DC) {
			unvoiced = 0x30DB;
		} else if (voiced == 0x30DD) {
			unvoiced = 0x30DB;
		} else if (voiced == 0x304C) {
			unvoiced = 0x304B;
		} else if (voiced == 0x304E) {
			unvoiced = 0x304D;
		} else if (voiced == 0x3050) {
			unvoiced = 0x304F;
		} else if (voiced == 0x3052) {
			unvoiced = 0x3051;
		} else if (voiced == 0x3054) {
			unvoiced = 0x3053;
		} else if (voiced == 0x3056) {
			unvoiced = 0x3055;
		} else if (voiced == 0x3058) {
			unvoiced = 0x3057;
		} else if (voiced == 0x305A) {
			unvoiced = 0x3059;
		} else if (voiced == 0x305C) {
			unvoiced = 0x305B;
		} else if (voiced == 0x305E) {
			unvoiced = 0x305D;
		} else if (voiced == 0x3060) {
			unvoiced = 0x305F;
		} else if (voiced == 0x3062) {
			unvoiced = 0x3061;
		} else if (voiced == 0x3065) {
			unvoiced = 0x3064;
		} else if (voiced == 0x3067) {
			unvoiced = 0x3066;
		} else if (voiced == 0x3069) {
			unvoiced = 0x3068;
		} else if (voiced == 0x3070) {
			unvoiced = 0x306F;
		} else if (voiced == 0x3071) {
			unvoiced = 0x306F;
		} else if (voiced == 0x3073) {
			unvoiced = 0x3072;
		} else if (voiced == 0x3074) {
			unvoiced = 0x3072;
		} else if (voiced == 0x3076) {
			unvoiced = 0x3075;
		} else if (voiced == 0x3077) {
			unvoiced = 0x3075;
		} else if (voiced == 0x3079) {
			unvoiced = 0x3078;
		} else if (voiced == 0x307A) {
			unvoiced = 0x3078;
		} else if (voiced == 0x307C) {
			unvoiced = 0x307B;
		} else if (voiced == 0x307D) {
			unvoiced = 0x307B;
		} 
		return unvoiced;
	}	

	/**
	 * Empty, like newView below returning null: getView is overridden and creates and binds rows
	 * itself.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	/**
	 * viewType indexes items, so addHeaderItems must have run; the entry's type picks the layout,
	 * and for view type 1 that type is a layout resource id inflated through the entry's own
	 * context.
	 */
	protected View createView(int viewType)
	{
		View view = null;
		AdapterItem item = (AdapterItem)items.get(viewType);
		LayoutInflater inflater = LayoutInflater.from(context);

		if(item != null)
		{
			LayoutInflater clonedInflater = null;

			try{
				// A failure to clone is logged, not rethrown.
				clonedInflater = inflater.cloneInContext(this.context);
			}
			catch(Exception e) {
				Log.e("SkyIndexedListAdapter", "SkyLayoutInflaterFactory.init() : " + e.toString());
			}

			switch (item.type) {

				case 0:
					view = clonedInflater.inflate(context.getResources().getLayout(R.layout.indexedlist_bottom), null);
					break;

				case 1:
					view = clonedInflater.inflate(context.getResources().getLayout(R.layout.indexedlist_separator), null);
					break;

				default:
					if(1 == viewType){
						inflater = (LayoutInflater) item.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						view = inflater.inflate(item.type, null);
					}
					else
						view = null;
			}

			// The separator layout's root is cast to RelativeLayout to find its text view, which
			// is tinted with the list view's separator text color.
			if (3 == viewType) {
				TextView separatorText = (TextView) ((RelativeLayout)view).findViewById(R.id.indexedlist_spearator_text);
				if (separatorText != null) {
					separatorText.setTextColor(listView.getColorIndexedListSeparatorText());
				}
			}

			// Subclasses bind every newly created view here, separators and rows alike.
			bindSeparatorView(view, viewType);
		}

		return view;
	}

	protected abstract void bindSeparatorView(View view, int viewType);

	@Override
	public int getCount() {
		// One extra row per section separator.
		return super.getCount() + sectionCount;
	}

	@Override
	public long getItemId(int position) {
		// A separator gets the same id as the data row that follows it.
		return toDataPosition(position);
	}

	@Override
	public int getItemViewType(int position) {
		// 1: data row, 3: section separator
		int viewType = 1;
		int N = sectionCount;

		// Stops early once a section starts past position, relying on ascending sectionPositions.
		for (int i = 0; i < N; i++) {
			int sectionPosition = sectionPositions[i];
			if (headerPosition > -1 && headerPosition <= sectionPosition) {
				sectionPosition++;
			}

			if (sectionPosition == position) {
				viewType = 3;
				break;
			}

			if (sectionPosition > position) {
				break;
			}
		}

		return viewType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		View view;

		if (convertView != null) {
			// Recycled views get any running animation cleared before reuse.
			convertView.clearAnimation();
			view = convertView;
		}
		else {
			view = createView(viewType);
		}

		if (view == null) {
			return null;
		}

		view.setId(position + 10);

		switch (viewType) {

			case 1:
			{
				int dataPosition = toDataPosition(position);
				final Cursor cursor = getCursor();
				// A position past the cursor's rows leaves the view unbound.
				if (!cursor.moveToPosition(dataPosition))
				{
					break;
				}

				// Data row layouts need a SkyListViewBaseGroup root for this cast.
				SkyListViewBaseGroup group = (SkyListViewBaseGroup) view;

				group.setCursorPosition(dataPosition);
				group.setParent(null);
				bindItem(view, viewType, listView.getContext(), cursor, false);

				// Only the last list row is positioned against the list view's bottom.
				if (position + 1 == getCount()) {
					group.resetPosition(true, listView.getBottom());
				}
				else {
					group.resetPosition(false, 0);
				}

				// getHeight is 0 before layout, so only a laid-out view updates separatorHeight.
				int measuredHeight = view.getHeight();
				if (measuredHeight > 0 && measuredHeight != separatorHeight) {
					separatorHeight = measuredHeight;
				}
			}
			break;

			case 3:
			{
				TextView separatorText = (TextView)view.findViewById(R.id.indexedlist_spearator_text);
				if (separatorText != null) {
					// getSectionCeil at a separator's own position returns that separator's
					// section.
					separatorText.setText("" + getSectionCeil(position));
				}
			}
			break;

		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Once addHeaderItems has run this is the item count, so every view type returned by
		// getItemViewType must stay below it.
		int count = items.size();
		if (count <= 0) {
			return super.getViewTypeCount();
		} else {
			return count;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		boolean result = true;

		// Separators and type 0 are not clickable; data rows are.
		switch (getItemViewType(position)) {
			case 1:
				break;

			case 3:
				result = false;
				break;

			case 0:
				result = false;
				break;
		}

		return result;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	abstract public void bindItem(View view, int viewType, Context context, Cursor cursor,	boolean inMultiMode);

	/**
	 * i ends as the number of separators before position, subtracted along with one for a header
	 * at or above it. Example: sections at 0 and 4, position 5 passes both, i = 2, data row 3.
	 */
	protected int toDataPosition(int position) {
		int N = sectionCount;
		int i = 0;

		for (; i < N; i++) {
			int sectionPosition = sectionPositions[i];
			if (headerPosition > -1 && headerPosition <= sectionPosition) {
				sectionPosition++;
			}

			if (sectionPosition >= position) {
				break;
			}
		}
		return position - i - (headerPosition > -1 && headerPosition <= position ? 1 : 0);
	}

	void setListView(SkyIndexedListView listView)
	{
		this.listView = listView;
	}
}
