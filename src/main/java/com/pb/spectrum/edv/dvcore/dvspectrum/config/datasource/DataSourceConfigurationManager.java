package com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.datasource.DataSourceException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.EntityColumnInfo;

import java.util.List;

/**
 * Reads the schema (entities and their columns) of a data source
 */
public interface DataSourceConfigurationManager {

    /**
     * List the entities (tables and views) of a data source
     * @param dataSourceInfo
     * @return
     * @throws DataSourceException
     */
    List<EntityInfo> getSchema(DataSourceInfo dataSourceInfo) throws DataSourceException;

    /**
     * List the columns of one entity of a data source
     * @param dataSourceInfo
     * @param entityInfo the entity name, and properties (such as SCHEMA) that narrow it
     * @return
     * @throws DataSourceException
     */
    List<EntityColumnInfo> getColumnsForEntity(DataSourceInfo dataSourceInfo, EntityInfo entityInfo)
            throws DataSourceException;
}
