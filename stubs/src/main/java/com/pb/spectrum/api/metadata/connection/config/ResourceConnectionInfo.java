// Stands in for the host platform's ResourceConnectionInfo: a named resource connection, its type and options.
package com.pb.spectrum.api.metadata.connection.config;

import java.util.HashMap;
import java.util.Map;

public class ResourceConnectionInfo {

    private String name;
    private ResourceConnectionType type;
    private Map<String, Object> options = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceConnectionType getType() {
        return type;
    }

    public void setType(ResourceConnectionType type) {
        this.type = type;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public void setOptions(Map<String, Object> options) {
        this.options = options;
    }
}
