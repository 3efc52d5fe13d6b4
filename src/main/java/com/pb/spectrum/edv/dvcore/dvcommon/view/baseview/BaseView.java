package com.pb.spectrum.edv.dvcore.dvcommon.view.baseview;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

/**
 * A base view (physical model): tables of one data source, exposed as they are
 */
public class BaseView extends View {

    private BaseViewMetadata metaData;
    private DataSourceInfo sourceInfo;

    public BaseView() {
    }

    public BaseView(String name, BaseViewMetadata metaData, DataSourceInfo sourceInfo) {
        super(name);
        this.metaData = metaData;
        this.sourceInfo = sourceInfo;
    }

    public BaseViewMetadata getMetaData() {
        return metaData;
    }

    public void setMetaData(BaseViewMetadata metaData) {
        this.metaData = metaData;
    }

    public DataSourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public void setSourceInfo(DataSourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    /**
     * @param tableName name of a table of this base view
     * @return the metadata of that table, or null when the base view has no such table
     */
    public EntityItemMetadata getTable(String tableName) {
        EntityMetadataContainer container = metaData.getTableMetadata().get(tableName);
        return container == null ? null : container.getEntityItemMetadata();
    }

    /**
     * @return the configuration this base view is created from: name, data source and tables
     */
    @JsonIgnore
    public BaseViewConfiguration getConfiguration() {
        return new BaseViewConfiguration(getName(), sourceInfo, metaData.getTableMetadata());
    }
}
