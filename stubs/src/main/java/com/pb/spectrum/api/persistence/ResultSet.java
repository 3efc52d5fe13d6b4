// Stands in for the host platform's ResultSet: the entities a query answered.
package com.pb.spectrum.api.persistence;

import java.util.List;

public interface ResultSet<T> {

    List<T> asList();

    /** The first entity, or null when there is none. */
    T getOne();
}
