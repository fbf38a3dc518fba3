/*
 * Orders list names case-insensitively by uppercasing both; since "/" sorts below letters and
 * digits, "/Saves" comes before "game.bin" in FileDialog.
 */
package com.valranex.dialog;

import java.util.Comparator;

class FileNameComparator implements Comparator {

	final FileDialog dialog;

	FileNameComparator(FileDialog dialog) {
		this.dialog = dialog;
	}

	public int compareIgnoreCase(String object1, String object2) {
		String str1 = object1.toUpperCase();
		String str2 = object2.toUpperCase();
		return str1.compareTo(str2);
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareIgnoreCase((String) object1, (String) object2);
	}

}
