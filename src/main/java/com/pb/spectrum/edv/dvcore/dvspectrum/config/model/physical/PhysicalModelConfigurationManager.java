package com.pb.spectrum.edv.dvcore.dvspectrum.config.model.physical;

import com.pb.spectrum.api.metadata.MetadataException;

/**
 * Configuration of the physical models (base views), as the model stores see them
 */
public interface PhysicalModelConfigurationManager {

    /**
     * Check whether a physical model of the given name exists
     * @param modelName
     * @return
     * @throws MetadataException
     */
    boolean checkIfModelExists(String modelName) throws MetadataException;
}
