/*
 * Wraps one cluster stack version record: the ClusterStackVersions JSON object is read into a
 * ClusterStackVersion, next to the inherited BaseResponse fields.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.stacks;

import com.wellerix.migration.cma.commons.clients.ambari.model.BaseResponse;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ClusterStackVersionResponse extends BaseResponse {
    /**
     * Although the key is plural, it binds to a single object, not a list.
     */
    @JsonProperty("ClusterStackVersions")
    private ClusterStackVersion clusterStackVersion;
}
