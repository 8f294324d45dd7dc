/*
 * Carries a CM cluster's server id, cluster id and host names to REST clients. Lombok generates
 * the accessors, both constructors and a builder.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import static lombok.AccessLevel.PUBLIC;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor(access = PUBLIC)
@Builder(access = PUBLIC)
public class CmClusterView {
    private Long cmServerId;
    private String clusterId;
    /**
     * Hosts appear only as plain name strings.
     */
    private List<String> hosts;
}
