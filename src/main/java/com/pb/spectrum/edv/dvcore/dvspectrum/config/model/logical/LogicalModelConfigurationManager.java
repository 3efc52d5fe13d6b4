package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.logical;

import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModel;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelConfigurationException;
import com.pb.spectrum.edv.dvcore.api.model.logical.LogicalModelManager;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.DependentResourceInfo;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.LogicalModelInfo;

import java.util.List;

/**
 * Adds to the base logical-model operations the ones that also involve model mappings and the
 * virtual data stores built on a model: dependency lookup, listing with mapping summaries, copying
 * with mappings, and preview. A copy binds its mappings to the new model name and only creates new
 * ones. The list that listMappingsForLogicalModel returns holds simple mapping names only, not
 * union names, and it is the one method here that declares no checked exception.
 */
public interface LogicalModelConfigurationManager extends LogicalModelManager {

  /**
   * Returns a list of all resources (virtual data stores) that have a dependency on the given
   * resource.
   *
   * @param modelName The name of the resource for which to find dependencies
   * @return The list of all resources (virtual datastores) dependent on the given resource
   */
  List<DependentResourceInfo> findRelatedResources(String modelName)
      throws LogicalModelConfigurationException;

  /**
   * List all information (name, timestamp etc) for all logical models in the model store.
   *
   * @return The list of all logical models in store with subset of information
   */
  List<LogicalModelInfo> listLogicalModelInformation() throws LogicalModelConfigurationException;

  /**
   * Copy an existing logical model to a new model (i.e. save as). Optionally also any mappings
   * associated with the model can be copied. Any mappings that are copied are associated with the
   * new model, not the old model.
   *
   * @param originalModelName The original logical model to copy
   * @param newModelName The name for the new logical model that is a copy of the original
   * @param copyMappings Flag which indicates whether or not the mappings should be copied as well
   */
  void copyLogicalModel(String originalModelName, String newModelName, boolean copyMappings)
      throws LogicalModelConfigurationException;

  /**
   * Get a set of mapping names of mappings that are associated with a specific logical model.
   *
   * @param logicalModelName The name of the logical model
   * @return the list of mappings that are associated with the given logical model
   */
  List<String> listMappingsForLogicalModel(String logicalModelName);

  /**
   * Get a specific logical model, but only with the specified mapping metadata applied.
   *
   * @param logicalModelName The name of the logical model
   * @param mappingName The optional name of the mapping to apply, or null to not use selections
   *     from any mappings
   * @return a logical model holding the entities and links selected by the mapping, or one
   *     without entities and links if the mapping name was not set
   */
  LogicalModel getLogicalModelForPreview(String logicalModelName, String mappingName)
      throws LogicalModelConfigurationException;
}
