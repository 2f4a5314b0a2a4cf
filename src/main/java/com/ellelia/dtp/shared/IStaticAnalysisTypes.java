/*
 * Short string codes, one per static analysis kind, shared as constants through the interface.
 */
package com.ellelia.dtp.shared;

public interface IStaticAnalysisTypes {
    final String CODING_STATNDARDS_ANALYSIS_TYPE = "CS"; //$NON-NLS-1$
    final String FLOW_ANALYSIS_ANALYSIS_TYPE = "FA"; //$NON-NLS-1$
    final String DUPLICATE_CODE_ANALYSIS_TYPE = "DC"; //$NON-NLS-1$
    final String METRIC_ANALYSIS_TYPE = "MA"; //$NON-NLS-1$
}
