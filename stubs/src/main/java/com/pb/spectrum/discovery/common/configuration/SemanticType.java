// Stands in for the discovery module's semantic type of a column (what its values mean, e.g. an e-mail address).
package com.pb.spectrum.discovery.common.configuration;

public class SemanticType {

    private String value;

    public SemanticType() {
    }

    public SemanticType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
