/*
 * Combines a list of conditions under one operator. The list may hold other aggregates, negations
 * or basic comparisons, so instances form a tree of conditions.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions combined with AND or OR
 */
public class AggregateComparisonCriteria extends ComparisonCriteria {

    /**
     * How the conditions are combined
     */
    public enum AggregateOperator {
        AND,
        OR
    }

    /**
     * AND by default, so a new instance with no operator set combines its conditions with AND.
     */
    private AggregateOperator aggregateOperator = AggregateOperator.AND;

    /**
     * Empty by default, and the getter returns the stored list, so conditions can be added in
     * place.
     */
    private List<ComparisonCriteria> comparisonCriteriaList = new ArrayList<>();

    public AggregateOperator getAggregateOperator() {
        return aggregateOperator;
    }

    public void setAggregateOperator(AggregateOperator aggregateOperator) {
        this.aggregateOperator = aggregateOperator;
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }

    public void setComparisonCriteriaList(List<ComparisonCriteria> comparisonCriteriaList) {
        this.comparisonCriteriaList = comparisonCriteriaList;
    }
}
