/*
 * Reads a data source's tables and columns from the discovery provider, keyed by the data source's
 * name. getSchema turns each discovered table into an EntityInfo carrying SCHEMA and TYPE
 * properties. getColumnsForEntity picks one discovered table by its name and those properties,
 * then asks the provider for that table's definition by id and converts its columns. Both start
 * from getDiscoveredTables, which turns the provider's ConsolidationException into a
 * DataSourceException, and both need the provider set through its setter first.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.datasource;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.discovery.common.configuration.ColumnProperty;
import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.discovery.common.configuration.TableProperty;
import com.pb.spectrum.edv.dvcore.dvcommon.datasource.DataSourceException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.EntityColumnInfo;
import com.pb.spectrum.metadata.federation.suggestions.common.ConsolidationException;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinitionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data source is a named connection; its schema is read through the discovery provider.
 */
public class DataSourceConfigurationManagerImpl implements DataSourceConfigurationManager {

    /**
     * These are the property keys that getSchema writes and matches reads back, so an EntityInfo
     * taken from getSchema finds the table it came from when passed to getColumnsForEntity.
     */
    private static final String SCHEMA = "SCHEMA";
    private static final String TYPE = "TYPE";

    private DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider;

    public void setDiscoveredEntityDefinitionProvider(DiscoveredEntityDefinitionProvider discoveredEntityDefinitionProvider) {
        this.discoveredEntityDefinitionProvider = discoveredEntityDefinitionProvider;
    }

    /**
     * The discovered tables and views of the data source, with their SCHEMA and TYPE
     * @param dataSourceInfo
     * @return
     * @throws DataSourceException
     */
    @Override
    public List<EntityInfo> getSchema(DataSourceInfo dataSourceInfo) throws DataSourceException {
        List<EntityInfo> entities = new ArrayList<>();
        for (Entity table : getDiscoveredTables(dataSourceInfo)) {
            Map<String, String> entityProperties = new HashMap<>();
            // Every discovered table is assumed to carry TableProperty properties, and any other
            // kind fails with a ClassCastException. The type is stored as its enum constant name,
            // which is the form matches compares against.
            entityProperties.put(SCHEMA, ((TableProperty) table.getProperties()).getSchema());
            entityProperties.put(TYPE, table.getType().name());
            entities.add(new EntityInfo(table.getName(), entityProperties));
        }
        return entities;
    }

    /**
     * The discovered columns of one table (or view) of the data source, found by name, case aside,
     * and narrowed by its SCHEMA and TYPE properties when given
     * @param dataSourceInfo
     * @param entityInfo
     * @return
     * @throws DataSourceException
     */
    @Override
    public List<EntityColumnInfo> getColumnsForEntity(DataSourceInfo dataSourceInfo, EntityInfo entityInfo)
            throws DataSourceException {
        // Names compare case-insensitively and the first table that passes matches wins. With
        // ORDERS tables in schemas A and B, properties {SCHEMA=b} select B's table, while no
        // properties select whichever table the provider lists first. When nothing matches,
        // SDF_CFG_DS_012 is raised with the entity name appended.
        Entity table = getDiscoveredTables(dataSourceInfo).stream()
                .filter(entity -> entity.getName().equalsIgnoreCase(entityInfo.getEntityName())
                        && matches(entity, entityInfo.getEntityProperties()))
                .findFirst()
                .orElseThrow(() -> new DataSourceException(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.name(),
                        String.format(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.getDetail(), dataSourceInfo.getDataSourceName())
                                + ": no entity " + entityInfo.getEntityName()));
        List<Entity> columns;
        try {
            // A second provider call, using the chosen table's id, returns the column definitions.
            // A failure here also raises SDF_CFG_DS_012 and keeps the cause chained.
            columns = discoveredEntityDefinitionProvider.getDiscoveredEntityDefinition(table.getId()).getColumnList();
        } catch (ConsolidationException e) {
            throw new DataSourceException(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.name(),
                    String.format(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.getDetail(), dataSourceInfo.getDataSourceName()), e);
        }
        List<EntityColumnInfo> columnInfos = new ArrayList<>();
        for (Entity column : columns) {
            // Columns are assumed to carry ColumnProperty properties. Each column's name is copied
            // together with its native, runtime and spectrum data types.
            ColumnProperty columnProperty = (ColumnProperty) column.getProperties();
            columnInfos.add(new EntityColumnInfo(column.getName(), columnProperty.getNativeType(),
                    columnProperty.getRuntimeType(), columnProperty.getSpectrumDataType()));
        }
        return columnInfos;
    }

    /*
     * The discovered tables of the data source's connection. The provider fails without a cause
     * for an unknown connection, and with the cause when the connection cannot be read.
     */
    private List<Entity> getDiscoveredTables(DataSourceInfo dataSourceInfo) throws DataSourceException {
        try {
            return discoveredEntityDefinitionProvider.getDiscoveredConnectionTables(dataSourceInfo.getDataSourceName());
        } catch (ConsolidationException e) {
            // A failure without a cause maps to SDF_CFG_DS_001, formatted with the data source
            // name and type; any other failure maps to SDF_CFG_DS_012 with the name only.
            if (e.getCause() == null) {
                throw new DataSourceException(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_001.name(),
                        String.format(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_001.getDetail(),
                                dataSourceInfo.getDataSourceName(), dataSourceInfo.getDataSourceType()), e);
            }
            throw new DataSourceException(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.name(),
                    String.format(DVSpectrumErrorCodes.DataSource.SDF_CFG_DS_012.getDetail(), dataSourceInfo.getDataSourceName()), e);
        }
    }

    /**
     * A null property map matches every table. Otherwise only the SCHEMA and TYPE keys are
     * checked, with keys and values both compared case-insensitively, and any other key is
     * ignored. For example, {schema=dbo, owner=x} matches a table in schema DBO of any type, and
     * an empty map matches every table. A null value under either key fails with a
     * NullPointerException.
     */
    private static boolean matches(Entity table, Map<String, String> entityProperties) {
        if (entityProperties == null) {
            return true;
        }
        for (Map.Entry<String, String> property : entityProperties.entrySet()) {
            if (SCHEMA.equalsIgnoreCase(property.getKey())
                    && !property.getValue().equalsIgnoreCase(((TableProperty) table.getProperties()).getSchema())) {
                return false;
            }
            if (TYPE.equalsIgnoreCase(property.getKey()) && !property.getValue().equalsIgnoreCase(table.getType().name())) {
                return false;
            }
        }
        return true;
    }
}
