// Stand-in for the Ambari server's UpgradePack: the ordered groups of an upgrade.
package org.apache.ambari.server.state.stack;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.ambari.server.state.stack.upgrade.Direction;
import org.apache.ambari.server.state.stack.upgrade.Grouping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradePack {
  @JsonProperty
  private List<Grouping> groups = new ArrayList<>();

  /**
   * Groups in pack order for an upgrade, in reverse order for a downgrade.
   */
  public List<Grouping> getGroups(Direction direction) {
    List<Grouping> ordered = new ArrayList<>(groups);
    if (direction == Direction.DOWNGRADE) {
      Collections.reverse(ordered);
    }
    return ordered;
  }
}
