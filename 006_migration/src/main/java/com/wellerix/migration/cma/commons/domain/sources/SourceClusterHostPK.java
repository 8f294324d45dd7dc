package com.wellerix.migration.cma.commons.domain.sources;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Primary key object for indexing into source cluster hosts
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SourceClusterHostPK implements Serializable {

    private Long sourceServerId;

    private String clusterId;

    private String hostName;

}
