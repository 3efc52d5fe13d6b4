/*
 * Stores a virtual data store as a "VirtualDataStore" node entity made of flat values. The
 * constructor takes a VirtualDataStore apart into its name, key, type text, JSON metadata and
 * time. getVirtualDataStore puts it back together, choosing the concrete class from the stored
 * type. The PersistableEntity methods expose the same name, type and metadata.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.VirtualDataStoreType;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.internal.InternalVirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple.SimpleVirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.PersistableEntity;

import java.util.Date;

/**
 * The persisted form of a virtual data store: its name, type and metadata as JSON,
 * keyed by the name in upper case
 */
@NodeEntity(name = "VirtualDataStore")
public class VirtualDataStorePersistableEntity implements PersistableEntity {

    /**
     * The name in upper case, so "Store1" and "STORE1" share one key and are the same persisted
     * entity.
     */
    @Id
    @Property
    private String virtualDataStoreKey;

    @Property
    private String virtualDataStoreName;

    /**
     * Written with toString and read back with valueOf, which needs the text to match a constant's
     * name exactly, or it throws IllegalArgumentException.
     */
    @Property
    private String virtualDataStoreType;

    @Property
    private String metaData;

    @Property
    private Date lastModifiedDateTime;

    /**
     * Leaves every field null, and getVirtualDataStore on such an object throws
     * NullPointerException from valueOf(null).
     */
    public VirtualDataStorePersistableEntity() {
    }

    /**
     * A store with a null name fails here with NullPointerException, and a
     * VirtualDataStoreException from the store passes through unchanged.
     */
    public VirtualDataStorePersistableEntity(VirtualDataStore virtualDataStore) throws VirtualDataStoreException {
        this.virtualDataStoreKey = virtualDataStore.getName().toUpperCase();
        this.virtualDataStoreName = virtualDataStore.getName();
        this.virtualDataStoreType = virtualDataStore.getType().toString();
        this.metaData = virtualDataStore.getMetaDataAsJSON();
        this.lastModifiedDateTime = virtualDataStore.getLastModifiedDateTime();
    }

    /**
     * @return the virtual data store rebuilt from the persisted type and metadata
     * @throws VirtualDataStoreException if the persisted metadata cannot be read
     */
    public VirtualDataStore getVirtualDataStore() throws VirtualDataStoreException {
        VirtualDataStore virtualDataStore;
        // internalDataStore gives an InternalVirtualDataStore, and every other type falls to
        // SimpleVirtualDataStore built from the same name and JSON.
        if (VirtualDataStoreType.valueOf(virtualDataStoreType) == VirtualDataStoreType.internalDataStore) {
            virtualDataStore = new InternalVirtualDataStore(virtualDataStoreName, metaData);
        } else {
            virtualDataStore = new SimpleVirtualDataStore(virtualDataStoreName, metaData);
        }
        // Copies the persisted time onto the rebuilt store after construction, so the store
        // reports when it was last saved.
        virtualDataStore.setLastModifiedDateTime(lastModifiedDateTime);
        return virtualDataStore;
    }

    public String getVirtualDataStoreKey() {
        return virtualDataStoreKey;
    }

    public String getVirtualDataStoreName() {
        return virtualDataStoreName;
    }

    public String getVirtualDataStoreType() {
        return virtualDataStoreType;
    }

    public String getMetaData() {
        return metaData;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }

    @Override
    public String getEntityName() {
        return virtualDataStoreName;
    }

    @Override
    public String getEntityType() {
        return virtualDataStoreType;
    }

    @Override
    public String getEntityMetaData() {
        return metaData;
    }
}
