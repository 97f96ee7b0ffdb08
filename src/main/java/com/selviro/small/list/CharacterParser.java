package com.selviro.small.list;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转换成拼音（pinyin4j），其他字符原样保留
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 词组转拼音，如 "小酒a" 得到 "xiaojiua"。A character with several readings takes its first
	 * one; the tone digit is dropped.
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0].replaceAll("\\d", ""));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
