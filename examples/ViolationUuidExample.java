/*
 * Builds two violation records and puts the first one in the list twice. The first record has
 * project, path, repository and branch data; the second has only a URI, with nulls elsewhere. The
 * code passes the list to UuidCalculator's branched and unbranched batch calls, then prints each
 * message with both UUIDs. Both result lists are read by the same index as the violation list, so
 * each must hold one entry per input in input order.
 */
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import com.ellelia.dtp.shared.IStaticAnalysisTypes;
import com.ellelia.dtp.shared.UuidCalculator;
import com.ellelia.dtp.shared.UuidCalculator.ViolationInfo;

/**
 * Prints branched and unbranched UUIDs of a few violations. Run against the built classes:
 * java -cp target/classes examples/ViolationUuidExample.java
 */
public class ViolationUuidExample {
	public static void main(String[] args) {
		// A TreeMap keeps the keys sorted, and UuidCalculatorTest shows that the repository UUID
		// comes from the map's sorted text form.
		TreeMap<String, String> repositoryProperties = new TreeMap<>();
		repositoryProperties.put("url", "https://git.example.com/app.git");
		ViolationInfo inProject = new ViolationInfo("analyzer", "NAMING-01", "Naming", 2, "file:/ws/app/src/Foo.java",
				"app", "src/Foo.java", "git", repositoryProperties, "app/src/Foo.java", "main",
				IStaticAnalysisTypes.CODING_STATNDARDS_ANALYSIS_TYPE, "lineHash1", "ruleHash1", "Bad name", 2);
		// Project, path, repository and branch are all null, so only the URI places this
		// violation.
		ViolationInfo uriOnly = new ViolationInfo("analyzer", "NULL-02", "Flow", 1, "file:/tmp/Bar.java",
				null, null, null, null, null, null,
				IStaticAnalysisTypes.FLOW_ANALYSIS_ANALYSIS_TYPE, "lineHash2", "ruleHash2", "Null dereference", 1);
		// UuidCalculatorTest expects the second copy of inProject to get order 1, so its UUIDs
		// differ from the first copy's.
		List<ViolationInfo> violations = Arrays.asList(inProject, uriOnly, inProject);

		List<String> branched = UuidCalculator.calculateViolationUuids(violations);
		List<String> unbranched = UuidCalculator.calculateUnbranchedViolationUuids(violations);
		for (int i = 0; i < violations.size(); i++) {
			System.out.println(violations.get(i).getMessage() + ": " + branched.get(i) + " (unbranched " + unbranched.get(i) + ")");
		}
	}
}
