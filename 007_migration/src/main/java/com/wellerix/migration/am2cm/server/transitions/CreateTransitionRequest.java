/*
 * Request body holding the Ambari and CM server and cluster ids for a new transition.
 */
package com.wellerix.migration.am2cm.server.transitions;

import lombok.Data;

@Data
public class CreateTransitionRequest {

    private Long ambariServerId;
    private String ambariClusterId;
    private Long cmServerId;
    private String cmClusterId;

}
