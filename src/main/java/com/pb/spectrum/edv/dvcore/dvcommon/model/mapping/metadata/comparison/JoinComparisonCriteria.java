/*
 * Describes one right-hand step of a join: which table is joined, with which kind of join, on
 * which conditions. The type id comes from a criteriaType property by name. When it is missing,
 * defaultImpl reads the JSON as this class. Equality covers all three fields, so a JoinBasic
 * compares its entries deeply.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The right table of a join, how it is joined, and the conditions it is joined on
 * (also read without its type id, where a join is expected)
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "criteriaType",
        defaultImpl = JoinComparisonCriteria.class)
public class JoinComparisonCriteria extends ComparisonCriteria {

    /**
     * The kinds of join
     */
    public enum JoinTypes {
        /**
         * Four kinds are offered. The enum only names them, and nothing here decides how each is
         * run.
         */
        INNER,
        LEFT_OUTER,
        RIGHT_OUTER,
        FULL_OUTER
    }

    /**
     * Null until set: no default join kind is chosen, so an entry read from JSON without joinType
     * keeps null.
     */
    private JoinTypes joinType;

    private BaseViewTableInfo rightTableInfo;

    /**
     * The conditions can be any ComparisonCriteria, such as basic, aggregate or negated ones. It
     * starts empty and is returned as the stored list for adding in place.
     */
    private List<ComparisonCriteria> comparisonCriteriaList = new ArrayList<>();

    public JoinTypes getJoinType() {
        return joinType;
    }

    public void setJoinType(JoinTypes joinType) {
        this.joinType = joinType;
    }

    public BaseViewTableInfo getRightTableInfo() {
        return rightTableInfo;
    }

    public void setRightTableInfo(BaseViewTableInfo rightTableInfo) {
        this.rightTableInfo = rightTableInfo;
    }

    public List<ComparisonCriteria> getComparisonCriteriaList() {
        return comparisonCriteriaList;
    }

    public void setComparisonCriteriaList(List<ComparisonCriteria> comparisonCriteriaList) {
        this.comparisonCriteriaList = comparisonCriteriaList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JoinComparisonCriteria)) {
            return false;
        }
        JoinComparisonCriteria that = (JoinComparisonCriteria) o;
        // The enum is compared with ==. The right table is compared through
        // BaseViewTableInfo.equals, field by field. The condition list is compared in order, so
        // the same conditions in another order make entries unequal.
        return joinType == that.joinType && Objects.equals(rightTableInfo, that.rightTableInfo)
                && Objects.equals(comparisonCriteriaList, that.comparisonCriteriaList);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, keeping equal entries in the same hash bucket.
        return Objects.hash(joinType, rightTableInfo, comparisonCriteriaList);
    }
}
