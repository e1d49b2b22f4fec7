/*
 * Turns text into its pinyin spelling one character at a time with pinyin4j. One shared instance
 * is created on first use and holds the output format, which is set once to lowercase with no tone
 * marks. Characters that have no reading are copied through unchanged, so mixed text keeps its
 * digits and Latin letters in place.
 */
package com.elmetec.manager;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音: the spelling FriendAdapter takes the sort letter from. Chinese characters become
 * their (first) pinyin, other characters stay as they are.
 */
public class CharacterParser {

	private static CharacterParser instance;
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * Synchronized so that two threads calling this for the first time cannot each build an
	 * instance.
	 */
	public static synchronized CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	public String getSelling(String chs) {
		StringBuilder sb = new StringBuilder();
		// A null input gives an empty string, not null, so callers can take a first letter only
		// after checking the length.
		if (chs == null) {
			return "";
		}
		for (char c : chs.toCharArray()) {
			String[] py = null;
			try {
				// pinyin4j returns null for a character that is not Chinese, and exceptions are
				// only printed, so both cases fall through to appending the character itself.
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// For a character with several readings, only the first one returned is used.
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
