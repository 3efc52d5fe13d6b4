package com.pb.spectrum.edv.dvcore.dvspectrum.config;

/**
 * A helper class to provide all the unique names of internal DV resources
 */
public class InternalDVResourceNameGenerator {

    private static final String vdsNameSuffix = "_vds";
    private static final String vdsName = "VIDataMart";

    /**
     * Appends "_vds" to the seed. For example, seed "sales" gives "sales_vds", and a null seed
     * gives "null_vds".
     */
    public static String getVDSName ( String seed  ) {
        return seed + vdsNameSuffix;
    }

    /**
     * Fixed name that takes no seed.
     */
    public static String getVDSName() {
        return vdsName;
    }
}
