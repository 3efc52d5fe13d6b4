package com.pb.spectrum.edv.dvcore.dvspectrum.config;

/**
 * DV specific interface for DV entities which are persisted
 * Used to generically persist the entities in a persistence store
 */

public interface PersistableEntity {

    /**
     * Implementations supply these three strings for the generic persistence store.
     */
    String getEntityName();
    String getEntityType();
    String getEntityMetaData();

}
