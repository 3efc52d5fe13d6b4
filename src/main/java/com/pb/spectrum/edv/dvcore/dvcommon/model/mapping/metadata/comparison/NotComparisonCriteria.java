/*
 * Wraps one condition to be negated. The wrapped condition is null until set, and it can be any
 * ComparisonCriteria, including an aggregate or another negation.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

/**
 * The negation of a condition
 */
public class NotComparisonCriteria extends ComparisonCriteria {

    private ComparisonCriteria comparisonCriteria;

    public ComparisonCriteria getComparisonCriteria() {
        return comparisonCriteria;
    }

    public void setComparisonCriteria(ComparisonCriteria comparisonCriteria) {
        this.comparisonCriteria = comparisonCriteria;
    }
}
