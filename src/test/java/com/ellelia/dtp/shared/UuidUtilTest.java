/*
 * Checks that UuidUtil.getUuid matches a name-based UUID of the "|"-joined parts and rejects empty
 * input. Its expected helper is shared with UuidCalculatorTest.
 */
package com.ellelia.dtp.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Test;

public class UuidUtilTest {
	static String expected(String... parts) {
		// UUID.nameUUIDFromBytes gives a version 3 (MD5) UUID of the UTF-8 bytes.
		return UUID.nameUUIDFromBytes(String.join("|", parts).getBytes(StandardCharsets.UTF_8)).toString();
	}
	
	@Test
	public void joinsPartsWithSeparatorAndNullAsText() {
		// A null part becomes the text "null", and é is hashed as its UTF-8 bytes.
		assertEquals(expected("a", "null", "\u00e9"), UuidUtil.getUuid("a", null, "\u00e9"));
		assertEquals(expected("a", "b"), UuidUtil.getUuid(Arrays.asList("a", "b")));
	}
	
	@Test
	public void rejectsNullOrEmptyInput() {
		// No arguments, a null array, and an empty or null collection all throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> UuidUtil.getUuid());
		assertThrows(IllegalArgumentException.class, () -> UuidUtil.getUuid((String[]) null));
		assertThrows(IllegalArgumentException.class, () -> UuidUtil.getUuid(Collections.<String>emptyList()));
		assertThrows(IllegalArgumentException.class, () -> UuidUtil.getUuid((java.util.Collection<String>) null));
	}
}
