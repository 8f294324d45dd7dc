// Stand-in for the Ambari server's agent DiskInfo: one mount of a host as the agent reports it.
package org.apache.ambari.server.agent;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiskInfo {
  public String available;
  public String device;
  public String used;
  public String percent;
  public String size;
  public String type;
  public String mountpoint;
}
