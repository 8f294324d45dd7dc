/*
 * Lombok-generated data holder that gathers one source's server id, cluster id, name, view id,
 * URL, source type details, icons and SSH settings into a single object, built through its builder
 * or either constructor.
 */
package com.wellerix.migration.cma.core.sources;

import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.core.ssh_settings.SshSettings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceView {

    private Long serverId;
    private String clusterId;
    private String name;
    private String viewId;
    private String serverUrl;
    private SourceTypeId sourceTypeId;
    private String sourceTypeName;
    private String sourceTypeIcon;
    private String sourceServerIcon;
    private SshSettings sshSettings;
}
