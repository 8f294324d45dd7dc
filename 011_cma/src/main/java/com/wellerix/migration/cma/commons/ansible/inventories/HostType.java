/*
 * Two kinds of inventory host, source or target, with a lookup by name.
 */
package com.wellerix.migration.cma.commons.ansible.inventories;

import java.util.Objects;

public enum HostType {
  SOURCE, TARGET;

  public static HostType getHostType(String hostType) {
    for (HostType ht : HostType.values()) {
      if (Objects.equals(ht.name(), hostType)) {
        return ht;
      }
    }
    // The match on the exact constant name is case-sensitive, so null, "source" or any unknown
    // text gives null.
    return null;
  }
}
