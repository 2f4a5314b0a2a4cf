package com.ellelia.dtp.shared;

public class DBConverterUtil {
	private static final int _MAX_COMPARABLE_LENGTH = 4000;
	
	private DBConverterUtil() {
		
	}
	
	/**
	 * Cuts a string to the length of a comparable (VARCHAR) database column, so values are
	 * computed from what the database holds. Null stays null.
	 */
	public static String truncateComparableString(String value) {
		if (value == null || value.length() <= _MAX_COMPARABLE_LENGTH) {
			return value;
		}
		return value.substring(0, _MAX_COMPARABLE_LENGTH);
	}
}
