/*
 * Composite key for target entities. Its toString builds a single underscore-joined identifier
 * from the key parts.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;
import java.util.Optional;
import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Primary key of the target entities, made of a server id and a target cluster id.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetPK implements Serializable {

    /**
     * Used only by toString when a key part is null.
     */
    public static final long DEFAULT_SERVER_ID = 0L;
    public static final String DEFAULT_CLUSTER_ID = "unknown_cluster";

    private Long targetServerId;
    private String targetClusterId;

    @Override
    public String toString() {
        // Replaces runs of non-word characters with one underscore, then collapses repeated
        // underscores. Null server with cluster "my cluster!!" yields "0_my_cluster_", and "a__b"
        // becomes "a_b".
        return new StringJoiner("_")
                .add(Optional.ofNullable(targetServerId).orElse(DEFAULT_SERVER_ID).toString())
                .add(Optional.ofNullable(targetClusterId)
                        .orElse(DEFAULT_CLUSTER_ID)
                        .replaceAll("\\W+", "_")
                        .replaceAll("_+", "_"))
                .toString();
    }

}
