// Stand-in for the Ambari server's ResourceImpl.
package org.apache.ambari.server.controller.internal;

import org.apache.ambari.server.controller.spi.Resource;
import org.apache.ambari.server.controller.utilities.PropertyHelper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ResourceImpl implements Resource {
  private final Type type;
  private final Map<String, Map<String, Object>> propertiesMap = new LinkedHashMap<>();

  public ResourceImpl(Type type) {
    this.type = type;
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public Map<String, Map<String, Object>> getPropertiesMap() {
    return propertiesMap;
  }

  @Override
  public void setProperty(String id, Object value) {
    // Splits at the first "/", so "metrics/jvm/gcCount" gets category "metrics"; Ambari splits at
    // the last.
    propertiesMap.computeIfAbsent(PropertyHelper.getPropertyCategory(id), category -> new LinkedHashMap<>())
        .put(PropertyHelper.getPropertyName(id), value);
  }

  @Override
  public Object getPropertyValue(String id) {
    Map<String, Object> category = propertiesMap.get(PropertyHelper.getPropertyCategory(id));
    return category == null ? null : category.get(PropertyHelper.getPropertyName(id));
  }
}
