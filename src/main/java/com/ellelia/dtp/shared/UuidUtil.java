/*
 * Turns string components into a repeatable name-based UUID string: it joins them with a separator
 * and hashes the UTF-8 bytes. The collection overload converts its input to an array and hands it
 * to the varargs form.
 */
package com.ellelia.dtp.shared;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.UUID;

public class UuidUtil {
	public static final String SEPARATOR = "|";
	private static final String _CHARSET_NAME = "UTF-8";
	
	private UuidUtil() {
		
	}
	
	public static String getUuid(Collection<String> data) {
		if (data == null || data.size() == 0) {
			throw new IllegalArgumentException("Illegal input: data is null or empty");
		}
		return getUuid(data.toArray(new String[data.size()]));
	}
	
	public static String getUuid(String... components) {
		if (components == null || components.length == 0) {
			throw new IllegalArgumentException("Illegal input: components are null or empty");
		}
		StringBuilder builder = new StringBuilder();
		// The separator goes only between items, so ("a", null) joins to "a|null", because
		// StringBuilder appends a null item as the text null.
		for (int i = 0, length = components.length; i < length; i++) {
			builder.append(components[i]);
			if (i < length - 1) {
				builder.append(SEPARATOR);
			}
		}
		try {
			return UUID.nameUUIDFromBytes(builder.toString().getBytes(_CHARSET_NAME)).toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Charset '" + _CHARSET_NAME + "' is not supported.", e);
		}
	}
}
