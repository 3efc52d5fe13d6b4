package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping;

import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.discovery.common.configuration.Entity;
import com.pb.spectrum.edv.dvcore.dvcommon.ModelConfigurationException;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.VirtualDataStoreResults;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingEntityTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.MappingJoinTable;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingSimple;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMappingUnion;
import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.comparison.JoinBasic;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.ModelMappingInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.ModelMappingUnionInfo;
import com.pb.spectrum.metadata.federation.suggestions.common.DiscoveredEntityDefinition;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionEntity;
import com.pb.spectrum.metadata.federation.suggestions.common.SuggestionEntityInfo;

import java.util.List;

/**
 * Configuration operations for model mappings and mapping unions that belong to a logical model.
 * Most failures are reported as ModelConfigurationException.
 */
public interface ModelMappingConfigurationManager {
	
	/**
	 * createModelMapping(ModelMappingSimple modelMapping) creates a Model Mapping
	 * 
	 */
	void createModelMapping(ModelMappingSimple modelMapping) throws ModelConfigurationException;
	
	/**
	 * getModelMapping(String logicalModelName, String mappingName) retrieves a Model Mapping named mappingName
	 */
	ModelMappingSimple getModelMapping(String logicalModelName, String mappingName) throws ModelConfigurationException;
	
	/**
	 * updateModelMapping(ModelMappingSimple modelMapping) updates the Model Mapping 
	 *
	 */
	void updateModelMapping(ModelMappingSimple modelMapping) throws ModelConfigurationException;
	
	/**
	 * deleteModelMapping(String logicalModelName, String mappingName) deletes the Model Mapping named mappingName from a 
	 * Logical Model named logicalModelName
	 */
	void deleteModelMapping(String logicalModelName, String mappingName) throws ModelConfigurationException;
	
	/**
	 * listModelMappingNames()  Returns all Model Mapping names
	 */
	List<String> listModelMappingNames();
	
	/**
	 * Creates a controlled entity for the given mapping
	 */
	void createControlledEntity(ModelMapping modelMapping);


	/**
	 * The return type is void, so a failed check can only show up as a thrown
	 * ModelConfigurationException.
	 */
	void checkPermissions(String docType, ProductSecurityPermission permission) throws ModelConfigurationException;
	
	/**
	 * setPrimaryMappingForLogicalModel(String logicalModelName, String mappingName) marks the given mapping as primary
	 */
	void setPrimaryMappingForLogicalModel(String logicalModelName, String mappingName);
	
	
	/**
	 * getPrimaryMappingForLogicalModel(String logicalModelName) retrieves the primary mapping for the logical model 
	 */
	ModelMapping getPrimaryMappingForLogicalModel(String logicalModelName);
	
	/**
	 * createModelMappingUnion(ModelMappingUnionInfo modelMappingUnion) creates a Model Mapping with multiple mappings
	 * 
	 */
	void createModelMappingUnion(ModelMappingUnionInfo modelMappingUnion) throws ModelConfigurationException;

	/**
	 * getModelMappingUnion(String logicalModelName, String unionName) retrieves a Model Mapping Union named unionName
	 */
	ModelMappingUnion getModelMappingUnion(String logicalModelName, String unionName) throws ModelConfigurationException;
	
	/**
	 * deleteModelMappingUnion(String logicalModelName, String unionName) deletes the Model Mapping Union named unionName
	 */
	void deleteModelMappingUnion(String logicalModelName, String unionName) throws ModelConfigurationException;
	
	/**
	 * updateModelMappingUnion(ModelMappingUnionInfo modelMapping) updates the Model Mapping Union 
	 *
	 */
	void updateModelMappingUnion(ModelMappingUnionInfo modelMapping) throws ModelConfigurationException;
	
	/**
	 * findDependentResourcesForMapping(String logicalModelName, String modelName) finds resources dependent on input model mapping
	 */
	List<DependentResourceInfo> findDependentResourcesForMapping(String logicalModelName, String modelName) throws ModelConfigurationException;
	
	/**
	 * findDependentResourcesForUnion(String logicalModelName, String unionName) finds resources dependent on input model mapping union
	 */
	List<DependentResourceInfo> findDependentResourcesForUnion(String logicalModelName, String unionName) throws ModelConfigurationException;

	/**
	 * No checked exception is declared. A failed lookup cannot surface as
	 * ModelConfigurationException here, unlike getModelMapping.
	 */
	List<ModelMappingInfo> listModelMappingsForLogicalModel(String logicalModelName);
	
	/**
	 * The source is passed as an info object, not by name. newMappingName is the name of the copy.
	 */
	void copyModelMapping(ModelMappingInfo modelMapping, String newMappingName) throws ModelConfigurationException;
	
	List<SuggestionEntity> getSuggestionsForModel(SuggestionEntityInfo suggestionEntityInfo) throws ModelConfigurationException;

	DiscoveredEntityDefinition getDiscoveredEntityDefinition(String entityId) throws ModelConfigurationException;
	
	/**
	 * Looks up tables by connection id. findDiscoveredTablesForConnection takes a connection name
	 * and a search query instead.
	 */
	List<Entity> getDiscoveredTablesForConnection(String connectionId)  throws ModelConfigurationException;

	/**
	 * Previews a single entity table definition. previewMappingJoinTable does the same for a join
	 * table.
	 */
	VirtualDataStoreResults previewMappingEntityTable(MappingEntityTable mappingEntityTable)	 throws ModelConfigurationException;
	
	VirtualDataStoreResults previewMappingJoinTable(MappingJoinTable joinTable)	throws ModelConfigurationException;
	
	List<Entity> findDiscoveredTablesForConnection(String connectionName, String searchQuery) throws ModelConfigurationException;

	/**
	 * Takes the ids of several entities and returns join suggestions between them.
	 */
	List<JoinBasic> getJoinSuggestion(List<String> entityIds) throws ModelConfigurationException;
}
