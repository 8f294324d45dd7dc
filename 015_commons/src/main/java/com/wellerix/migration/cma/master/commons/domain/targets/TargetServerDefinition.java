package com.wellerix.migration.cma.master.commons.domain.targets;

import com.wellerix.migration.cma.master.commons.domain.servers.ServerInstanceDefinition;

import jakarta.persistence.Embeddable;
import jakarta.persistence.Transient;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * How the server of a cluster type is shown and reached: its name, icon, the labels of the
 * server, user and password fields and the base URL of its package repository. instances come
 * from the clusters definition file and are stored separately as server instance definitions.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class TargetServerDefinition {
    private String name;
    private String svgIcon;
    private String userFieldLabel;
    private String passwordFieldLabel;
    private String serverFieldLabel;
    private String repoBaseUrl;

    @Transient
    private List<ServerInstanceDefinition> instances;
}
