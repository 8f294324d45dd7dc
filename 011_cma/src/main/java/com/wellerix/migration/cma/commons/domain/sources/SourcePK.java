/*
 * Composite key of server id and cluster id, embedded in other entities, whose string form serves
 * as a cluster identifier; missing parts fall back to the default constants so the string is never
 * built from null.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import java.io.Serializable;
import java.util.Optional;
import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourcePK implements Serializable {

    public static final long DEFAULT_SERVER_ID = 0L;
    public static final String DEFAULT_CLUSTER_ID = "unknown_cluster";

    private Long sourceServerId;
    private String sourceClusterId;

    // Builds "<serverId>_<clusterId>", collapsing non-word characters of the cluster id into single underscores.
    @Override
    public String toString() {
        // Example: server null and cluster "eu-west/1" give "0_eu_west_1"; the second replace also
        // merges underscores already present, so "a__b" becomes "a_b".
        return new StringJoiner("_")
                .add(Optional.ofNullable(sourceServerId).orElse(DEFAULT_SERVER_ID).toString())
                .add(Optional.ofNullable(sourceClusterId)
                        .orElse(DEFAULT_CLUSTER_ID)
                        .replaceAll("\\W+", "_")
                        .replaceAll("_+", "_"))
                .toString();
    }
}
