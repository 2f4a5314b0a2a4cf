/*
 * Tests UuidCalculator by rebuilding each expected UUID with UuidUtilTest.expected, which hashes
 * the parts joined by "|". Each assertion therefore spells out exactly which fields go into a
 * rule, repository, resource, violation or artifact UUID, and in which order. The helpers build
 * sorted repository properties, long strings, and violation records that differ only in URI,
 * project, path and message.
 */
package com.ellelia.dtp.shared;

import static com.ellelia.dtp.shared.UuidUtilTest.expected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

import com.ellelia.dtp.shared.UuidCalculator.ViolationInfo;

public class UuidCalculatorTest {
	private static final String _CS = IStaticAnalysisTypes.CODING_STATNDARDS_ANALYSIS_TYPE;
	
	/**
	 * Reads the arguments as key, value pairs; an odd count fails at keysAndValues[i + 1], and no
	 * arguments gives an empty map.
	 */
	private static TreeMap<String, String> repositoryProperties(String... keysAndValues) {
		TreeMap<String, String> properties = new TreeMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return properties;
	}
	
	private static String repeat(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}
	
	/**
	 * Fixes every field except the four parameters: rule an/R1/cat with severity 2, repository git
	 * with url=u, path sc/Foo.java, branch main, hashes lh/rh and severity 3.
	 */
	private static ViolationInfo violation(String uri, String projectId, String resProjPath, String message) {
		return new ViolationInfo("an", "R1", "cat", 2, uri, projectId, resProjPath, "git", repositoryProperties("url", "u"),
				"sc/Foo.java", "main", _CS, "lh", "rh", message, 3);
	}
	
	@Test
	public void ruleUuidLeavesOutNullSeverity() {
		assertEquals(expected("an", "R1", "cat", "2"), UuidCalculator.calculateCanonicalRuleUuid("an", "R1", "cat", 2));
		// A null severity is dropped from the parts, not written as "null", so the rule UUID
		// hashes three parts instead of four.
		assertEquals(expected("an", "R1", "cat"), UuidCalculator.calculateCanonicalRuleUuid("an", "R1", "cat", null));
	}
	
	@Test
	public void repositoryUuidIgnoresPropertyOrder() {
		String uuid = UuidCalculator.calculateRepositoryUuid("git", repositoryProperties("b", "2", "a", "1"));
		// The map's toString gives "{a=1, b=2}" whatever the insertion order, so both calls agree.
		assertEquals(expected("git", "{a=1, b=2}"), uuid);
		assertEquals(uuid, UuidCalculator.calculateRepositoryUuid("git", repositoryProperties("a", "1", "b", "2")));
	}
	
	@Test
	public void resourceUuidParts() {
		TreeMap<String, String> properties = repositoryProperties("url", "u");
		String repositoryUuid = expected("git", "{url=u}");
		assertEquals(expected("file:/a", "null", "null", "null", "null"),
				UuidCalculator.calculateCanonicalResourceUuid("file:/a", null, null, null, null, null, "main"));
		assertEquals(expected("null", "p", "src/A", "null", "null"),
				UuidCalculator.calculateCanonicalResourceUuid("file:/a", "p", "src/A", null, null, null, "main"));
		assertEquals(expected("null", "p", "src/A", repositoryUuid, "sc/A", "main"),
				UuidCalculator.calculateCanonicalResourceUuid("file:/a", "p", "src/A", "git", properties, "sc/A", "main"));
		assertEquals(expected("null", "null", "null", repositoryUuid, "sc/A"),
				UuidCalculator.calculateCanonicalResourceUuid("file:/a", null, null, "git", properties, "sc/A", null));
	}
	
	@Test
	public void resourceUuidRejectsHalfPairs() {
		assertThrows(IllegalArgumentException.class,
				() -> UuidCalculator.calculateCanonicalResourceUuid("file:/a", "p", null, null, null, null, null));
		assertThrows(IllegalArgumentException.class,
				() -> UuidCalculator.calculateCanonicalResourceUuid("file:/a", null, null, "git", repositoryProperties(), null, null));
	}
	
	@Test
	public void resourceUuidUsesPathsTruncatedTo4000Characters() {
		String prefix = repeat('p', 4000);
		// The project path and sc path both differ only at character 4001. Both are cut to their
		// first 4000 characters, so the two UUIDs are equal.
		assertEquals(UuidCalculator.calculateCanonicalResourceUuid(null, "p", prefix + "a", "git", repositoryProperties(), prefix + "a", null),
				UuidCalculator.calculateCanonicalResourceUuid(null, "p", prefix + "b", "git", repositoryProperties(), prefix + "b", null));
		assertEquals(expected("null", "p", prefix, "null", "null"),
				UuidCalculator.calculateCanonicalResourceUuid(null, "p", prefix + "a", null, null, null, null));
		// A difference inside the first 4000 characters survives the cut and keeps the UUIDs
		// apart.
		assertNotEquals(UuidCalculator.calculateCanonicalResourceUuid(null, "p", "a" + prefix, null, null, null, null),
				UuidCalculator.calculateCanonicalResourceUuid(null, "p", "b" + prefix, null, null, null, null));
	}
	
