/*
 * Spring application event that carries one batch of user settings to save for a single command
 * execution. When published, it is handled by
 * ClusterCommandUserSettingService.saveClusterCommandUserSettings. That method uses the cluster
 * class, command type and cluster type to choose setting definitions, the view id when storing
 * password credentials, and the execution id on every saved row. All fields are final and set only
 * through the Lombok builder on the constructor.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

@Getter
public class SaveClusterCommandUserSettings extends ApplicationEvent
{
    private final Long clusterCommandExecutionId;
    private final ClusterClassId clusterClassId;
    private final String clusterCommandTypeId;
    private final String clusterTypeId;
    private final String clusterViewId;
    /**
     * May be null; the listener treats null as an empty list and then saves nothing.
     */
    private final List<com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView> clusterCommandUserSettings;

    @Builder
    public SaveClusterCommandUserSettings( Object source,
                                           Long clusterCommandExecutionId,
                                           ClusterClassId clusterClassId,
                                           String clusterCommandTypeId,
                                           String clusterTypeId,
                                           String clusterViewId,
                                           List<com.wellerix.migration.cma.master.commons.commands.settings.ClusterCommandUserSettingView> clusterCommandUserSettings )
    {
        // ApplicationEvent rejects a null source with IllegalArgumentException, so the builder
        // must always be given a source.
        super( source );
        this.clusterCommandExecutionId = clusterCommandExecutionId;
        this.clusterClassId = clusterClassId;
        this.clusterCommandTypeId = clusterCommandTypeId;
        this.clusterTypeId = clusterTypeId;
        this.clusterViewId = clusterViewId;
        this.clusterCommandUserSettings = clusterCommandUserSettings;
    }
}
