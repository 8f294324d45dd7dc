/*
 * Request body for target server creation; the service derives a blank server type from the
 * transition type.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import lombok.Data;

/**
 * POJO class to create target server.
 */
@Data
public class CreateTargetServer {
  private TransitionTypes transitionTypeId;
  private Long sourceServerId;
  private String serverType;
}
