// Stands in for the suggestions module's DiscoveredEntityDefinitionProvider: the look-ups into the catalogue of discovered tables, views and columns.
package com.pb.spectrum.metadata.federation.suggestions.common;

import com.pb.spectrum.discovery.common.configuration.Entity;

import java.util.List;

public interface DiscoveredEntityDefinitionProvider {

    /** The discovered table (or view) of the given id with its columns; a definition without table entity for an unknown id. */
    DiscoveredEntityDefinition getDiscoveredEntityDefinition(String tableId) throws ConsolidationException;

    /** The discovered tables and views of a connection; an unknown connection fails. */
    List<Entity> getDiscoveredConnectionTables(String connectionName) throws ConsolidationException;

    /** The discovered tables and views of a connection whose names contain the search query, case aside. */
    List<Entity> findDiscoveredConnectionTables(String connectionName, String searchQuery) throws ConsolidationException;

    /** The discovered tables and views of the given ids. */
    List<Entity> findDiscoveredTables(List<String> tableIds) throws ConsolidationException;

    /** The discovered table, view or column of the given id, or null. */
    Entity getDiscoveredEntitiesById(String id) throws ConsolidationException;

    /** The discovered tables and views, on every connection, whose names contain the term, case aside. */
    List<Entity> getDiscoveredTableOrViews(String searchTerm, int offset, int limit) throws ConsolidationException;

    /** The discovered columns, on every connection, whose names contain the term, case aside. */
    List<Entity> getDiscoveredColumns(String searchTerm, int offset, int limit) throws ConsolidationException;
}
