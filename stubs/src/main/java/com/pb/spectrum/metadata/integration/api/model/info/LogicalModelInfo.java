// Stands in for the metadata integration module's LogicalModelInfo: a logical model with the mapping (or union) selected for it.
package com.pb.spectrum.metadata.integration.api.model.info;

import com.pb.spectrum.metadata.integration.api.model.ModelType;

public class LogicalModelInfo extends ModelInfo {

    private String selectedMapping;
    private boolean union;

    public LogicalModelInfo() {
    }

    public LogicalModelInfo(String name) {
        super(name);
    }

    @Override
    public ModelType getType() {
        return ModelType.Logical;
    }

    public String getSelectedMapping() {
        return selectedMapping;
    }

    public void setSelectedMapping(String selectedMapping) {
        this.selectedMapping = selectedMapping;
    }

    public boolean isUnion() {
        return union;
    }

    public void setUnion(boolean union) {
        this.union = union;
    }
}
