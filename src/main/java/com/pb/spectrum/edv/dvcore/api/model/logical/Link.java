/*
 * Holds one link of a logical model as a mutable bean: a persistence key marked @Id, a name, the
 * two entities it joins and the link's own attributes.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.persistence.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * A link between two entities of a logical model, keyed by "model.link"
 */
public class Link {

    @Id
    private String linkKey;

    private String name;

    /**
     * Keeps the whole Entity object, not its key, so a link carries its endpoints' names and
     * attributes with it.
     */
    private Entity sourceEntity;

    private Entity targetEntity;

    /**
     * The list starts empty and the getter returns it as held, so attributes added through the
     * getter belong to this link.
     */
    private List<Attribute> attributes = new ArrayList<>();

    public String getLinkKey() {
        return linkKey;
    }

    public void setLinkKey(String linkKey) {
        this.linkKey = linkKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Entity getSourceEntity() {
        return sourceEntity;
    }

    public void setSourceEntity(Entity sourceEntity) {
        this.sourceEntity = sourceEntity;
    }

    public Entity getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(Entity targetEntity) {
        this.targetEntity = targetEntity;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<Attribute> attributes) {
        this.attributes = attributes;
    }
}
