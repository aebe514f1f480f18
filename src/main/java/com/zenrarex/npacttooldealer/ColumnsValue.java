package com.zenrarex.npacttooldealer;

/**
 * Holds a monthOfday label with its count, both kept as plain strings.
 */
public class ColumnsValue {

	String monthOfday;

	String count;

	public ColumnsValue(String monthOfday, String count) {

		this.monthOfday = monthOfday;

		this.count = count;

	}
}
