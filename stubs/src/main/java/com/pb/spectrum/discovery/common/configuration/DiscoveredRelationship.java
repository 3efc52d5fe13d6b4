// Stands in for the discovery module's DiscoveredRelationship: one foreign-key column pair, from the referencing table's side (OUT) or the referenced one's (IN).
package com.pb.spectrum.discovery.common.configuration;

import java.util.Map;

public class DiscoveredRelationship {

    public enum FKDIRECTION {
        IN,
        OUT
    }

    private FKDIRECTION fkdirection;
    private Map<String, String> fkTableIdNameMap;
    private Map<String, String> fkColumnIdNameMap;
    private Map<String, String> primaryUniqueTableIdNameMap;
    private Map<String, String> primaryUniqueColumnIdNameMap;

    public FKDIRECTION getFkdirection() {
        return fkdirection;
    }

    public void setFkdirection(FKDIRECTION fkdirection) {
        this.fkdirection = fkdirection;
    }

    public Map<String, String> getFkTableIdNameMap() {
        return fkTableIdNameMap;
    }

    public void setFkTableIdNameMap(Map<String, String> fkTableIdNameMap) {
        this.fkTableIdNameMap = fkTableIdNameMap;
    }

    public Map<String, String> getFkColumnIdNameMap() {
        return fkColumnIdNameMap;
    }

    public void setFkColumnIdNameMap(Map<String, String> fkColumnIdNameMap) {
        this.fkColumnIdNameMap = fkColumnIdNameMap;
    }

    public Map<String, String> getPrimaryUniqueTableIdNameMap() {
        return primaryUniqueTableIdNameMap;
    }

    public void setPrimaryUniqueTableIdNameMap(Map<String, String> primaryUniqueTableIdNameMap) {
        this.primaryUniqueTableIdNameMap = primaryUniqueTableIdNameMap;
    }

    public Map<String, String> getPrimaryUniqueColumnIdNameMap() {
        return primaryUniqueColumnIdNameMap;
    }

    public void setPrimaryUniqueColumnIdNameMap(Map<String, String> primaryUniqueColumnIdNameMap) {
        this.primaryUniqueColumnIdNameMap = primaryUniqueColumnIdNameMap;
    }
}
