/*
 * Holds the description of a cluster type as plain data: display name, icon markup, SSH defaults
 * and the cluster and server creation definitions. A nested class type adds server instance
 * definitions and a server view with form field labels. Lombok generates all accessors, equality,
 * constructors and builders, so the classes hold no logic of their own.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterCreationDefinition;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;
import com.wellerix.migration.cma.master.commons.domain.servers.ServerCreationDefinition;
import com.wellerix.migration.cma.master.commons.domain.servers.ServerInstanceDefinition;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Fields can be set through the no-args constructor plus setters, the all-args constructor in
 * declaration order, or builder().
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ClusterTypeView {
  private String type;
  private String name;
  private String svgIcon;
  private ClusterTypeClassView typeClass;
  private boolean configureSsh;
  private String defaultSshUser;
  /**
   * Stays 0 unless set, because it is a primitive with no initializer.
   */
  private int defaultSshPort;
  private boolean autoConfigureSsh;
  /**
   * Both lists stay null unless assigned; nothing here defaults them to empty.
   */
  private List<ClusterCreationDefinition> clusterCreationDefinitions;
  private List<ServerCreationDefinition> serverCreationDefinitions;

  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  @Builder
  public static class ClusterTypeClassView {
    private ClusterTypeClassId classId;
    private String name; // name of the class
    private String svgIcon;
    private ServerTypeView server;
    private List<ServerInstanceDefinition> serverInstanceDefinitions;
  }

  @Data
  @AllArgsConstructor
  @NoArgsConstructor
  @Builder
  public static class ServerTypeView {
    private String name;
    private String svgIcon;
    private String passwordFieldLabel;
    private String userFieldLabel;
    private String serverFieldLabel;
  }
}
