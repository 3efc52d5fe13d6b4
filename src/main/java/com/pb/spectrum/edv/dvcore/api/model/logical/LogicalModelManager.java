package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.List;

/**
 * Stores, reads, searches and secures logical models
 */
public interface LogicalModelManager {

    /**
     * Creates a logical model
     */
    void createLogicalModel(LogicalModel logicalModel) throws LogicalModelConfigurationException;

    /**
     * @return the logical model of the given name
     */
    LogicalModel getLogicalModel(String modelName) throws LogicalModelConfigurationException;

    /**
     * Deletes the logical model of the given name
     */
    void deleteLogicalModel(String modelName) throws LogicalModelConfigurationException;

    /**
     * Replaces the logical model of the given name
     */
    void updateLogicalModel(String modelName, LogicalModel logicalModel) throws LogicalModelConfigurationException;

    /**
     * @return the names of all logical models
     */
    List<String> listLogicalModelNames() throws LogicalModelConfigurationException;

    /**
     * @return all logical models
     */
    List<LogicalModel> listLogicalModels() throws LogicalModelConfigurationException;

    /**
     * @return the names of the entities of the logical model of the given name
     */
    List<String> listLogicalModelEntities(String modelName) throws LogicalModelConfigurationException;

    /**
     * @return true if a logical model of the given name exists
     */
    boolean checkIfLogicalModelExists(String modelName);

    /**
     * Makes the logical model a secured entity
     */
    void createControlledEntity(LogicalModel logicalModel);

    /**
     * Fails unless the user holds the permission on the logical model
     */
    void checkPermissions(String logicalModelName, ProductSecurityPermission permission)
            throws LogicalModelConfigurationException;

    /**
     * @return the items of the given class related to the logical model by the given relationship
     */
    <T> List<T> findRelatedItems(String modelName, String relationshipType, Class<T> relatedItemClass);

    /**
     * @return the logical models whose name matches the search term
     */
    List<LogicalModel> searchForModels(String searchTerm);

    /**
     * @return the entities whose name matches the search term
     */
    List<Entity> searchForEntities(String searchTerm);

    /**
     * @return the links whose name matches the search term
     */
    List<Link> searchForLinks(String searchTerm);

    /**
     * @return the attributes whose name matches the search term
     */
    List<Attribute> searchForAttributes(String searchTerm);

    /**
     * Replaces the logical model of the given name, within the caller's transaction
     */
    void updateLogicalModelNonTransactional(String name, LogicalModel logicalModel);

    /**
     * Creates a logical model, within the caller's transaction
     */
    void createLogicalModelNonTransactional(LogicalModel logicalModel);

    /**
     * Creates a copy of the logical model under the new name
     */
    void copyLogicalModel(LogicalModel logicalModel, String newModelName) throws LogicalModelConfigurationException;
}
