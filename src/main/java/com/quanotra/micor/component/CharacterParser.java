package com.quanotra.micor.component;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese characters in pinyin, so names sort and group by their first Latin letter.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		// Without tone marks, readings are plain letters that sort by their first letter.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * Each Chinese character becomes its first pinyin reading, without tone; any other character
	 * is kept as it is. For example "王Li" gives "wangLi".
	 */
	public String getSpelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// The library gives null for a character that is not Chinese; such characters are
				// kept as they are below.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// After this, pinyin stays null, so the character is kept as it is.
				e.printStackTrace();
			}
			// A character with several readings always takes the first.
			buffer.append((pinyin != null && pinyin.length > 0) ? pinyin[0] : String.valueOf(c));
		}
		return buffer.toString();
	}
}
