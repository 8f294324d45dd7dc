// Stand-in for the Ambari server's upgrade Grouping; "type": "cluster" reads a ClusterGrouping.
package org.apache.ambari.server.state.stack.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = Grouping.class)
@JsonSubTypes(@JsonSubTypes.Type(value = ClusterGrouping.class, name = "cluster"))
@JsonIgnoreProperties(ignoreUnknown = true)
public class Grouping {
  public String name;
  public String title;
}
