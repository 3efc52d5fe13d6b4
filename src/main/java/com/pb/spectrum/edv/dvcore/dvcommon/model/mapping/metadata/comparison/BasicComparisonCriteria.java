/*
 * Compares one primary column with a list of secondary columns using one operator, as a mutable
 * bean compared by value. Equality and hash cover the primary operand, the operator and the
 * secondary list. That lets conditions be matched inside joins and aggregates.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A comparison of a column with other columns
 */
public class BasicComparisonCriteria extends ComparisonCriteria {

    /**
     * Null until set, as is comparisonOperator. Equality still works with null, since
     * Objects.equals and == treat two nulls as equal.
     */
    private MetaViewColumn primaryOperand;

    private ComparisonOperator comparisonOperator;

    /**
     * Empty ArrayList by default. The getter hands out the stored list, so operands can be added
     * in place.
     */
    private List<MetaViewColumn> secondaryOperands = new ArrayList<>();

    public MetaViewColumn getPrimaryOperand() {
        return primaryOperand;
    }

    public void setPrimaryOperand(MetaViewColumn primaryOperand) {
        this.primaryOperand = primaryOperand;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    public void setComparisonOperator(ComparisonOperator comparisonOperator) {
        this.comparisonOperator = comparisonOperator;
    }

    public List<MetaViewColumn> getSecondaryOperands() {
        return secondaryOperands;
    }

    public void setSecondaryOperands(List<MetaViewColumn> secondaryOperands) {
        this.secondaryOperands = secondaryOperands;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BasicComparisonCriteria)) {
            return false;
        }
        BasicComparisonCriteria that = (BasicComparisonCriteria) o;
        // The enum operator is compared with ==. The secondary lists are compared by List.equals,
        // which is order-sensitive, so operands [a, b] do not equal [b, a]. SimpleMetaViewColumn
        // operands compare by their source column.
        return Objects.equals(primaryOperand, that.primaryOperand) && comparisonOperator == that.comparisonOperator
                && Objects.equals(secondaryOperands, that.secondaryOperands);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so a list change alters the hash of an instance
        // already used as a hash key.
        return Objects.hash(primaryOperand, comparisonOperator, secondaryOperands);
    }
}
