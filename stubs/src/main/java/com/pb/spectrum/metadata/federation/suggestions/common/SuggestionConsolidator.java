// Stands in for the suggestions module's SuggestionConsolidator: suggests discovered columns for logical attributes.
package com.pb.spectrum.metadata.federation.suggestions.common;

import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;

import java.util.List;

public interface SuggestionConsolidator {

    /** One suggestion per attribute, with the discovered columns that fit it. */
    List<SuggestionEntity> getSuggestionEntities(List<Attribute> attributes) throws ConsolidationException;
}
