/*
 * Carries the four identifiers a client posts to create a transition between a source and a
 * target.
 */
package com.wellerix.migration.am2cm.server.transitions;

import lombok.Data;

@Data
public class CreateTransitionRequest {
    private Long sourceServerId;
    private String sourceClusterId;
    private Long targetServerId;
    private String targetClusterId;
}
