package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * An attribute of an entity or a link of a logical model
 */
public class Attribute {

    private String name;

    private String type;

    private String modelName;

    private String parentEntityName;

    private boolean linkAttribute;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * @return the name of the entity or link the attribute belongs to
     */
    public String getParentEntityName() {
        return parentEntityName;
    }

    public void setParentEntityName(String parentEntityName) {
        this.parentEntityName = parentEntityName;
    }

    /**
     * @return true if the attribute belongs to a link, false if to an entity
     */
    public boolean isLinkAttribute() {
        return linkAttribute;
    }

    public void setLinkAttribute(boolean linkAttribute) {
        this.linkAttribute = linkAttribute;
    }
}
