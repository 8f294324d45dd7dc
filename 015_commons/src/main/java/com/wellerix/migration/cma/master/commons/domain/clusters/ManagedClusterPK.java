/*
 * Composite key of server id and cluster id that serves as the managed cluster's id class, with a
 * toString that joins both parts into one underscore-separated label.
 */
package com.wellerix.migration.cma.master.commons.domain.clusters;

import jakarta.persistence.Embeddable;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.Serializable;
import java.util.Optional;
import java.util.StringJoiner;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Embeddable
public class ManagedClusterPK implements Serializable {

    /**
     * Fallbacks used only by toString when a part is null.
     */
    public static final long DEFAULT_SERVER_ID = 0L;

    public static final String  DEFAULT_CLUSTER_ID = "unknown_cluster";
    @NotNull
    @Min(1)
    private Long serverId;
    @NotBlank
    private String clusterId;

    /**
     * Runs of non-word characters become one underscore. For example, serverId 3 and clusterId
     * "prod db--1" give "3_prod_db_1", and a null serverId prints as 0.
     */
    @Override
    public String toString() {
        return new StringJoiner("_")
                .add(Optional.ofNullable(serverId).orElse(DEFAULT_SERVER_ID).toString())
                .add(Optional.ofNullable(clusterId).orElse(DEFAULT_CLUSTER_ID).replaceAll("\\W+","_").replaceAll("_+","_"))
                .toString();
    }

}
