/*
 * Carries a target's server id, cluster id and display name for REST responses, with Lombok
 * generating accessors, builder and constructors.
 */
package com.wellerix.migration.am2cm.server.cm;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Builder
@Data
public class TargetView {

    private Long targetServerId;
    private String targetClusterId;
    private String name;
}
