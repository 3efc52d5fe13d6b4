/*
 * Builds and persists base views for the tables that a model mapping's select transform reads.
 * createBaseViews walks the select columns, the join criteria and the where criteria, recursing
 * through renamed, transformed, aggregate, negated and join criteria down to simple columns. Each
 * simple column with a table id becomes part of a base view built from the discovered entity
 * definition and named from a prefix plus the source connection. When standard base views are
 * requested, a column without a table id instead pulls an existing view from the configuration
 * provider. Generated names are written back onto columns, from tables and join table infos
 * through baseViewMap, which each createBaseViews call clears first. createDependentBaseViews runs
 * that walk and stores the base views as system-generated physical models;
 * deleteDependentBaseViews removes them by the names recorded on the from tables.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.config;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.api.metadata.model.EntityItemColumnMetadata;
import com.pb.spectrum.api.metadata.model.EntityItemMetadata;
import com.pb.spectrum.discovery.common.configuration.ColumnProperty;
import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.discovery.common.configuration.TableProperty;
import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.entity.EntityMetadataContainer;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewColumnInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.BaseViewTableInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.TransformationMetadata;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.MetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.NullMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.RenamedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.SimpleMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column.TransformedMetaViewColumn;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.AggregateComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.BasicComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.ComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.NotComparisonCriteria;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseView;
import com.pb.spectrum.edv.dvcore.dvcommon.view.baseview.BaseViewMetadata;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.DVSpectrumErrorCodes;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.api.DataVirtualizationConfigurationProvider;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.converter.BaseViewPhysicalModelConverter;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping.ModelMappingConfigurationManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical.persistence.PhysicalModelPersistenceManagerImpl;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;
import com.pb.spectrum.metadata.integration.api.model.info.PhysicalModelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates Base View for each mapped Logical Entity in Model Map Join Table
 */
public class ModelMappingBaseViewGenerator {
	
	/**
	 * Used to look up an existing view by name when a column has no table id and standard base
	 * views are requested.
	 */
	private DataVirtualizationConfigurationProvider configurationProvider;

	/**
	 * Supplies discovered entity definitions, looked up by table id.
	 */
	private ModelMappingConfigurationManager configManager;

	/**
	 * Stores generated base views as physical models and deletes them again.
	 */
	private PhysicalModelPersistenceManagerImpl physicalModelPersistenceManager;

	/**
	 * Maps a discovered table id to the name of its generated base view during one createBaseViews
	 * run, so join table infos can be filled in after their operands are walked.
	 */
	private final Map<String, String> baseViewMap = new HashMap<>();

	/**
	 * The collaborators are injected through these setters and must be set before the methods that
	 * use them are called.
	 */
	public void setConfigurationProvider(DataVirtualizationConfigurationProvider configurationProvider) {
		this.configurationProvider = configurationProvider;
	}

	public void setConfigManager(ModelMappingConfigurationManager configManager) {
		this.configManager = configManager;
	}

	public void setPhysicalModelPersistenceManager(PhysicalModelPersistenceManagerImpl physicalModelPersistenceManager) {
		this.physicalModelPersistenceManager = physicalModelPersistenceManager;
	}

	/**
	 * creates BaseViews for model join table
	 * 
	 * @param viewMap
	 *            Map of views
	 * @param metadata
	 *            TransformationMetadata for mapped entity
	 * @param dataSources
	 *            Map of data source info
	 * @param addStandardBaseViews
	 *            add basic base view
	 * @param baseViewPrefix
	 *            prefix of generated base view names
	 * @throws ModelConfigurationException
	 */
	
