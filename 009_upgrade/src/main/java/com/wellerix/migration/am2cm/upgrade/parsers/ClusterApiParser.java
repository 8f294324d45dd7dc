package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.CommandLineManager;

/**
 * An AmbariApiParser of one endpoint under the cluster named on the command line, cached unless
 * -rd is given.
 */
public abstract class ClusterApiParser implements AmbariApiParser {
    /**
     * %s is the cluster name.
     */
    private final String api;

    protected ClusterApiParser(final String api) {
        this.api = api;
    }

    @Override
    public String getApiEndpoint() {
        return String.format(api, CommandLineManager.getCommandLineManager().getClusterName());
    }

    @Override
    public boolean isCachingEnabled() {
        return CommandLineManager.getCommandLineManager().isCachingEnabled();
    }
}
