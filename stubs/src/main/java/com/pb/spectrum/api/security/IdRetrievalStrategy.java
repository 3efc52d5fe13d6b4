// Stands in for the host platform's IdRetrievalStrategy: answers the secured-entity id of a collection item.
package com.pb.spectrum.api.security;

import java.io.Serializable;

@FunctionalInterface
public interface IdRetrievalStrategy {

    Serializable getId(Object item);
}
