package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import com.pb.spectrum.api.metadata.datasourceinfo.DataSourceInfo;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;

import java.util.Map;

/**
 * Entry point into the data virtualization engine
 */
public interface DataVirtualizationProviderIntegrator {

    /**
     * Runs a query over the given views and returns its first rows
     *
     * @param query the query to run
     * @param maxRows the largest number of rows to return
     * @param dataSources the data sources behind the views, by unique id
     * @param views the views the query reads
     * @return the column names and rows of the result
     * @throws DataFederationEngineException if the engine cannot run the query
     */
    VirtualDataStoreResults fetchPreviewResults(String query, int maxRows, Map<String, DataSourceInfo> dataSources,
            View... views) throws DataFederationEngineException;
}
