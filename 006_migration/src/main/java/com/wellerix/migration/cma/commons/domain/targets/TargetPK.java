/*
 * Holds a target server id and a target cluster id as one serializable value, with Lombok
 * generating equality over both fields.
 */
package com.wellerix.migration.cma.commons.domain.targets;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetPK implements Serializable {

    private Long targetServerId;
    private String targetClusterId;
}
