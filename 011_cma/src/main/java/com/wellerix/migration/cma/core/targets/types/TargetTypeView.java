/*
 * Mutable data holder that describes a target type: its identity and icon, a nested server view
 * with login field labels, a nested hosts view, SSH defaults, and lists of cluster, server and
 * instance definitions. Lombok generates accessors, equals/hashCode, toString, a builder and both
 * constructors for the outer and nested classes.
 */
package com.wellerix.migration.cma.core.targets.types;

import com.wellerix.migration.cma.commons.domain.targets.TargetClusterCreationDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerCreationDefinition;
import com.wellerix.migration.cma.commons.domain.targets.TargetServerInstanceDefinition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetTypeView {

  private String type;
  private String name;
  private String svgIcon;
  private TargetServerTypeView server;
  private TargetClusterHostsView hosts;
  private boolean configureSsh;
  private String defaultSshUser;
  /**
   * A primitive field, so a builder that never sets it yields 0, not null. Both SSH flags likewise
   * default to false.
   */
  private int defaultSshPort;
  private boolean autoConfigureSsh;
  private List<TargetClusterCreationDefinition> clusterCreationDefinitions;
  private List<TargetServerCreationDefinition> serverCreationDefinitions;
  private List<TargetServerInstanceDefinition> serverInstanceDefinitions;

  @Data
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  public static class TargetClusterHostsView {
    private String name;
    private String description;
  }

  @Data
  @Builder
  @NoArgsConstructor
  @AllArgsConstructor
  public static class TargetServerTypeView {
    private String name;
    private String svgIcon;
    private String passwordFieldLabel;
    private String userFieldLabel;
    private String serverFieldLabel;
  }
}
