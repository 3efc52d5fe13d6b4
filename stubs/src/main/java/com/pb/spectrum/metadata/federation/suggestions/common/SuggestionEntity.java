// Stands in for the suggestions module's SuggestionEntity: the discovered columns suggested for one logical attribute.
package com.pb.spectrum.metadata.federation.suggestions.common;

import com.pb.spectrum.discovery.common.configuration.Entity;

import java.util.ArrayList;
import java.util.List;

public class SuggestionEntity {

    private String modelName;
    private String entityName;
    private String attributeName;
    private List<Entity> suggestedColumns = new ArrayList<>();

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public List<Entity> getSuggestedColumns() {
        return suggestedColumns;
    }

    public void setSuggestedColumns(List<Entity> suggestedColumns) {
        this.suggestedColumns = suggestedColumns;
    }
}
