/*
 * Builds a new DownloadFileObserver for each download with the shared properties and execution
 * provider, since every observer keeps its own buffer, paths and name.
 */
package com.wellerix.migration.cma.agent.core.files;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterCommandExecutionProvider;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class DownloadFileObserverFactory {
    private final ApplicationProperties applicationProperties;
    private final ClusterCommandExecutionProvider clusterCommandExecutionProvider;

    public DownloadFileObserver create() {
        return new DownloadFileObserver(applicationProperties, clusterCommandExecutionProvider);
    }
}
