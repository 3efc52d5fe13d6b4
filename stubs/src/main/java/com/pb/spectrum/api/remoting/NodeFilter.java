// Stands in for the host platform's NodeFilter: the kind of cluster node a remote manager runs on.
package com.pb.spectrum.api.remoting;

public enum NodeFilter {
    Runtime,
    Configuration
}
