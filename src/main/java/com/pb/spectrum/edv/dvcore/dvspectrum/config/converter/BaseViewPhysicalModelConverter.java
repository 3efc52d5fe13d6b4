/*
 * Copies a base view's name, data source name and type, per-table metadata and per-column metadata
 * into a physical model, and rebuilds a base view from a physical model the same way.
 * convertToPhysicalModel walks the view's table map and hands each entry to convertToEntity.
 * convertToBaseView walks the model's entity list and hands each entity to convertToTableMetadata,
 * keying the rebuilt map by entity name. Both directions pass every property map through copy, so
 * each result owns its own maps.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.converter;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewMetadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a base view to the physical model it is persisted as, and back
 */
public class BaseViewPhysicalModelConverter {

    /**
     * All conversions are static, and this private constructor keeps the class from being
     * instantiated outside itself.
     */
    private BaseViewPhysicalModelConverter() {
    }

    /**
     * @param baseView a base view
     * @return the physical model holding its name, data source, tables and columns
     */
    public static PhysicalModel convertToPhysicalModel(BaseView baseView) {
        PhysicalModel physicalModel = new PhysicalModel();
        physicalModel.setName(baseView.getName());
        // The base view must carry source info, because the data source name and type are both
        // read from it; a null source info fails here with a NullPointerException.
        physicalModel.setDataSourceName(baseView.getSourceInfo().getDataSourceName());
        physicalModel.setDataSourceType(baseView.getSourceInfo().getDataSourceType());
        List<PhysicalModelEntity> entities = new ArrayList<>();
        // Entities are listed in the table map's iteration order, and convertToBaseView restores
        // that order by inserting them into a LinkedHashMap.
        for (Map.Entry<String, EntityMetadataContainer> table : baseView.getMetaData().getTableMetadata().entrySet()) {
            // The map key becomes the entity name, not the item metadata's own name.
            // convertToTableMetadata writes that name back into the item metadata, so after a
            // round trip the key and the name agree.
            entities.add(convertToEntity(table.getKey(), table.getValue()));
        }
        physicalModel.setEntities(entities);
        return physicalModel;
    }

    /**
     * @param physicalModel a physical model
     * @return the base view it holds
     */
    public static BaseView convertToBaseView(PhysicalModel physicalModel) {
        // Insertion order follows the entity list. Two entities with the same name collapse into
        // one entry that holds the later entity, so entities A, B, A yield tables A (the second A)
        // and B, in that order.
        Map<String, EntityMetadataContainer> tableMetadata = new LinkedHashMap<>();
        for (PhysicalModelEntity entity : physicalModel.getEntities()) {
            tableMetadata.put(entity.getName(), convertToTableMetadata(entity));
        }
        BaseViewMetadata metaData = new BaseViewMetadata();
        metaData.setTableMetadata(tableMetadata);
        // Only the data source name and type are carried across, so the rebuilt source info holds
        // just those two values.
        DataSourceInfo sourceInfo = new DataSourceInfo(physicalModel.getDataSourceName(), physicalModel.getDataSourceType());
        return new BaseView(physicalModel.getName(), metaData, sourceInfo);
    }

    private static PhysicalModelEntity convertToEntity(String tableName, EntityMetadataContainer tableMetadata) {
        EntityItemMetadata itemMetadata = tableMetadata.getEntityItemMetadata();
        PhysicalModelEntity entity = new PhysicalModelEntity();
        entity.setName(tableName);
        entity.setNameInSource(itemMetadata.getNameInSource());
        entity.setSupportsUpdate(itemMetadata.getSupportsUpdate());
        entity.setEntitySchemaProperties(copy(tableMetadata.getEntityProperties()));
        entity.setTableProperties(copy(itemMetadata.getTableProperties()));
        List<PhysicalModelEntityColumn> columns = new ArrayList<>();
        // Column order is kept. The item metadata must hold a non-null column list, because the
        // list is iterated directly.
        for (EntityItemColumnMetadata columnMetadata : itemMetadata.getEntityColumns()) {
            PhysicalModelEntityColumn column = new PhysicalModelEntityColumn();
            column.setName(columnMetadata.getName());
            column.setNameInSource(columnMetadata.getNameInSource());
            column.setNativeType(columnMetadata.getNativeType());
            column.setRuntimeType(columnMetadata.getRuntimeType());
            column.setSpectrumType(columnMetadata.getSpectrumType());
            column.setPrecision(columnMetadata.getPrecision());
            column.setRadix(columnMetadata.getRadix());
            column.setScale(columnMetadata.getScale());
            columns.add(column);
        }
        entity.setColumns(columns);
        return entity;
    }

    /**
     * Reverses convertToEntity: each field that method wrote is read back into a fresh item
     * metadata and container. The entity schema properties go back to the container and the table
     * properties go back to the item metadata.
     */
    private static EntityMetadataContainer convertToTableMetadata(PhysicalModelEntity entity) {
        EntityItemMetadata itemMetadata = new EntityItemMetadata();
        itemMetadata.setName(entity.getName());
        itemMetadata.setNameInSource(entity.getNameInSource());
        itemMetadata.setSupportsUpdate(entity.getSupportsUpdate());
        itemMetadata.setTableProperties(copy(entity.getTableProperties()));
        List<EntityItemColumnMetadata> columns = new ArrayList<>();
        for (PhysicalModelEntityColumn column : entity.getColumns()) {
            EntityItemColumnMetadata columnMetadata = new EntityItemColumnMetadata();
            columnMetadata.setColumnName(column.getName());
            columnMetadata.setNameInSource(column.getNameInSource());
            columnMetadata.setNativeType(column.getNativeType());
            columnMetadata.setRuntimeType(column.getRuntimeType());
            columnMetadata.setSpectrumType(column.getSpectrumType());
            columnMetadata.setPrecision(column.getPrecision());
            columnMetadata.setRadix(column.getRadix());
            columnMetadata.setScale(column.getScale());
            columns.add(columnMetadata);
        }
        itemMetadata.setEntityColumns(columns);
        EntityMetadataContainer tableMetadata = new EntityMetadataContainer();
        tableMetadata.setEntityProperties(copy(entity.getEntitySchemaProperties()));
        tableMetadata.setEntityItemMetadata(itemMetadata);
        return tableMetadata;
    }

    // Models are stored by reference, so a converted model shares no map with its source
    private static Map<String, String> copy(Map<String, String> properties) {
        // A null map stays null rather than becoming empty, and a non-null map keeps its entry
        // order. Keys and values are immutable strings, so copying the map alone separates the two
        // models.
        return properties == null ? null : new LinkedHashMap<>(properties);
    }
}
