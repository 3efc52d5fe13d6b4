// Stands in for the metadata integration module's PhysicalModelInfo: a reference to a physical model.
package com.pb.spectrum.metadata.integration.api.model.info;

import com.pb.spectrum.metadata.integration.api.model.ModelType;

public class PhysicalModelInfo extends ModelInfo {

    public PhysicalModelInfo() {
    }

    public PhysicalModelInfo(String name) {
        super(name);
    }

    @Override
    public ModelType getType() {
        return ModelType.Physical;
    }
}
