package com.pb.spectrum.edv.dvcore.dvspectrum.config.api;

import com.pb.spectrum.edv.dvcore.dvcommon.DataFederationConfigException;
import com.pb.spectrum.edv.dvcore.dvcommon.view.View;
import com.pb.spectrum.metadata.integration.api.model.info.ModelInfo;

/**
 * Provides the configured views of the data virtualization layer
 */
public interface DataVirtualizationConfigurationProvider {

    /**
     * Get the view of the given model (a base view for a physical model)
     * @param modelInfo
     * @return
     * @throws DataFederationConfigException
     */
    View getView(ModelInfo modelInfo) throws DataFederationConfigException;
}
