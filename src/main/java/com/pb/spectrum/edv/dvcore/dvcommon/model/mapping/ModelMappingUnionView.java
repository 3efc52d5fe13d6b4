package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The view over a union of model mappings
 */
public class ModelMappingUnionView extends ModelMappingView {

    private final ModelMappingUnion modelMapping;

    public ModelMappingUnionView(ModelMappingUnion modelMapping) {
        super(modelMapping.getName());
        this.modelMapping = modelMapping;
    }

    @Override
    public ModelMappingUnion getModelMapping() {
        return modelMapping;
    }

    /**
     * @return the physical models read by the simple mappings of the union and of its nested unions, each once
     */
    @Override
    public List<ModelInfo> listSourceModels() {
        // A LinkedHashSet keeps the first-seen order and drops a physical model that several
        // mappings read, so each appears once.
        Set<String> sourceModelNames = new LinkedHashSet<>();
        for (ModelMapping mapping : modelMapping.getModelMappings()) {
            if (mapping instanceof ModelMappingSimple) {
                ModelMappingSimpleView.addSourceModelNames((ModelMappingSimple) mapping, sourceModelNames);
            } else if (mapping instanceof ModelMappingUnion) {
                // A nested union is walked by recursing through a new view. Its names go into the
                // same set, so models it shares with siblings still appear once.
                new ModelMappingUnionView((ModelMappingUnion) mapping).listSourceModels().forEach(model -> sourceModelNames.add(model.getName()));
            }
        }
        return ModelMappingSimpleView.toPhysicalModelInfos(sourceModelNames);
    }
}
