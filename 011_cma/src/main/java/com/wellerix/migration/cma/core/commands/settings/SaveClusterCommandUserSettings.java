/*
 * Spring application event that carries a batch of user settings to be saved for one cluster
 * command execution, along with the cluster class, command type, cluster type and view it belongs
 * to. It is built with the Lombok builder and published, so listeners receive it through the
 * Spring event system instead of a direct call.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

import org.springframework.context.ApplicationEvent;

public class SaveClusterCommandUserSettings extends ApplicationEvent {

    @Getter
    private final Long clusterCommandExecutionId;

    @Getter
    private final ClusterClassId clusterClassId;

    @Getter
    private final String clusterCommandTypeId;

    @Getter
    private final String clusterTypeId;

    @Getter
    private final String clusterViewId;

    @Getter
    private final List<ClusterCommandUserSettingView> clusterCommandUserSettings;

    /**
     * The builder exposes every constructor argument, including source, so callers must set source
     * when building.
     */
    @Builder
    public SaveClusterCommandUserSettings(Object source, Long clusterCommandExecutionId, ClusterClassId clusterClassId, String clusterCommandTypeId,
            String clusterTypeId, String clusterViewId, List<ClusterCommandUserSettingView> clusterCommandUserSettings) {
        // ApplicationEvent passes source to EventObject, which throws IllegalArgumentException on
        // null, so a builder that omits source fails here.
        super(source);
        this.clusterCommandExecutionId = clusterCommandExecutionId;
        this.clusterClassId = clusterClassId;
        this.clusterCommandTypeId = clusterCommandTypeId;
        this.clusterTypeId = clusterTypeId;
        this.clusterViewId = clusterViewId;
        // Holds the caller's list reference as given, so later changes to that list are seen by
        // listeners.
        this.clusterCommandUserSettings = clusterCommandUserSettings;
    }

}
