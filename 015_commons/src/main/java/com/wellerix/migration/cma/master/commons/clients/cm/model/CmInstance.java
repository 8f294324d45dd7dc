/*
 * Plain holder of one cluster manager server instance; Lombok names the liveness accessors
 * isAlive() and setAlive().
 */
package com.wellerix.migration.cma.master.commons.clients.cm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CmInstance {
    private String id;
    private String hostname;
    private String ipAddress;
    private int haPriority;
    private boolean isAlive;

}
