// Stands in for the discovery module's Entity: a discovered table, view or column, with its properties.
package com.pb.spectrum.discovery.common.configuration;

public class Entity {

    private String id;
    private String name;
    private String nameInSource;
    private EntityType type;
    private EntityProperties properties;

    public Entity() {
    }

    public Entity(String id, String name, String nameInSource, EntityType type, EntityProperties properties) {
        this.id = id;
        this.name = name;
        this.nameInSource = nameInSource;
        this.type = type;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInSource() {
        return nameInSource;
    }

    public void setNameInSource(String nameInSource) {
        this.nameInSource = nameInSource;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public EntityProperties getProperties() {
        return properties;
    }

    public void setProperties(EntityProperties properties) {
        this.properties = properties;
    }
}
