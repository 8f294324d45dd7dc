/*
 * Formats host names into inventory group text, one host per line, each trimmed and followed by
 * the ssh settings.
 */
package com.wellerix.migration.cma.commons.ansible.inventories;

import java.util.Collection;
import java.util.stream.Collectors;

public class InventoryUtils {

    public static String getHostsWithSsh(Collection<String> hostComponents, String sshSettings) {
        // Lines are joined with "\n" and no trailing newline; for example ["a ", "b"] with
        // settings " x=1" gives "a x=1\nb x=1", and an empty collection gives an empty string.
        return hostComponents.stream()
                .map(String::trim)
                .map(host -> host + sshSettings)
                .collect(Collectors.joining("\n"));
    }
}
