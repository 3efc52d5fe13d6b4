/*
 * Holds one entity of a logical model as a mutable bean: a persistence key marked @Id, a name and
 * its attributes.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.persistence.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * An entity of a logical model, keyed by "model.entity"
 */
public class Entity {

    @Id
    private String entityKey;

    private String name;

    /**
     * The list starts empty, so callers can add to it at once without a null check; the getter
     * returns this same list, so edits through it change the entity.
     */
    private List<Attribute> attributes = new ArrayList<>();

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }
}
