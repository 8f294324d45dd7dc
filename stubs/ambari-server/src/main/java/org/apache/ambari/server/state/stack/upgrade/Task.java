// Stand-in for the Ambari server's upgrade Task; "type": "CONFIGURE" reads a ConfigureTask.
package org.apache.ambari.server.state.stack.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
    visible = true, defaultImpl = Task.class)
@JsonSubTypes(@JsonSubTypes.Type(value = ConfigureTask.class, name = "CONFIGURE"))
@JsonIgnoreProperties(ignoreUnknown = true)
public class Task {
  public enum Type {
    CONFIGURE, SERVER_ACTION, EXECUTE, MANUAL
  }

  /**
   * Read from JSON here; Ambari's abstract Task has each subclass return its own type.
   */
  private Type type;
  public String summary;

  public Type getType() {
    return type;
  }

  public void setType(Type type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return type + (summary == null ? "" : ": " + summary);
  }
}
