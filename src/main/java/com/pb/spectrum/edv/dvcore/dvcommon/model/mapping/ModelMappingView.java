package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.List;

/**
 * A view over a model mapping, named as the mapping
 */
public abstract class ModelMappingView extends View {

    protected ModelMappingView(String name) {
        super(name);
    }

    /**
     * @return the mapping this view is over
     */
    public abstract ModelMapping getModelMapping();

    /**
     * @return the models the mapping reads from, each once
     */
    public abstract List<ModelInfo> listSourceModels();
}
