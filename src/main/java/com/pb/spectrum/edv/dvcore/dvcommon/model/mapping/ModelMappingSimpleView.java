/*
 * Presents a simple mapping as a view named after the mapping and works out which physical models
 * it reads. listSourceModels walks every entity table and then every join table, adds each base
 * view name from their select transforms' from lists to an insertion-ordered set, and wraps each
 * name as a PhysicalModelInfo. The two package-level static helpers take the set from the caller,
 * so names from several mappings can be gathered into one set before converting.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;
import com.pb.spectrum.metadata.integration.api.model.info.PhysicalModelInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The view over a simple model mapping
 */
public class ModelMappingSimpleView extends ModelMappingView {

    private final ModelMappingSimple modelMapping;

    public ModelMappingSimpleView(ModelMappingSimple modelMapping) {
        super(modelMapping.getName());
        this.modelMapping = modelMapping;
    }

    @Override
    public ModelMappingSimple getModelMapping() {
        return modelMapping;
    }

    /**
     * @return the physical models named in the from lists of the mapping's entity and join tables, each once
     */
    @Override
    public List<ModelInfo> listSourceModels() {
        // LinkedHashSet drops repeats but keeps first-seen order: tables reading A, then B, then A
        // again give [A, B].
        Set<String> sourceModelNames = new LinkedHashSet<>();
        addSourceModelNames(modelMapping, sourceModelNames);
        return toPhysicalModelInfos(sourceModelNames);
    }

    static void addSourceModelNames(ModelMappingSimple mapping, Set<String> sourceModelNames) {
        for (MappingEntityTable entityTable : mapping.getEntityTables()) {
            addSourceModelNames(entityTable.getSelectTransform().getFrom(), sourceModelNames);
        }
        for (MappingJoinTable joinTable : mapping.getJoinTables()) {
            addSourceModelNames(joinTable.getSelectTransform().getFrom(), sourceModelNames);
        }
    }

    private static void addSourceModelNames(List<BaseViewTableInfo> from, Set<String> sourceModelNames) {
        for (BaseViewTableInfo tableInfo : from) {
            // Skips null and empty base view names, so only named models become model infos.
            if (tableInfo.getBaseViewName() != null && !tableInfo.getBaseViewName().isEmpty()) {
                sourceModelNames.add(tableInfo.getBaseViewName());
            }
        }
    }

    /**
     * Builds a new list on each call, in the set's order; an empty set gives an empty list, never
     * null.
     */
    static List<ModelInfo> toPhysicalModelInfos(Set<String> sourceModelNames) {
        List<ModelInfo> sourceModels = new ArrayList<>();
        for (String sourceModelName : sourceModelNames) {
            sourceModels.add(new PhysicalModelInfo(sourceModelName));
        }
        return sourceModels;
    }
}
