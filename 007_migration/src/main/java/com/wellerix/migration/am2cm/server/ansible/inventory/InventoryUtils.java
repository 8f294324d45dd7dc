/*
 * Trims each host name, appends the SSH settings, and joins the lines with newlines. For example,
 * [" h1", "h2"] with " x" gives "h1 x", a newline, then "h2 x". An empty collection gives "".
 */
package com.wellerix.migration.am2cm.server.ansible.inventory;

import java.util.Collection;
import java.util.stream.Collectors;

public class InventoryUtils {
    public static String getHostsWithSsh(Collection<String> hostComponents, String sshSettings) {
        return hostComponents.stream()
                .map(String::trim)
                .map(hostName -> hostName + sshSettings)
                .collect(Collectors.joining("\n"));
    }
}
