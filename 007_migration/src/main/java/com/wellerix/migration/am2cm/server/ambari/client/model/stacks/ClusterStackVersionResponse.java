/*
 * Response model that holds the object under the "ClusterStackVersions" key, with equality also
 * comparing inherited fields.
 */
package com.wellerix.migration.am2cm.server.ambari.client.model.stacks;

import com.wellerix.migration.am2cm.server.ambari.client.model.BaseResponse;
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
     * The explicit name is needed because the JSON key is capitalised and plural while the field
     * is singular.
     */
    @JsonProperty("ClusterStackVersions")
    private ClusterStackVersion clusterStackVersion;
}
