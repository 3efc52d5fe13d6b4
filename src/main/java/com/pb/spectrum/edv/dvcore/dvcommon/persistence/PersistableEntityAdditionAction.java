package com.pb.spectrum.edv.dvcore.dvcommon.persistence;

/**
 * How a persistable entity is added: only when new, only when existing, or in both cases
 */
public enum PersistableEntityAdditionAction {
    ADD,
    MODIFY,
    UPSERT
}
