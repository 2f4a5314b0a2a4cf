package com.ellelia.dtp.shared;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UuidCalculator {
	/**
	 * Returns one UUID per violation, in input order. Violations with identical hashes are told
	 * apart by how many times that hash appeared earlier. Only the relative order among equal
	 * hashes matters.
	 */
	public static List<String> calculateViolationUuids(List<ViolationInfo> violations) {
		List<String> res = new ArrayList<>();
		// for all violation based elements (resource, rule-resource and violation), unique element is identified by its hash, which
		//   consists of its attributes.
		// since some elements have identical hashes, we need to compute uuids to distinguish them.
		
		// uuids are computed based on elements order. now, this order is important for reproducibility of the calculation,
		//   but actually we don't care with geral ordering. what we need is ordering within given value of hash.
		// therefore here starts recording subsequent orders which appeared for given hash value
		Map<String, Integer> violationHashToOrder = new HashMap<>();
		for (ViolationInfo vi : violations) {
			// distinguishing factor for violations [shared UUID] is the hash [shared UUID];
			//   unlike resources and rule-resources, all other elements' attributes are included in the hash
			String violationHash = calculateViolationHash(vi);
			// here we look for next order number
			int order = 0;
			if (violationHashToOrder.containsKey(violationHash)) {
				order = violationHashToOrder.get(violationHash);
			}
			// The first occurrence of a hash gets order 0, the next gets 1, and so on. Example:
			// hashes A, B, A give orders 0, 0, 1.
			violationHashToOrder.put(violationHash, order + 1);
			String violationUuid = calculateViolationUuid(vi.getAnalyzerName(), vi.getRuleId(), vi.getRuleCategory(),
					vi.getRuleSeverity(), vi.getUri(), vi.getProjectId(), vi.getResProjPath(), vi.getRepositoryType(),
					vi.getRepositoryProperties(), vi.getScPath(), vi.getBranch(), vi.getAnalysisType(), vi.getLineHash(),
					vi.getRuleHash(), vi.getMessage(), vi.getSeverity(), order);
			res.add(violationUuid);
		}
		return res;
	}
	
	
	/**
	 * Calculate violation UUIDs when the violation has not branch.
	 * 
	 * !!!WARNING!!! The code should be close to calculateViolationUuids(), if possible. 
	 * 
	 * @param violations
	 * @return list of UUID
	 */
	public static List<String> calculateUnbranchedViolationUuids(List<ViolationInfo> violations) {
		List<String> res = new ArrayList<>();
		// for all violation based elements (resource, rule-resource and violation), unique element is identified by its hash, which
		//   consists of its attributes.
		// since some elements have identical hashes, we need to compute uuids to distinguish them.
		
		// uuids are computed based on elements order. now, this order is important for reproducibility of the calculation,
		//   but actually we don't care with geral ordering. what we need is ordering within given value of hash.
		// therefore here starts recording subsequent orders which appeared for given hash value
		Map<String, Integer> violationHashToOrder = new HashMap<>();
		for (ViolationInfo vi : violations) {
			// distinguishing factor for violations [shared UUID] is the hash [shared UUID];
			//   unlike resources and rule-resources, all other elements' attributes are included in the hash
			String violationHash = calculateViolationHash(vi);
			// here we look for next order number
			int order = 0;
			if (violationHashToOrder.containsKey(violationHash)) {
				order = violationHashToOrder.get(violationHash);
			}
			violationHashToOrder.put(violationHash, order + 1);
			// here is slight difference between #calculateViolationUuids
			String serverHash = calculateViolationServerHash(vi.getAnalysisType(), vi.getLineHash(), vi.getRuleHash(), vi.getMessage(), vi.getSeverity(), order);
			String violationUuid = calculateUnbranchedViolationUuid(vi.getAnalyzerName(), vi.getRuleId(), vi.getRuleCategory(),
					vi.getRuleSeverity(), vi.getUri(), vi.getProjectId(), vi.getResProjPath(), serverHash);
			res.add(violationUuid);
		}
		return res;
	}
	
	
	/**
	 * Combines the resource UUID, the rule UUID and the server hash, so a change to any of them
	 * gives a new violation UUID.
	 */
	public static String calculateViolationUuid(String analyzerName, String ruleId, String ruleCategory, Integer ruleSeverity,
			String uri, String projectId, String resProjPath, String repositoryType, TreeMap<String, String> repositoryProperties,
			String scPath, String branch, String analysisType, String lineHash, String ruleHash, String message, Integer severity,
			int order) {
		return UuidUtil.getUuid(calculateCanonicalResourceUuid(uri, projectId, resProjPath, repositoryType, repositoryProperties, scPath, branch),
				calculateCanonicalRuleUuid(analyzerName, ruleId, ruleCategory, ruleSeverity),
				calculateViolationServerHash(analysisType, lineHash, ruleHash, message, severity, order));
	}
	
	
	/**
	 * Calculate violation UUID when the violation has not branch.
	 * 
	 * !!!WARNING!!! The code should be close to calculateViolationUuid(), if possible. 
	 * 
	 * @param analyzerName
	 * @param ruleId
	 * @param ruleCategory
	 * @param ruleSeverity
	 * @param uri
	 * @param projectId
	 * @param resProjPath
	 * @param serverHash
	 * @return violation UUID
	 */
	public static String calculateUnbranchedViolationUuid(String analyzerName, String ruleId, String ruleCategory, Integer ruleSeverity,
			String uri, String projectId, String resProjPath, String serverHash) {
		
		// Fixed positions keep a project key and a file-name key from producing the same joined
		// string. Null slots are still joined, as the text "null".
		String[] components = new String[5];
		
		components[0] = calculateCanonicalRuleUuid(analyzerName, ruleId, ruleCategory, ruleSeverity);
		
		// A blank or whitespace-only project id counts as absent. A null resProjPath with a
		// project becomes the text "null".
		if(projectId != null && projectId.trim().length() > 0) {
			// In this case, use project and resProjPath as the uniq key
			components[1] = projectId;
			components[2] = resProjPath;
			components[3] = null;
		} else {
			// In this case, use file name from the uri path as the uniq key
			components[1] = null;
			components[2] = null;
			// Only the last path segment is kept. Example: "file:/src/a/Foo.java" gives
			// "Foo.java". Files with the same name in different folders share this value.
			components[3] = getFileName(getPath(uri));
		}
		
		components[4] = serverHash;
		return UuidUtil.getUuid(components);
	}

	public static String calculateCanonicalRuleUuid(String analyzerName, String ruleId, String ruleCategory, Integer ruleSeverity) {
		List<String> components = new ArrayList<>();
		components.add(analyzerName);
		components.add(ruleId);
		components.add(ruleCategory);
		// A null severity is left out rather than added as "null", so it hashes three parts
		// instead of four.
		if (ruleSeverity != null) {
			components.add(String.valueOf(ruleSeverity));
		}
		return UuidUtil.getUuid(components.toArray(new String[components.size()]));
	}
	
	public static String calculateCanonicalResourceUuid(String uri, String projectId, String resProjPath,
			String repositoryType, TreeMap<String, String> repositoryProperties, String scPath, String branch) {
		// The UUID depends on the truncated paths, not the raw ones. The pairing checks below also
		// see the truncated values.
		resProjPath = DBConverterUtil.truncateComparableString(resProjPath);
		scPath = DBConverterUtil.truncateComparableString(scPath);
		
		// Positions: 0 uri, 1 project, 2 project path, 3 repository UUID, 4 scPath. A branch is
		// appended as a sixth part only when present, so branchless resources keep five parts.
		List<String> components = new ArrayList<>();	
		for (int i = 0; i < 5; i++) {
			components.add(null);
		}
		// Project id and project path must be both set or both null. The same holds for repository
		// type and scPath.
		if ((projectId != null) != (resProjPath != null)) {
			throw new IllegalArgumentException("Resource project is " + projectId + " but resource project path is " + resProjPath);
		}
		if ((repositoryType != null) != (scPath != null)) {
			throw new IllegalArgumentException("Repository is " + repositoryType + " but source control path is " + scPath);
		}
		if (projectId != null) {
			components.set(1, projectId);
			components.set(2, resProjPath);
			if (repositoryType != null) {
				components.set(3, calculateRepositoryUuid(repositoryType, repositoryProperties));
				components.set(4, scPath);
				if (branch != null) {
					components.add(branch);
				}
			}
		} else if (repositoryType != null) {
			components.set(3, calculateRepositoryUuid(repositoryType, repositoryProperties));
			components.set(4, scPath);
			if (branch != null) {
				components.add(branch);
			}
		} else {			
			// neither project nor repository: resource is identified by its uri
			components.set(0, uri);
		}
		return UuidUtil.getUuid(components.toArray(new String[components.size()]));
	}
	
	public static String calculateRepositoryUuid(String repositoryType, TreeMap<String, String> repositoryProperties) {
		// TreeMap.toString lists keys in sorted order, e.g. {a=1, b=2}, so insertion order does
		// not matter. A null map throws NullPointerException.
		return UuidUtil.getUuid(repositoryType, repositoryProperties.toString());
	}
	
	public static String calculateViolationServerHash(String analysisType, String lineHash, String ruleHash, String message,
			Integer severity, int order) {
		// A null severity becomes the text "null". Order is the last part, so duplicates differ
		// only here.
		return UuidUtil.getUuid(analysisType, lineHash, ruleHash, message, String.valueOf(severity), String.valueOf(order));
	}
	
	public static String calculateArtifactTypeUuid(String name) {
		// The null is joined as the text "null".
		return UuidUtil.getUuid(name, null);
	}
	
	public static String calculateArtifactUuid(String artifactTypeUuid, String artifactValue) {
		return UuidUtil.getUuid(artifactTypeUuid, artifactValue);
	}
	
	private static String calculateViolationHash(ViolationInfo vi) {
		// Everything that identifies a violation except its order; the order is derived from this
		// value.
		return UuidUtil.getUuid(vi.getAnalysisType(),
				calculateCanonicalRuleUuid(vi.getAnalyzerName(), vi.getRuleId(), vi.getRuleCategory(), vi.getRuleSeverity()),
				calculateCanonicalResourceUuid(vi.getUri(), vi.getProjectId(), vi.getResProjPath(), vi.getRepositoryType(),
						vi.getRepositoryProperties(), vi.getScPath(), vi.getBranch()),
				vi.getLineHash(), vi.getRuleHash(), vi.getMessage(), String.valueOf(vi.getSeverity()));
	}
	
	private static String getPath(String location) {
		if (location == null) {
			return null;
		}
		try {
			// A malformed location makes URI.create throw, and null is returned. getPath may also
			// return null, for example for opaque URIs.
			return URI.create(location).getPath();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	private static String getFileName(String filename) {
		if (filename == null) {
			return null;
		}
		// accepts both '/' and '\' as separators
		int lastUnixPos = filename.lastIndexOf('/');
		int lastWindowsPos = filename.lastIndexOf('\\');
		int indexOfLastSeparator = Math.max(lastUnixPos, lastWindowsPos);
		return filename.substring(indexOfLastSeparator + 1);
	}
	
	
	/**
	 * A class intended to store all variables needed for the calculation of violations UUID's 
	 */
	public static class ViolationInfo {
		private final String _analyzerName;
		private final String _ruleId;
		private final String _ruleCategory;
		private final Integer _ruleSeverity;
		private final String _uri;
		private final String _projectId;
		private final String _resProjPath;
		private final String _repositoryType;
		private final TreeMap<String, String> _repositoryProperties;
		private final String _scPath;
		private final String _branch;
		private final String _analysisType;
		private final String _lineHash;
		private final String _ruleHash;
		private final String _message;
		private final Integer _severity;
		
		public ViolationInfo(String analyzerName, String ruleId, String ruleCategory, Integer ruleSeverity, String uri,
				String projectId, String resProjPath, String repositoryType, TreeMap<String, String> repositoryProperties,
				String scPath, String branch, String analysisType, String lineHash, String ruleHash, String message, Integer severity) {
			this._analyzerName = analyzerName;
			this._ruleId = ruleId;
			this._ruleCategory = ruleCategory;
			this._ruleSeverity = ruleSeverity;
			this._uri = uri;
			this._projectId = projectId;
			this._resProjPath = resProjPath;
			this._repositoryType = repositoryType;
			this._repositoryProperties = repositoryProperties;
			this._scPath = scPath;
			this._branch = branch;
			this._analysisType = analysisType;
			this._lineHash = lineHash;
			this._ruleHash = ruleHash;
			this._message = message;
			this._severity = severity;
		}
		
		public String getAnalyzerName() {
			return _analyzerName;
		}
		public String getRuleId() {
			return _ruleId;
		}
		public String getRuleCategory() {
			return _ruleCategory;
		}
		public Integer getRuleSeverity() {
			return _ruleSeverity;
		}
		public String getUri() {
			return _uri;
		}
		public String getProjectId() {
			return _projectId;
		}
		public String getResProjPath() {
			return _resProjPath;
		}
		public String getRepositoryType() {
			return _repositoryType;
		}
		public TreeMap<String, String> getRepositoryProperties() {
			return _repositoryProperties;
		}
		public String getScPath() {
			return _scPath;
		}
		public String getBranch() {
			return _branch;
		}
		public String getAnalysisType() {
			return _analysisType;
		}
		public String getLineHash() {
			return _lineHash;
		}
		public String getRuleHash() {
			return _ruleHash;
		}
		public String getMessage() {
			return _message;
		}
		public Integer getSeverity() {
			return _severity;
		}
	}
}
