/*
 * Response object for TargetClusterResource, built by TargetMapper; Lombok generates accessors,
 * builder and both constructors, and makes every field private.
 */
package com.wellerix.migration.am2cm.server.cm.clusters;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class TargetClusterView {

    Long cmServerId;
    String clusterId;
    /**
     * Host names only, not host entities.
     */
    List<String> hosts;

}