	public synchronized void createBaseViews(Map<String, View> viewMap, TransformationMetadata metadata,
			Map<String, DataSourceInfo> dataSources, boolean addStandardBaseViews, String baseViewPrefix) throws ModelConfigurationException {
		// Clearing stops table ids from an earlier metadata from resolving in this one; the method
		// is synchronized because this map is shared instance state.
		baseViewMap.clear();
		List<MetaViewColumn> metaViewColumns = metadata.getSelect();
		List<BaseViewTableInfo> from = metadata.getFrom();
		JoinBasic joinInfo = metadata.getJoin();
		ComparisonCriteria criteria = metadata.getWhere();

		// Select columns are walked first and receive the from list, so a discovered table here
		// also sets the base view name on the matching from entries.
		for (MetaViewColumn metaViewColumn : metaViewColumns) {
			getBaseViewsFromSelect(viewMap, dataSources, metaViewColumn, from, addStandardBaseViews, baseViewPrefix);
		}
		
		if (joinInfo != null) {
			// Each join criterion's operands are walked before its right table info is filled,
			// because that walk is what puts the table ids into baseViewMap.
			for(JoinComparisonCriteria joinCriteria : joinInfo.getJoinComparisonCriteria()){
				for (ComparisonCriteria criterias : joinCriteria.getComparisonCriteriaList()) {
					getBaseViewsFromOperands(viewMap, criterias, dataSources, addStandardBaseViews, baseViewPrefix);
				}
				// If the right table's id was never met in a simple column, the map lookup returns
				// null and that null becomes the base view name.
				if (joinCriteria.getRightTableInfo() != null && !StringUtils.isEmpty(joinCriteria.getRightTableInfo().getTableId())) {
					joinCriteria.getRightTableInfo().setBaseViewName(baseViewMap.get(joinCriteria.getRightTableInfo().getTableId()));
				}
			}
			
			// The left table is filled only after every join criterion, so a table id met in the
			// select list or in any join condition resolves.
			if (joinInfo.getLeftTableInfo() != null && !StringUtils.isEmpty(joinInfo.getLeftTableInfo().getTableId())) {
				joinInfo.getLeftTableInfo().setBaseViewName(baseViewMap.get(joinInfo.getLeftTableInfo().getTableId()));
			}
		}
		
		// Where-clause operands pass a null from list, so only the columns themselves get the base
		// view name, not the from entries.
		if (criteria != null) {
			getBaseViewsFromOperands(viewMap, criteria, dataSources, addStandardBaseViews, baseViewPrefix);
		}
	}

	/**
	 * Descends a criteria tree to its column operands: basic criteria yield their primary and
	 * secondary operands, while aggregate, negated and join criteria only recurse into their
	 * children. Criteria of any other type add nothing.
	 */
	private void getBaseViewsFromOperands(Map<String, View> viewMap, ComparisonCriteria criteria, Map<String, DataSourceInfo> dataSources, boolean addStandardBaseViews, String baseViewPrefix) throws ModelConfigurationException {
		if (criteria instanceof BasicComparisonCriteria) {
			BasicComparisonCriteria basicComparison = (BasicComparisonCriteria) criteria;
			MetaViewColumn primaryOperand = ((BasicComparisonCriteria) criteria).getPrimaryOperand();
			// A null from list means condition operands never rename from entries.
			getBaseViewsFromSelect(viewMap, dataSources, primaryOperand, null, addStandardBaseViews, baseViewPrefix);
			for (MetaViewColumn metaViewColumn : basicComparison.getSecondaryOperands()) 
			{
				getBaseViewsFromSelect(viewMap, dataSources, metaViewColumn, null, addStandardBaseViews, baseViewPrefix);
			}
		} else if (criteria instanceof AggregateComparisonCriteria) {
			AggregateComparisonCriteria aggregateCriteria = (AggregateComparisonCriteria) criteria;
			for(ComparisonCriteria comparisonCriteria : aggregateCriteria.getComparisonCriteriaList()){
				getBaseViewsFromOperands(viewMap, comparisonCriteria, dataSources, addStandardBaseViews, baseViewPrefix);
			}
		} else if (criteria instanceof NotComparisonCriteria) {
			NotComparisonCriteria notCriteria = (NotComparisonCriteria) criteria;
			getBaseViewsFromOperands(viewMap, notCriteria.getComparisonCriteria(), dataSources, addStandardBaseViews, baseViewPrefix);
		} else if (criteria instanceof JoinBasic) {
			JoinBasic join = (JoinBasic) criteria;
			for(JoinComparisonCriteria joinCriteria : join.getJoinComparisonCriteria()){
				for (ComparisonCriteria comparisonCriteria : joinCriteria.getComparisonCriteriaList()) {
					getBaseViewsFromOperands(viewMap, comparisonCriteria, dataSources, addStandardBaseViews, baseViewPrefix);
				}
			}
		} else if (criteria instanceof JoinComparisonCriteria) {
			JoinComparisonCriteria joinCriteria = (JoinComparisonCriteria) criteria;
			for (ComparisonCriteria comparisonCriteria : joinCriteria.getComparisonCriteriaList()) {
				getBaseViewsFromOperands(viewMap, comparisonCriteria, dataSources, addStandardBaseViews, baseViewPrefix);
			}
		}
	}

