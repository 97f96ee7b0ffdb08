package com.selviro.small.list;

import java.util.Comparator;

/**
 * 按拼音首字母排序联系人，"#" 排在最后
 */
public class PinyinComparatorContact implements Comparator<Contact> {

	@Override
	public int compare(Contact o1, Contact o2) {
		return compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}

	/**
	 * A-Z in order, then "#" (every name that does not start with a letter), as MyLetterView lists
	 * them.
	 */
	static int compareLetters(String l1, String l2) {
		if (l1.equals(l2)) {
			return 0;
		}
		if ("#".equals(l1)) {
			return 1;
		}
		if ("#".equals(l2)) {
			return -1;
		}
		return l1.compareTo(l2);
	}
}
