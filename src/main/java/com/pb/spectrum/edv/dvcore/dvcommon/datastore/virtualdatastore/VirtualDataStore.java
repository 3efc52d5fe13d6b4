package com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.DataStoreMetaData;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;

import java.util.Date;

/**
 * A virtual data store (model store): a named set of models exposed together
 */
public abstract class VirtualDataStore {

    /** Error code of a metadata that cannot be written to or read from JSON */
    public static final String METADATA_JSON_ERROR = "SDF_VDS_METADATA_JSON_ERROR";

    private String name;
    private VirtualDataStoreType type;
    private Date lastModifiedDateTime;

    protected VirtualDataStore(String name, VirtualDataStoreType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public VirtualDataStoreType getType() {
        return type;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    public abstract DataStoreMetaData getMetaData();

    /**
     * @return the metadata as JSON text
     * @throws VirtualDataStoreException if the metadata cannot be written as JSON
     */
    public String getMetaDataAsJSON() throws VirtualDataStoreException {
        try {
            return new ObjectMapper().writeValueAsString(getMetaData());
        } catch (JsonProcessingException e) {
            throw new VirtualDataStoreException(METADATA_JSON_ERROR, e.getMessage(), e);
        }
    }
}
