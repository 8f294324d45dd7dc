/*
 * Holds the three identifier values Hibernate uses to look up a cluster host; Lombok's value
 * equality lets two keys with the same server, cluster and host name match.
 */
package com.wellerix.migration.am2cm.server.ambari.clusters.domain;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Composite primary key class of Ambari cluster host table
 * 
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AmbariClusterHostPK implements Serializable {
    private Long ambariServerId;
    private String clusterId;
    private String hostName;
}
