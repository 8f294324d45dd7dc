/*
 * Plain data holder for one migration target as the UI displays it, combining the server and
 * cluster identifiers, target type metadata, icons and SSH settings.
 */
package com.wellerix.migration.cma.core.targets;

import com.wellerix.migration.cma.commons.targets.TargetTypeId;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equality, a builder, and both an empty and an all-fields
 * constructor.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TargetView {
    private Long serverId;
    private String clusterId;
    private String viewId;
    private String name;
    private String serverUrl;
    private TargetTypeId targetTypeId;
    private String targetTypeName;
    private String targetTypeIcon;
    private String targetServerIcon;
    private SshSettings sshSettings;
}
