package com.zenrarex.npacttooldealer;

/**
 * Holds a dateRange label with its count, both kept as plain strings.
 */
public class ColumnsValue {

	String dateRange;

	String count;

	public ColumnsValue(String dateRange, String count) {

		this.dateRange = dateRange;

		this.count = count;

	}
}