	@Test
	public void violationUuidDependsOnOrder() {
		// The server hash is the analysis type, line hash, rule hash, message, severity and order,
		// with a null severity written as "null".
		assertEquals(expected(_CS, "lh", "rh", "m", "null", "0"),
				UuidCalculator.calculateViolationServerHash(_CS, "lh", "rh", "m", null, 0));
		String resourceUuid = UuidCalculator.calculateCanonicalResourceUuid("file:/a", null, null, null, null, null, null);
		String ruleUuid = UuidCalculator.calculateCanonicalRuleUuid("an", "R1", "cat", 2);
		// A violation UUID hashes the resource UUID, the rule UUID and the server hash, in that
		// order.
		assertEquals(expected(resourceUuid, ruleUuid, expected(_CS, "lh", "rh", "m", "3", "1")),
				UuidCalculator.calculateViolationUuid("an", "R1", "cat", 2, "file:/a", null, null, null, null, null, null,
						_CS, "lh", "rh", "m", 3, 1));
	}
	
	@Test
	public void violationUuidsCountOrderPerHash() {
		ViolationInfo a = violation("file:/a", "p", "src/A", "m");
		ViolationInfo b = violation("file:/a", "p", "src/A", "other");
		List<ViolationInfo> violations = Arrays.asList(a, b, a);
		List<String> uuids = UuidCalculator.calculateViolationUuids(violations);
		// Each distinct hash counts its own order: a gets 0, b also gets 0, and the repeat of a
		// gets 1. The second call gives the same list, so counts are not carried between calls.
		assertEquals(Arrays.asList(uuidOf(a, 0), uuidOf(b, 0), uuidOf(a, 1)), uuids);
		assertEquals(uuids, UuidCalculator.calculateViolationUuids(violations));
	}
	
	/**
	 * Passes every getter to the single-violation method so the batch result can be checked one
	 * entry at a time.
	 */
	private static String uuidOf(ViolationInfo vi, int order) {
		return UuidCalculator.calculateViolationUuid(vi.getAnalyzerName(), vi.getRuleId(), vi.getRuleCategory(),
				vi.getRuleSeverity(), vi.getUri(), vi.getProjectId(), vi.getResProjPath(), vi.getRepositoryType(),
				vi.getRepositoryProperties(), vi.getScPath(), vi.getBranch(), vi.getAnalysisType(), vi.getLineHash(),
				vi.getRuleHash(), vi.getMessage(), vi.getSeverity(), order);
	}
	
	@Test
	public void unbranchedViolationUuidsKeyOnProjectOrFileName() {
		String ruleUuid = expected("an", "R1", "cat", "2");
		List<String> uuids = UuidCalculator.calculateUnbranchedViolationUuids(Arrays.asList(
				violation("file:/x/Foo.java", "p", "src/Foo.java", "m"),
				violation("file:/x/Foo.java", " ", "src/Foo.java", "m"),
				violation("file:/y/Foo.java", null, null, "m"),
				violation("file:/y/Foo.java", null, null, "m")));
		// With a real project, the project and path are kept and the file name is "null".
		assertEquals(expected(ruleUuid, "p", "src/Foo.java", "null", expected(_CS, "lh", "rh", "m", "3", "0")), uuids.get(0));
		// A blank project counts as missing, so the key becomes the last URI segment, Foo.java.
		assertEquals(expected(ruleUuid, "null", "null", "Foo.java", expected(_CS, "lh", "rh", "m", "3", "0")), uuids.get(1));
		// Entries 1 and 2 have different URIs yet share order 0, and entry 3 repeats entry 2 with
		// order 1. So the order count is not kept per unbranched key.
		assertEquals(uuids.get(1), uuids.get(2));
		assertEquals(expected(ruleUuid, "null", "null", "Foo.java", expected(_CS, "lh", "rh", "m", "3", "1")), uuids.get(3));
	}
	
	@Test
	public void artifactUuids() {
		String typeUuid = UuidCalculator.calculateArtifactTypeUuid("build");
		// A type UUID hashes the name with "null" as its second part, and an artifact UUID hashes
		// that type UUID with the artifact id.
		assertEquals(expected("build", "null"), typeUuid);
		assertEquals(expected(typeUuid, "42"), UuidCalculator.calculateArtifactUuid(typeUuid, "42"));
	}
}
