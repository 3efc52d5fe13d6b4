/*
 * Builds a VirtualDataStore from a VirtualDataStoreConfiguration by switching on its type. Both
 * handled types wrap the configured views list in a SimpleVirtualDataStoreMetaData and differ only
 * in the concrete store class built around the name and that metadata.
 */
package com.pb.spectrum.edv.dvcore.dvspectrum.config.virtualdatastore;

import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.VirtualDataStoreException;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.internal.InternalVirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple.SimpleVirtualDataStore;
import com.pb.spectrum.edv.dvcore.dvcommon.datastore.virtualdatastore.simple.SimpleVirtualDataStoreMetaData;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.restclient.configuration.VirtualDataStoreConfiguration;

public class VirtualDataSourceFactory {

    public static VirtualDataStore createVirtualDataStore(VirtualDataStoreConfiguration vdsConfiguration) throws VirtualDataStoreException {
        VirtualDataStore vds = null;
        // Any other type reaches default and the method returns null. The configuration manager
        // runs its type validation before every call here, so add and modify never receive null
        // from this factory.
        switch (vdsConfiguration.getType())
        {
            case simple:
                SimpleVirtualDataStoreMetaData vdsMetaData = new SimpleVirtualDataStoreMetaData();
                vdsMetaData.setViewsInfo(vdsConfiguration.getViewsList());
                vds = new SimpleVirtualDataStore(vdsConfiguration.getName(), vdsMetaData);
                break;

            case internalDataStore:
                SimpleVirtualDataStoreMetaData simpleVdsMetaData = new SimpleVirtualDataStoreMetaData();
                simpleVdsMetaData.setViewsInfo(vdsConfiguration.getViewsList());
                vds = new InternalVirtualDataStore(vdsConfiguration.getName(), simpleVdsMetaData);
                break;

            default:
                break;
        }

        return vds;
    }


}
