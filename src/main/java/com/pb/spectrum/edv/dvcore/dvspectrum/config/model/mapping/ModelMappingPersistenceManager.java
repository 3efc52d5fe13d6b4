package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.mapping;

import com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.ModelMapping;
import com.pb.spectrum.metadata.integration.api.model.ModelType;

import java.util.List;

/**
 * Persistence for model mappings. The generic methods work on any ModelMapping subtype, and the
 * Class argument picks the subtype to load or delete, so callers get T without a cast. No method
 * declares a checked exception, so failures reach callers as unchecked exceptions.
 */
public interface ModelMappingPersistenceManager {
	/**
	 * createModelMapping(T modelMapping) creates a Model Mapping
	 */
	<T extends ModelMapping> void createModelMapping(T modelMapping);

	/**
	 * getModelMapping(String logicalModelName, String modelName, Class<T> mappingClass) retrieves a Model Mapping named modelName
	 */
	<T extends ModelMapping> T getModelMapping(String logicalModelName, String modelName, Class<T> mappingClass);

	/**
	 * updateModelMapping(T modelMapping) updates a Model Mapping
	 */
	<T extends ModelMapping> void updateModelMapping(T modelMapping);

	/**
	 * deleteModelMapping(String logicalModelName, String modelName, Class<T> mappingClass) deletes the Model Mapping named modelName
	 */
	<T extends ModelMapping> void deleteModelMapping(String logicalModelName, String modelName, Class<T> mappingClass);

	/**
	 * listModelMappingNames()  Returns all Model Mapping names
	 */
	List<String> listModelMappingNames();
	
	/**
	 * listModelMappingNamesForLogicalModel(String logicalModelName) returns all mapping names for a input logical model
	 */
	List<String> listModelMappingNamesForLogicalModel(String logicalModelName);
	
	/**
	 * getPrimaryMappingForLogicalModel(String logicalModelName) retrieves the mapping marked as primary mapping for input logical model
	 */
	ModelMapping getPrimaryMappingForLogicalModel(String logicalModelName);
	
	/**
	 * listModelMappingUnionNamesForLogicalModel(String logicalModelName) returns all mapping union names for a input logical model
	 */
	List<String> listModelMappingUnionNamesForLogicalModel(String logicalModelName);
	
	/**
	 * Finds all unions that are related to a given Mapping
	 */
	List<String> findRelatedModelMappingUnion(String logicalModelName, String mappingName);

	/**
	 * Finds all model stores that are related to a given Mapping
	 */
	List<String> findRelatedModelStoreNames(String logicalModelName, String mappingName, ModelType modelType);

	/**
	 * listModelMappingsForLogicalModel(String logicalModelName, Class<T> mappingClass)  returns mappings which are of 
	 * type mappingClass for a given logical model
	 */
	<T extends ModelMapping> List<T> listModelMappingsForLogicalModel(String logicalModelName, Class<T> mappingClass);
	
	/**
	 * Separate from updateModelMapping. This takes the whole mapping but is meant to change only
	 * its primary flag.
	 */
	void updatePrimaryFlagForModelMapping(ModelMapping modelMapping);
}
