/*
 * Describes a join as one left table plus an ordered list of right-table entries. Each entry
 * carries its own join type and conditions. The type id is read from a criteriaType property by
 * name. defaultImpl makes JSON without that property deserialize as JoinBasic wherever this type
 * is expected. Equality compares the left table and the whole entry list.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A join: a left table joined with right tables, each on its own conditions
 * (also read without its type id, where a join is expected)
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "criteriaType",
        defaultImpl = JoinBasic.class)
public class JoinBasic extends ComparisonCriteria {

    /**
     * Null until set. There is no check here that it differs from the right tables of the entries.
     */
    private BaseViewTableInfo leftTableInfo;

    /**
     * Empty by default and returned as the stored list. Entries are added in place, and their
     * order is kept.
     */
    private List<JoinComparisonCriteria> joinComparisonCriteria = new ArrayList<>();

    public BaseViewTableInfo getLeftTableInfo() {
        return leftTableInfo;
    }

    public void setLeftTableInfo(BaseViewTableInfo leftTableInfo) {
        this.leftTableInfo = leftTableInfo;
    }

    public List<JoinComparisonCriteria> getJoinComparisonCriteria() {
        return joinComparisonCriteria;
    }

    public void setJoinComparisonCriteria(List<JoinComparisonCriteria> joinComparisonCriteria) {
        this.joinComparisonCriteria = joinComparisonCriteria;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JoinBasic)) {
            return false;
        }
        JoinBasic that = (JoinBasic) o;
        // List.equals is order-sensitive: joins with entries [B, C] and [C, B] on the same left
        // table are not equal.
        return Objects.equals(leftTableInfo, that.leftTableInfo)
                && Objects.equals(joinComparisonCriteria, that.joinComparisonCriteria);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals. The hash follows the nested tables and
        // entries, so changing them after hashing moves the instance.
        return Objects.hash(leftTableInfo, joinComparisonCriteria);
    }
}
