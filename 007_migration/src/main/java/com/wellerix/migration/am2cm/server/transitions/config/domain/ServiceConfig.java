/*
 * Pairs a service name with nested string settings; Lombok generates constructor, builder and
 * accessors.
 */
package com.wellerix.migration.am2cm.server.transitions.config.domain;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor
@Builder
@Data
public class ServiceConfig {
  private String serviceName;
  /**
   * Two-level map: outer string keys to inner key-value maps.
   */
  private Map<String, Map<String, String>> config;
}
