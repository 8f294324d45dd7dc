/*
 * Key of an Oozie job definition: server, cluster and a hashed path instead of the raw path;
 * OozieHiveSqlPath joins on these same three columns.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of OozieJobDefinition: its @Id fields.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OozieJobDefinitionPK implements Serializable {
    private Long serverId;
    private String clusterId;
    private String hashedPath;
}
