// Stands in for the suggestions module's SuggestionEntityInfo: a request for suggestions on a logical entity or link (optionally some of its attributes).
package com.pb.spectrum.metadata.federation.suggestions.common;

import java.util.List;

public class SuggestionEntityInfo {

    private String modelName;
    private boolean link;
    private String entityName;
    private List<String> attributeList;
    private String sourceEntityName;
    private String targetEntityName;

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public boolean isLink() {
        return link;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<String> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(List<String> attributeList) {
        this.attributeList = attributeList;
    }

    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    public String getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }
}
