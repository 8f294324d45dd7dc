/*
 * Holds two string constants, the keys sourceServerId and sourceClusterId.
 */
package com.wellerix.migration.cma.core.sources.commands.settings;

@Deprecated
public class SourceCommandUserSettingResource {
    public static final String SOURCE_SERVER_ID = "sourceServerId";
    public static final String SOURCE_CLUSTER_ID = "sourceClusterId";
}
