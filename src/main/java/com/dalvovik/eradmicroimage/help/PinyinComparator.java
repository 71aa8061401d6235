/*
 * Sorts GroupMemberBean items by sort letter, putting "@" first, "#" last, and everything else in
 * plain string order.
 */
package com.dalvovik.eradmicroimage.help;

import com.dalvovik.eradmicroimage.modle.GroupMemberBean;

import java.util.Comparator;

public class PinyinComparator implements Comparator<GroupMemberBean> {

	@Override
	public int compare(GroupMemberBean o1, GroupMemberBean o2) {
		// Equal letters tie, including two "@" or two "#".
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		if (o1.getSortLetters().equals("@")
				|| o2.getSortLetters().equals("#")) {
			return -1;
		} else if (o1.getSortLetters().equals("#")
				|| o2.getSortLetters().equals("@")) {
			return 1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}

}
