/*
 * Stores one formatted Oozie job definition per server, cluster and full path.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@IdClass(OozieFormattedJobDefinitionPK.class)
@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OozieFormattedJobDefinition {
    @Id
    private Long serverId;
    @Id
    private String clusterId;
    /**
     * Part of the key, so each path on a cluster keeps exactly one formatted definition.
     */
    @Id
    @Column(columnDefinition = "TEXT")
    private String path;
    /**
     * Stored as TEXT, so a whole definition fits regardless of its length.
     */
    @Column(columnDefinition = "TEXT")
    private String definition;
}
