// Stands in for the host platform's Query: a prepared select, run by execute().
package com.pb.spectrum.api.persistence;

public interface Query<T> {

    ResultSet<T> execute();
}
