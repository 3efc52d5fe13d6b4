// Stands in for the suggestions module's SuggestionConsolidator: suggests, for each logical attribute, the discovered columns (of every connection) whose names match it, case and underscores aside.
package com.pb.spectrum.host;

import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.edv.dvcore.api.model.logical.Attribute;
import com.pb.spectrum.metadata.federation.suggestions.common.ConsolidationException;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinitionProvider;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionConsolidator;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class NameSuggestionConsolidator implements SuggestionConsolidator {

    private DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider;

    public void setDiscoveredEntityDefinitionProvider(DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider) {
        this.discoveredEntityDefinitionProvider = discoveredEntityDefinitionProvider;
    }

    @Override
    public List<SuggestionEntity> getSuggestionEntities(List<Attribute> attributes) throws ConsolidationException {
        List<Entity> columns = discoveredEntityDefinitionProvider.getDiscoveredColumns("", 0, Integer.MAX_VALUE);
        List<SuggestionEntity> suggestions = new ArrayList<>();
        for (Attribute attribute : attributes) {
            String attributeKey = key(attribute.getName());
            SuggestionEntity suggestion = new SuggestionEntity();
            suggestion.setModelName(attribute.getModelName());
            suggestion.setEntityName(attribute.getParentEntityName());
            suggestion.setAttributeName(attribute.getName());
            suggestion.setSuggestedColumns(columns.stream().filter(column -> key(column.getName()).equals(attributeKey))
                    .collect(Collectors.toList()));
            suggestions.add(suggestion);
        }
        return suggestions;
    }

    private static String key(String name) {
        return name == null ? "" : name.replace("_", "").toLowerCase(Locale.ROOT);
    }
}