	/**
	 * Creates dependent Base Views for all the logical entity from same source
	 * 
	 * @param viewMap
	 *            Map of views
	 * @param dataSources
	 *            Map of data source info
	 * @param mappingTable
	 *            entity Table
	 * @param mappingName
	 *            Name of join table
	 * @param mappedModelName
	 *            Name of mapped model
	 * @throws ModelConfigurationException
	 */
	public <T>void createDependentBaseViews(Map<String, View> viewMap, Map<String, DataSourceInfo> dataSources,
			T mappingTable, String mappingName, String mappedModelName) throws ModelConfigurationException {
		// Only entity tables and join tables supply a select transform; for any other type
		// metadata stays null.
		TransformationMetadata metadata = null;
		if (mappingTable instanceof MappingEntityTable) {
			metadata = ((MappingEntityTable) mappingTable).getSelectTransform();
		} else if (mappingTable instanceof MappingJoinTable) {
			metadata = ((MappingJoinTable) mappingTable).getSelectTransform();
		}
		try {
			// Example: model Sales and mapping CustomerMap give prefix Sales_CustomerMap, so a
			// table from connection Oracle1 lands in base view Sales_CustomerMap_Oracle1.
			String baseViewPrefix = mappedModelName + "_"+ mappingName;
			// Standard base views are off here, so columns without a table id add nothing to
			// viewMap.
			createBaseViews(viewMap, metadata, dataSources, false, baseViewPrefix);
			// Persists every BaseView found in viewMap, including any the caller placed there
			// before this call.
			persistBaseViews(viewMap);
		} catch (ModelConfigurationException e) {
			throw new ModelConfigurationException(
					DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
					DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
		}
	}

	/**
	 * Resolves the base view already named on the column through the configuration provider and
	 * registers it with its data source. An entry already in viewMap under the same name is kept,
	 * and the data source is added only when its unique id is new. The returned map is the
	 * dataSources argument itself.
	 */
	private Map<String, DataSourceInfo> getBaseView(Map<String, View> viewMap, Map<String, DataSourceInfo> dataSources,
			SimpleMetaViewColumn simpleColumn) throws ModelConfigurationException {
		BaseViewColumnInfo columnInfo = simpleColumn.getSourceColumnInfo();
		String baseViewName = columnInfo.getBaseViewName();
		View sourceView;
		try {
			sourceView = configurationProvider.getView(new PhysicalModelInfo(baseViewName));
		} catch (DataFederationConfigException e) {
			throw new ModelConfigurationException(
					DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
					DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
		}
		// The fetched view is read as a BaseView to obtain the data source it reads from.
		DataSourceInfo dataSourceInfo = ((BaseView) sourceView).getSourceInfo();
		viewMap.putIfAbsent(sourceView.getName(), sourceView);
		if (!dataSources.containsKey(dataSourceInfo.getUniqueID())) {
			dataSources.put(dataSourceInfo.getUniqueID(), dataSourceInfo);
		}
		return dataSources;
	}

	/**
	 * Dispatches one column: a renamed column is unwrapped to its inner simple or transformed
	 * column, and a bare simple column is handled directly. Null columns and any other shapes
	 * contribute no base view.
	 */
	private void getBaseViewsFromSelect(Map<String, View> viewMap, Map<String, DataSourceInfo> dataSources,
			MetaViewColumn metaViewColumn, List<BaseViewTableInfo> from, boolean addStandardBaseViews, String baseViewPrefix)
			throws ModelConfigurationException {
		if (metaViewColumn instanceof RenamedMetaViewColumn) {
			RenamedMetaViewColumn renamedColumn = (RenamedMetaViewColumn) metaViewColumn;
			MetaViewColumn columnType = renamedColumn.getMetaviewColumn();
			if (!(columnType instanceof NullMetaViewColumn) && columnType instanceof SimpleMetaViewColumn) {
				SimpleMetaViewColumn simpleColumn = (SimpleMetaViewColumn) renamedColumn.getMetaviewColumn();
				getBaseViewsFromSimpleColumn(viewMap, dataSources, simpleColumn, from, addStandardBaseViews, baseViewPrefix);
			} else if (!(columnType instanceof NullMetaViewColumn)
					&& columnType instanceof TransformedMetaViewColumn) {
				TransformedMetaViewColumn transformedColumn = (TransformedMetaViewColumn) renamedColumn
						.getMetaviewColumn();
				getBaseViewsFromTransformedColumn(viewMap, dataSources, transformedColumn, from, addStandardBaseViews, baseViewPrefix);
			}
		} else if (metaViewColumn instanceof SimpleMetaViewColumn) {
			SimpleMetaViewColumn simpleColumn = (SimpleMetaViewColumn) metaViewColumn;
			getBaseViewsFromSimpleColumn(viewMap, dataSources, simpleColumn, from, addStandardBaseViews, baseViewPrefix);
		}
	}

	/**
	 * Walks a transformation's operands, recursing through nested transformations so that simple
	 * columns at any depth are reached; operands of other types are skipped.
	 */
	private void getBaseViewsFromTransformedColumn(Map<String, View> viewMap, Map<String, DataSourceInfo> dataSources,
			TransformedMetaViewColumn transformedColumn, List<BaseViewTableInfo> from, boolean addStandardBaseViews, String baseViewPrefix) throws ModelConfigurationException {
		for (Map.Entry<String, MetaViewColumn> entry : transformedColumn.getOperands().entrySet()) {
			if (entry.getValue() instanceof SimpleMetaViewColumn) {
				SimpleMetaViewColumn simpleColumn = (SimpleMetaViewColumn) entry.getValue();
				getBaseViewsFromSimpleColumn(viewMap, dataSources, simpleColumn, from, addStandardBaseViews, baseViewPrefix);
			} else if (entry.getValue() instanceof TransformedMetaViewColumn) {
				getBaseViewsFromTransformedColumn(viewMap, dataSources, (TransformedMetaViewColumn) entry.getValue(),
						from, addStandardBaseViews, baseViewPrefix);
			}
		}
	}

	/**
	 * A non-empty table id marks a discovered table, which always goes to a generated base view;
	 * without one, an existing view is looked up only when standard base views were requested, and
	 * otherwise the column is left alone.
	 */
	private void getBaseViewsFromSimpleColumn(Map<String, View> viewMap, Map<String, DataSourceInfo> dataSources,
			SimpleMetaViewColumn simpleColumn, List<BaseViewTableInfo> from, boolean addStandardBaseViews, String baseViewPrefix)
			throws ModelConfigurationException {
		String tableId = simpleColumn.getSourceColumnInfo().getTableId();
		if (!StringUtils.isEmpty(tableId)) {
			getBaseViewFromDiscovery(viewMap, dataSources, tableId, simpleColumn, from, baseViewPrefix);
		} else if (addStandardBaseViews) {
			getBaseView(viewMap, dataSources, simpleColumn);
		}
	}

	/**
	 * Builds entity metadata for the discovered table and adds it to the base view for its source
	 * connection, creating that view on first use. All tables from one connection under the same
	 * prefix therefore share a single base view, each stored under its table name in the view's
	 * table metadata.
	 */
	private Map<String, DataSourceInfo> getBaseViewFromDiscovery(Map<String, View> viewMap,
			Map<String, DataSourceInfo> dataSources, String tableId, SimpleMetaViewColumn simpleColumn,
			List<BaseViewTableInfo> from, String baseViewPrefix) throws ModelConfigurationException {
		EntityMetadataContainer metaDataContainer = new EntityMetadataContainer();
		DiscoveredEntityDefinition entityDefinition;
		try {
			// A lookup failure is rewrapped under the entity fetch failure code, keeping the
			// original as the cause.
			entityDefinition = configManager.getDiscoveredEntityDefinition(tableId);
		} catch (ModelConfigurationException e) {
			throw new ModelConfigurationException(
					DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.name(),
					DVSpectrumErrorCodes.ModelMappingErrorCodes.SDF_CFG_MM_ENTITY_FETCH_FAILURE.getDetail(), e);
		}
		// A definition without a table entity yields no base view, and this method leaves the
		// column's base view name unchanged.
		if (entityDefinition.getTableEntity() != null) {
			String tableName = entityDefinition.getTableEntity().getName();
			TableProperty tableProperty = (TableProperty) entityDefinition.getTableEntity().getProperties();
			String nameInSource = entityDefinition.getTableEntity().getNameInSource();
			List<EntityItemColumnMetadata> entityColumns = new ArrayList<EntityItemColumnMetadata>();
			EntityItemMetadata entityMetadata = new EntityItemMetadata();
			DataSourceInfo dataSourceInfo = null;
			List<Entity> columnEntities = entityDefinition.getColumnList();
			// Each column entity is copied into column metadata with its names, runtime, native
			// and Spectrum types, precision, radix and scale.
			for (Entity columnEntity : columnEntities) {
				ColumnProperty columnproperty = (ColumnProperty) columnEntity.getProperties();
				EntityItemColumnMetadata itemColumnMetadata = new EntityItemColumnMetadata();
				itemColumnMetadata.setColumnName(columnEntity.getName());
				itemColumnMetadata.setNameInSource(columnEntity.getNameInSource());
				itemColumnMetadata.setRuntimeType(columnproperty.getRuntimeType());
				itemColumnMetadata.setNativeType(columnproperty.getNativeType());
				itemColumnMetadata.setPrecision(columnproperty.getPrecision());
				itemColumnMetadata.setRadix(columnproperty.getRadix());
				itemColumnMetadata.setScale(columnproperty.getScale());
				itemColumnMetadata.setSpectrumType(columnproperty.getSpectrumDataType());
				// The data source is rebuilt for every column and only the last one is kept, so
				// the view takes its connection from the final column.
				dataSourceInfo = new DataSourceInfo(columnproperty.getDataSourceConnectionName(),
						columnproperty.getDataSourceConnectionType());
				entityColumns.add(itemColumnMetadata);
			}
			entityMetadata.setEntityColumns(entityColumns);
			entityMetadata.setName(tableName);
			entityMetadata.setNameInSource(nameInSource);
			entityMetadata.setSupportsUpdate(Boolean.TRUE);
			// Translator properties are copied into the entity metadata only when the map is
			// present.
			if (tableProperty.getEntityTranslatorPropertiesMap() != null) {
				tableProperty.getEntityTranslatorPropertiesMap().forEach(entityMetadata::addTableProperty);
			}

			metaDataContainer.setEntityProperties(tableProperty.getEntitySchemaPropertiesMap());
			metaDataContainer.setEntityItemMetadata(entityMetadata);

			BaseView baseView;
			// The connection name comes from the table property, and the resulting name is the key
			// used in viewMap.
			String generatedBaseViewName = baseViewPrefix + "_" + tableProperty.getSourceConnectionName();
			// The first table for this view name creates a new BaseView holding only that table,
			// and its data source is registered under its unique id.
			if (viewMap.get(generatedBaseViewName) == null) {
				Map<String, EntityMetadataContainer> tableMap = new HashMap<>();
				BaseViewMetadata bvm = new BaseViewMetadata();
				tableMap.put(tableName, metaDataContainer);
				bvm.setTableMetadata(tableMap);
				dataSources.put(dataSourceInfo.getUniqueID(), dataSourceInfo);
				baseView = new BaseView(generatedBaseViewName, bvm, dataSourceInfo);
				viewMap.put(generatedBaseViewName, baseView);
			} else {
				// Later tables are added to the existing view's table map; a table name already
				// present keeps the metadata it got first.
				baseView = (BaseView) viewMap.get(generatedBaseViewName);
				BaseViewMetadata bvm = baseView.getMetaData();
				Map<String, EntityMetadataContainer> tableMap = bvm.getTableMetadata();
				if (!tableMap.containsKey(tableName)) {
					tableMap.put(tableName, metaDataContainer);
				}
			}
			// Records the table id against the view's name so that join table infos can be
			// resolved once their operands have been walked.
			if (!baseViewMap.containsKey(tableId) || !baseViewMap.get(tableId).equals(generatedBaseViewName)) {
				baseViewMap.put(tableId, baseView.getName());
			}

			// The column points at the generated view whether that view was just created or
			// reused.
			simpleColumn.getSourceColumnInfo().setBaseViewName(generatedBaseViewName);

			// Select columns pass the from list, and every from entry with the same table id gets
			// the view name; criteria operands pass null and only the column is updated.
			if (from != null) {
				for (BaseViewTableInfo tableMetadata : from) {
					if (!StringUtils.isEmpty(tableMetadata.getTableId())) {
						if (tableMetadata.getTableId().equals(tableId)) {
							tableMetadata.setBaseViewName(generatedBaseViewName);
						}
					}
				}
			} else {
				simpleColumn.getSourceColumnInfo().setBaseViewName(baseView.getName());
			}
		}

		return dataSources;
	}

	/**
	 * Converts each BaseView in the map to a physical model, flags it as system generated and
	 * stores it; other view types are skipped.
	 */
	private void persistBaseViews(Map<String, View> viewMap) {
		for (View view : viewMap.values()) {
			if (view instanceof BaseView) {
				PhysicalModel physicalModel = BaseViewPhysicalModelConverter.convertToPhysicalModel((BaseView) view);
				physicalModel.setModelAsSystemGenerated();
				physicalModelPersistenceManager.createPhysicalModel(physicalModel);
			}
		}
	}
	
	/**
	 * Deletes all the dependent base views related to entity and join tables
	 * @param modelMapping
	 * 		 Model mapping
	 */
	public void deleteDependentBaseViews(ModelMappingSimple modelMapping) {
		// Only from entries with a non-empty table id are considered, since those are the
		// discovered tables that got generated base views. The existence check avoids a second
		// delete when several tables share one base view.
		for (MappingEntityTable entityTable : modelMapping.getEntityTables()) {
			for (BaseViewTableInfo tableInfo : entityTable.getSelectTransform().getFrom()) {
				if (tableInfo.getTableId() != null && !StringUtils.isEmpty(tableInfo.getTableId())) {
					if (physicalModelPersistenceManager.getPhysicalModel(tableInfo.getBaseViewName()) != null) {
						physicalModelPersistenceManager.deletePhysicalModel(tableInfo.getBaseViewName());
					}
				}
			}
		}
		// Join tables are cleaned up the same way as entity tables, through the from list of their
		// select transform.
		for (MappingJoinTable mappingJoinTable : modelMapping.getJoinTables()) {
			for (BaseViewTableInfo tableInfo : mappingJoinTable.getSelectTransform().getFrom()) {
				if (tableInfo.getTableId() != null && !StringUtils.isEmpty(tableInfo.getTableId())) {
					if (physicalModelPersistenceManager.getPhysicalModel(tableInfo.getBaseViewName()) != null) {
						physicalModelPersistenceManager.deletePhysicalModel(tableInfo.getBaseViewName());
					}
				}
			}
		}
	}
}
