package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

/**
 * How the primary operand of a basic comparison is compared with its secondary operands
 */
public enum ComparisonOperator {
    EQUALS,
    NOT_EQUALS,
    LESS_THAN,
    LESS_THAN_OR_EQUALS,
    GREATER_THAN,
    GREATER_THAN_OR_EQUALS
}
