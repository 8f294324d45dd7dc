/*
 * The two sides of a transition that an inventory host group belongs to.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories;

import java.util.Objects;

/**
 * Host Group type.
 */
public enum HostType {
    SOURCE,
    TARGET;

    /**
     * Exact, case-sensitive match on the constant name; null or unknown input gives null, not an
     * exception.
     */
    public static HostType getHostType(String hostType) {
        for (HostType ht : HostType.values()) {
            if (Objects.equals(ht.name(), hostType)) {
                return ht;
            }
        }
        return null;
    }
}
