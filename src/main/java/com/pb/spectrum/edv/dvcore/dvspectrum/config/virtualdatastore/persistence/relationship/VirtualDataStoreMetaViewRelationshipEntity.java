/*
 * Stores a link between a meta view name and a virtual data store name as a node record, with both
 * names indexed for lookup from either side. It has the same shape as the base view link, but it
 * has no getId, so the generated id is never read through this class.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.relationship;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

@NodeEntity(name = "VirtualDataStoreMetaViewRelationship")
@Indexes( {@Index(fields = {"metaViewName"}), @Index(fields = {"virtualDataStoreName"})})
public class VirtualDataStoreMetaViewRelationshipEntity implements Serializable {
    // Flagged for automatic generation; neither constructor nor any setter touches it.
    @Id(autoGenerate = true)
    @Property
    private String id;

    @Property
    private String metaViewName;

    @Property
    private String virtualDataStoreName;

    public VirtualDataStoreMetaViewRelationshipEntity() {
    }

    // Leaves id null, so the two names are the only state a caller supplies.
    public VirtualDataStoreMetaViewRelationshipEntity(final String metaViewName, final String virtualDataStoreName) {
        this.metaViewName = metaViewName;
        this.virtualDataStoreName = virtualDataStoreName;
    }

    public String getMetaViewName() {
        return metaViewName;
    }

    public void setMetaViewName(final String metaViewName) {
        this.metaViewName = metaViewName;
    }

    public String getVirtualDataStoreName() {
        return virtualDataStoreName;
    }

    public void setVirtualDataStoreName(final String virtualDataStoreName) {
        this.virtualDataStoreName = virtualDataStoreName;
    }
}
