package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A condition on the rows of a mapping table. The JSON type id is the "criteriaType" property.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "criteriaType")
@JsonSubTypes({@JsonSubTypes.Type(value = BasicComparisonCriteria.class, name = "basic"),
        @JsonSubTypes.Type(value = AggregateComparisonCriteria.class, name = "aggregate"),
        @JsonSubTypes.Type(value = NotComparisonCriteria.class, name = "not"),
        @JsonSubTypes.Type(value = JoinBasic.class, name = "join"),
        @JsonSubTypes.Type(value = JoinComparisonCriteria.class, name = "joinComparison")})
public abstract class ComparisonCriteria {
}
