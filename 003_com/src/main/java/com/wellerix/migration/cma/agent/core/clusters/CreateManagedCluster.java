/*
 * Request record for creating a managed cluster. Bean Validation requires a server id of at least
 * 1, a non-blank cluster id and SSH settings, while sudoPassword and userSettings are
 * unconstrained. Lombok's @Builder adds a builder.
 */
package com.wellerix.migration.cma.agent.core.clusters;

import com.wellerix.migration.cma.master.core.clusters.settings.ManagedClusterUserSettingView;
import com.wellerix.migration.cma.master.core.models.security_settings.SshSettings;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.Builder;

@Builder
public record CreateManagedCluster(
        @NotNull(message = "Server ID is mandatory") @Min(1) Long serverId,
        @NotBlank(message = "Cluster ID is mandatory") String clusterId,
        @NotNull(message = "SshSettings must be specified") SshSettings sshSettings,
        String sudoPassword, List<ManagedClusterUserSettingView> userSettings) {
}
