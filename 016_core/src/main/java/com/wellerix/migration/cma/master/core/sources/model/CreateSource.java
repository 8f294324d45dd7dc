/*
 * Plain Lombok data holder for the inputs to create a source, built through its builder or either
 * constructor.
 */
package com.wellerix.migration.cma.master.core.sources.model;

import com.wellerix.migration.cma.master.core.models.security_settings.SshSettings;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Create Source
 *
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateSource {

    private Long serverId;

    private String clusterId;

    /**
     * Null unless set, since neither the no-args constructor nor the builder gives it a default.
     */
    private SshSettings sshSettings;

    private String sudoPassword;
}
