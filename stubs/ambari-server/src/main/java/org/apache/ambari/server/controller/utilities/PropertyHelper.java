// Stand-in for the Ambari server's PropertyHelper: property ids are "category/name".
package org.apache.ambari.server.controller.utilities;

public class PropertyHelper {
  private PropertyHelper() {
  }

  public static String getPropertyId(String category, String name) {
    return category == null || category.isEmpty() ? name : category + "/" + name;
  }

  /**
   * The category ends at the first "/", so a name may hold "/" itself; no "/" means top-level ("").
   */
  public static String getPropertyCategory(String id) {
    int index = id.indexOf('/');
    return index < 0 ? "" : id.substring(0, index);
  }

  public static String getPropertyName(String id) {
    return id.substring(id.indexOf('/') + 1);
  }
}
