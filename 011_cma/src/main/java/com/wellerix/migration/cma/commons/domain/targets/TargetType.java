/*
 * Maps one row per kind of target to a JPA entity keyed by the TargetTypeId enum. Display fields
 * and SSH defaults sit in the entity's own table, and two embedded value objects add prefixed
 * columns to that same row. Three element collections keep per-type option and instance rows in
 * separate tables that point back through targetTypeId. Lombok supplies accessors, equality and a
 * builder.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import com.wellerix.migration.cma.commons.targets.TargetTypeId;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.UniqueConstraint;

import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetType {
    /**
     * Stored as the enum constant's name rather than its ordinal, so reordering TargetTypeId
     * constants leaves existing keys intact; the collection tables join on this column as "type".
     */
    @Id
    @Enumerated(EnumType.STRING)
    private TargetTypeId type;
    private String name;
    private String shortName;
    private String svgIcon;

    @Embedded
    @AttributeOverrides({
        // Without these overrides the embedded name and svgIcon would map to the same columns as
        // this entity's own name and svgIcon, so every embedded column gets a server_ prefix.
        @AttributeOverride(name = "name", column = @Column(name = "server_name")),
        @AttributeOverride(name = "svgIcon", column = @Column(name = "server_svg_icon")),
        @AttributeOverride(name = "userFieldLabel", column = @Column(name = "server_user_field_label")),
        @AttributeOverride(name = "passwordFieldLabel", column = @Column(name = "server_password_field_label")),
        @AttributeOverride(name = "serverFieldLabel", column = @Column(name = "server_server_field_label")),
        @AttributeOverride(name = "repoBaseUrl", column = @Column(name = "server_repo_base_url")),

    })
    private TargetServerDefinition server;
    // SSH settings
    private boolean configureSsh;
    private int defaultSshPort;
    private String defaultSshUser;
    private boolean autoConfigureSsh;


    @Embedded
    @AttributeOverrides({
        // Renames the embedded name and description to hosts_field_ columns so they do not clash
        // with this entity's name column.
        @AttributeOverride(name = "name", column = @Column(name = "hosts_field_label")),
        @AttributeOverride(name = "description", column = @Column(name = "hosts_field_description"))
    })
    private TargetClusterHostsDefinition hosts;

    /**
     * Rows are unique per owning type plus option, so one type cannot list the same creation
     * option twice; the list loads only when first read.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "TARGET_TYPE_CLUSTER_CREATION_DEFINITION",
        joinColumns = @JoinColumn(name = "targetTypeId", referencedColumnName = "type"),
        uniqueConstraints = @UniqueConstraint(columnNames = {"targetTypeId", "option"}))
    private List<TargetClusterCreationDefinition> clusterCreationDefinitions;

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "TARGET_TYPE_SERVER_CREATION_DEFINITION",
        joinColumns = @JoinColumn(name = "targetTypeId", referencedColumnName = "type"),
        uniqueConstraints = @UniqueConstraint(columnNames = {"targetTypeId", "option"}))
    private List<TargetServerCreationDefinition> serverCreationDefinitions;

    /**
     * Unique per type plus apiUrl, so each API URL appears at most once for a given type.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "TARGET_TYPE_SERVER_INSTANCE_DEFINITION",
        joinColumns = @JoinColumn(name = "targetTypeId", referencedColumnName = "type"),
        uniqueConstraints = @UniqueConstraint(columnNames = {"targetTypeId", "apiUrl"}))
    private Set<TargetServerInstanceDefinition> serverInstanceDefinitions;
}
