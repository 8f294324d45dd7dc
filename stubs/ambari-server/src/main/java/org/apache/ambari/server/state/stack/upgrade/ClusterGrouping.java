// Stand-in for the Ambari server's ClusterGrouping: cluster-wide stages, one task each.
package org.apache.ambari.server.state.stack.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

public class ClusterGrouping extends Grouping {
  public List<ExecuteStage> executionStages = new ArrayList<>();

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ExecuteStage {
    public String title;
    public String service;
    public String component;
    public Task task;
  }
}
