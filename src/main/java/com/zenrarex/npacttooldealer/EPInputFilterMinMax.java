/*
 * Lets an edit through only when the text it would leave parses as an integer within the bounds
 * given as strings to the constructor. For example, with bounds "1" and "100" and "12" already
 * typed, adding "5" gives 125, which is rejected.
 */
package com.zenrarex.npacttooldealer;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Accepts a typed change only when the whole text stays a number within min..max.
 */
public class EPInputFilterMinMax implements InputFilter {

	private int min, max;

	public EPInputFilterMinMax(String min, String max) {
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// Builds the text as it would read after the edit: the kept head of dest, the inserted
			// part of source, then the kept tail of dest.
			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			int input = Integer.parseInt(result);
			if (input >= min && input <= max) {
				return null;
			}
		} catch (NumberFormatException e) {
		}
		// An empty replacement drops the typed characters; for a deletion, whose source is already
		// empty, this still lets the deletion happen.
		return "";
	}
}
