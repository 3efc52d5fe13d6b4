/*
 * Holds a model search result as three lists: matched models, matched entities and matched
 * columns. The nested classes form a tree: a column match points to its parent entity record,
 * which points to its model info and to an ExtendedEntityInfo. add merges another result into this
 * one in place, which is how the combined search joins the logical and physical results.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.search;

import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

import java.util.ArrayList;
import java.util.List;

public class ModelSearchResults {

    /**
     * The lists start empty, so add can append into a fresh instance. Passing null to a setter
     * would make add throw NullPointerException on this side.
     */
    private List<ModelInfo> matchedModels = new ArrayList<>();
    private List<ModelEntityInfo> matchedEntities = new ArrayList<>();
    private List<ModelEntityColumnInfo> matchedColumns = new ArrayList<>();

    public List<ModelInfo> getMatchedModels() {
        return matchedModels;
    }

    /**
     * Stores the caller's list itself, without copying, so later add calls append into that list.
     * Passing an unmodifiable list here can make add throw UnsupportedOperationException.
     */
    public void setMatchedModels(List<ModelInfo> matchedModels) {
        this.matchedModels = matchedModels;
    }

    public List<ModelEntityInfo> getMatchedEntities() {
        return matchedEntities;
    }

    public void setMatchedEntities(List<ModelEntityInfo> matchedEntities) {
        this.matchedEntities = matchedEntities;
    }

    public List<ModelEntityColumnInfo> getMatchedColumns() {
        return matchedColumns;
    }

    public void setMatchedColumns(List<ModelEntityColumnInfo> matchedColumns) {
        this.matchedColumns = matchedColumns;
    }

    /**
     * Appends the other result's three lists onto this one's, keeping this object's items first. A
     * null argument, or this same object, is ignored, and any null list on the other side is
     * skipped. The records themselves are shared rather than copied, so changing a merged record
     * changes it in both results.
     */
    public void add(ModelSearchResults modelSearchResults) {
        if (modelSearchResults != null & this != modelSearchResults) {
            if (modelSearchResults.getMatchedModels() != null) {
                this.matchedModels.addAll(modelSearchResults.getMatchedModels());
            }

            if (modelSearchResults.getMatchedEntities() != null) {
                this.matchedEntities.addAll(modelSearchResults.getMatchedEntities());
            }

            if (modelSearchResults.getMatchedColumns() != null) {
                this.matchedColumns.addAll(modelSearchResults.getMatchedColumns());
            }
        }
    }

    /**
     * Adds a full table name to EntityInfo. It holds the schema-qualified source name for physical
     * and discovered entities, the plain name for logical entities and links, and stays null for
     * logical attribute parents and discovered column parents.
     */
    public static class ExtendedEntityInfo extends EntityInfo {
        private String fullTableName;

        public String getFullTableName() {
            return fullTableName;
        }

        public void setFullTableName(String fullTableName) {
            this.fullTableName = fullTableName;
        }
    }

    /**
     * Describes one matched entity. modelInfo is a logical model info, a physical model info, or a
     * DiscoveryInfo for discovered items, and entityType says which of these applies.
     */
    public static class ModelEntityInfo {
        private ModelInfo modelInfo;
        private EntityType entityType;
        private ExtendedEntityInfo entityInfo;

        public ModelInfo getModelInfo() {
            return modelInfo;
        }

        public void setModelInfo(ModelInfo modelInfo) {
            this.modelInfo = modelInfo;
        }

        public EntityType getEntityType() {
            return entityType;
        }

        public void setEntityType(EntityType entityType) {
            this.entityType = entityType;
        }

        public ExtendedEntityInfo getEntityInfo() {
            return entityInfo;
        }

        public void setEntityInfo(ExtendedEntityInfo entityInfo) {
            this.entityInfo = entityInfo;
        }
    }

    /**
     * Pairs a matched column with its own parent entity record. Parents are built per column, not
     * shared between columns.
     */
    public static class ModelEntityColumnInfo {
        private ModelEntityInfo modelEntityInfo;
        private SearchResultsColumnInfo columnInfo;

        public ModelEntityInfo getModelEntityInfo() {
            return modelEntityInfo;
        }

        public void setModelEntityInfo(ModelEntityInfo modelEntityInfo) {
            this.modelEntityInfo = modelEntityInfo;
        }

        public SearchResultsColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public void setColumnInfo(SearchResultsColumnInfo columnInfo) {
            this.columnInfo = columnInfo;
        }
    }

    /**
     * Logical attributes set only columnName and spectrumType; physical and discovered columns
     * also fill the runtime and native types.
     */
    public static class SearchResultsColumnInfo {

        private String columnName;
        private String spectrumType;
        private String runtimeType;
        private String nativeType;

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public String getColumnName() {return this.columnName;}

        public void setSpectrumType(String spectrumType) { this.spectrumType = spectrumType;}

        public String getSpectrumType() {
            return this.spectrumType;
        }

        public void setRuntimeType(String runtimeType) {this.runtimeType =runtimeType;}

        public String getRuntimeType() {return this.runtimeType;}

        public void setNativeType(String nativeType) {this.nativeType = nativeType;}

        public String getNativeType() {return this.nativeType;}
    }
}
