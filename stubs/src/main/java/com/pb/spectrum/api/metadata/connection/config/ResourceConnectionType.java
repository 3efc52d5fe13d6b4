// Stands in for the host platform's connection type: the named kind (driver) of a resource connection.
package com.pb.spectrum.api.metadata.connection.config;

public class ResourceConnectionType {

    private String name;

    public ResourceConnectionType() {
    }

    public ResourceConnectionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
