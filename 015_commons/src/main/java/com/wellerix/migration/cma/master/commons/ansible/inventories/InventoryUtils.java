/*
 * Formats host lists for inventory files.
 */
package com.wellerix.migration.cma.master.commons.ansible.inventories;

import java.util.Collection;
import java.util.Objects;
import java.util.stream.Collectors;

public class InventoryUtils {

    private InventoryUtils() {
    }

    /**
     * Nulls are dropped and names trimmed; hosts [" a ", null, "b"] with settings " s" give "a
     * s\nb s", and an empty collection gives "".
     */
    public static String getHostsWithSsh(Collection<String> hostComponents, String sshSettings) {
        return hostComponents.stream()
            .filter(Objects::nonNull)
            .map(String::trim)
            .map(hostName -> hostName + sshSettings)
            .collect(Collectors.joining("\n"));
    }
}
