package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical;

import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModel;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntity;
import com.pb.spectrum.edv.dvcore.dvcommon.model.physical.PhysicalModelEntityColumn;

import java.util.List;

/**
 * Persists the physical models (base views). Models are keyed by their name, case aside.
 */
public interface PhysicalModelPersistenceManager {

    /**
     * Creates a physical model, in a transaction of its own
     */
    void createPhysicalModel(PhysicalModel physicalModel);

    /**
     * Creates a physical model within the caller's transaction
     */
    void createPhysicalModelNonTransactional(PhysicalModel physicalModel);

    /**
     * @return the physical model of that name, or null when there is none
     */
    PhysicalModel getPhysicalModel(String modelName);

    /**
     * Replaces the physical model of that name by the given one, in a transaction of its own
     */
    void updatePhysicalModel(String modelName, PhysicalModel physicalModel);

    /**
     * Replaces the physical model of that name by the given one, within the caller's transaction
     */
    void updatePhysicalModelNonTransactional(String modelName, PhysicalModel physicalModel);

    /**
     * Deletes the physical model of that name
     */
    void deletePhysicalModel(String modelName);

    /**
     * @return every physical model
     */
    List<PhysicalModel> listPhysicalModels();

    /**
     * @return the physical models whose name contains the search term, case aside
     */
    List<PhysicalModel> searchForModels(String searchTerm);

    /**
     * @return the tables of the physical models whose name contains the search term, case aside
     */
    List<PhysicalModelEntity> searchForEntities(String searchTerm);

    /**
     * @return the columns of the physical models whose name contains the search term, case aside
     */
    List<PhysicalModelEntityColumn> searchForColumns(String searchTerm);
}
