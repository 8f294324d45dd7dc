/*
 * Holds one public boolean switch, set to true as a compile-time constant.
 */
package com.wellerix.migration;

public class FeatureFlag {
    public static final boolean PUBLIC_CLOUD_GENERATING_MULTI_DEPLOYMENT = true;
}
