/*
 * Stores a logical model as a mutable bean: its persistence key marked @Id, its name, its
 * entities, the links between them and a modification time. Both lists start empty and the getters
 * return them as held, so callers edit the model in place.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

import com.pb.spectrum.api.persistence.Id;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A logical model: entities and the links between them, keyed by its upper-cased name
 */
public class LogicalModel {

    @Id
    private String logicalModelKey;

    private String name;

    private List<Entity> entities = new ArrayList<>();

    private List<Link> links = new ArrayList<>();

    /**
     * Kept exactly as given; nothing here sets it, so it stays null until a caller stamps it.
     */
    private Date lastModifiedDateTime;

    public String getLogicalModelKey() {
        return logicalModelKey;
    }

    public void setLogicalModelKey(String logicalModelKey) {
        this.logicalModelKey = logicalModelKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void setEntities(List<Entity> entities) {
        this.entities = entities;
    }

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public Date getLastModifiedDateTime() {
        return lastModifiedDateTime;
    }

    public void setLastModifiedDateTime(Date lastModifiedDateTime) {
        this.lastModifiedDateTime = lastModifiedDateTime;
    }
}
