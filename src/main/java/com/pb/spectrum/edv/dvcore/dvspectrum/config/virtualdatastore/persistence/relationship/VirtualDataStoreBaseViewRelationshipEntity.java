/*
 * Stores a link between a base view name and a virtual data store name as a node record, with an
 * indexed field for each name so the link can be found from either side. No constructor or setter
 * here assigns id; getId only reads it after it has been set elsewhere.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore.persistence.relationship;

import com.pb.spectrum.api.persistence.Id;
import com.pb.spectrum.api.persistence.Index;
import com.pb.spectrum.api.persistence.Indexes;
import com.pb.spectrum.api.persistence.NodeEntity;
import com.pb.spectrum.api.persistence.Property;

import java.io.Serializable;

@NodeEntity(name = "VirtualDataStoreBaseViewRelationship")
@Indexes( {@Index(fields = {"baseViewName"}), @Index(fields = {"virtualDataStoreName"})})
public class VirtualDataStoreBaseViewRelationshipEntity implements Serializable {
    // Marked for generation, so a freshly constructed entity has a null id until a value is given
    // to it outside this class.
    @Id(autoGenerate = true)
    @Property
    private String id;

    @Property
    private String baseViewName;

    @Property
    private String virtualDataStoreName;

    // No-argument form leaves all three fields null; the persistence layer or the setters must
    // fill them.
    public VirtualDataStoreBaseViewRelationshipEntity() {
    }

    public VirtualDataStoreBaseViewRelationshipEntity(final String baseViewName, final String virtualDataStoreName) {
        this.baseViewName = baseViewName;
        this.virtualDataStoreName = virtualDataStoreName;
    }

    public String getId() {
        return id;
    }

    public String getBaseViewName() {
        return baseViewName;
    }

    public void setBaseViewName(final String baseViewName) {
        this.baseViewName = baseViewName;
    }

    public String getVirtualDataStoreName() {
        return virtualDataStoreName;
    }

    public void setVirtualDataStoreName(final String virtualDataStoreName) {
        this.virtualDataStoreName = virtualDataStoreName;
    }
}
