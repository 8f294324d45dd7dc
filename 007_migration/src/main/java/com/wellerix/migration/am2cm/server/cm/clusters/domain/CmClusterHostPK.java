/*
 * Holds the three-part key of CmClusterHost; field names and types must match its @Id fields.
 */
package com.wellerix.migration.am2cm.server.cm.clusters.domain;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CmClusterHostPK implements Serializable {
    private Long cmServerId;
    private String clusterId;
    private String hostName;
}
