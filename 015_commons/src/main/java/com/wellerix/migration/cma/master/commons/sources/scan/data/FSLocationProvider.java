package com.wellerix.migration.cma.master.commons.sources.scan.data;

import java.util.Set;

/**
 * Every scanner will need a collector/provider of the scanned metadata
 */
public interface FSLocationProvider {

    /**
     * Permission strings are in ls form, where the leading d marks a directory.
     */
    public static final String DRWXR_XR_X = "drwxr-xr-x";

    public static final String RWXR_XR_X = "-rwxr-x--x";

    void deleteOrStatusUpdateLocations(Set<Long> locationIds, String from, String to);

}
