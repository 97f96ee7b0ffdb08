/*
 * Orders friends by sortLetters using PinyinComparatorContact.compareLetters, so friends and
 * contacts sort alike. Every friend needs non-null sortLetters.
 */
package com.selviro.small.list;

import com.selviro.small.dto.UserDTO;

import java.util.Comparator;

/**
 * 按拼音首字母排序好友，"#" 排在最后
 */
public class PinyinComparatorUser implements Comparator<UserDTO> {

	@Override
	public int compare(UserDTO o1, UserDTO o2) {
		return PinyinComparatorContact.compareLetters(o1.getSortLetters(), o2.getSortLetters());
	}
}
