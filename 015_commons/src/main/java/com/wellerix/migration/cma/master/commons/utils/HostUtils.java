/*
 * Expands comma-separated host specs into individual host names, looks up addresses and the local
 * host name, and lists a cluster's hosts other than its server. getHostnames splits the input on
 * commas, trims each part and passes it to calculateHostnamesFromPattern. That method either
 * expands a numeric range or keeps the name only if it passes the hostname pattern, so names that
 * fail are dropped without an error.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterHost;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class HostUtils {

    private HostUtils() {
    }

    private static final String HOSTNAME_RANGE_REGEX = "(?<range>[{\\[](?<lb>\\d+)(?:-|\\.{2})(?<ub>\\d+)[}\\]])";
    private static final Pattern HOSTNAME_RANGE_PATTERN = Pattern.compile(HOSTNAME_RANGE_REGEX);

    private static final String VALID_HOSTNAME_REGEX = "(^(?!-)[a-zA-Z0-9-]{1,63}(?<!-)(\\.[a-zA-Z0-9-]{1,63})*$)";
    private static final Pattern VALID_HOSTNAME_PATTERN = Pattern.compile(VALID_HOSTNAME_REGEX);

    public static String getCommaSeparatedHostnames(String hostnames) {
        // Null input returns null here, whereas getHostnames would fail when it calls split on
        // null.
        return ((hostnames != null) ? String.join(",", getHostnames(hostnames)) : null);
    }

    public static List<String> getHostnames(String hostnames) {
        return Arrays.stream(hostnames.split(",")).map(String::trim).map(HostUtils::calculateHostnamesFromPattern)
                .flatMap(Collection::stream).collect(Collectors.toList());
    }

    public static List<String> calculateHostnamesFromPattern(String hostname) {
        List<String> results = new ArrayList<>();
        Matcher matcher = HOSTNAME_RANGE_PATTERN.matcher(hostname);
        // Only the first range in a name is expanded. For "web[1-3]", lb=1 and ub=3, and the loop
        // replaces "[1-3]" to give web1, web2 and web3. If lb is greater than ub, the result is
        // empty. Expanded names are not checked against the hostname pattern.
        if (matcher.find()) {
            int lowerBound = Integer.parseInt(matcher.group("lb"));
            int upperBound = Integer.parseInt(matcher.group("ub"));
            for (int i = lowerBound; i < upperBound + 1; i++) {
                results.add(hostname.replace(matcher.group("range"), String.valueOf(i)));
            }
        } else {
            matcher = VALID_HOSTNAME_PATTERN.matcher(hostname);
            if (matcher.find()) {
                results.add(hostname);
            }
        }
        return results;
    }

    public static String getIpAddress(String hostname) throws UnknownHostException {
        InetAddress inetAddress = InetAddress.getByName(hostname);
        return inetAddress.getHostAddress();
    }

    public static String getHostname() {
        try {
            InetAddress local = InetAddress.getLocalHost();
            String canonical = local.getCanonicalHostName();
            // When reverse lookup fails, getCanonicalHostName returns the textual IP, which
            // matches getHostAddress. In that case the plain host name is used instead.
            if (canonical == null || canonical.equals(local.getHostAddress())) {
                return local.getHostName();
            }
            return canonical;
        } catch (UnknownHostException e) {
            // The checked lookup failure is rethrown as the unchecked ApiException.
            throw new ApiException(e);
        }
    }

    /**
     * The server host is compared after trimming, so a host name with surrounding spaces is
     * excluded too.
     */
    public static List<String> getClusterHostsOnly(Cluster cluster) {
        // The server host is compared as it is, without trimming. The result keeps the cluster's
        // host order and holds the trimmed names.
        String sourceServerHost = cluster.getServer().getHost();
        return cluster.getHosts().stream()
                .map(ClusterHost::getHostName)
                .map(String::trim)
                .filter(host -> !Objects.equals(sourceServerHost, host))
                .collect(Collectors.toList());
    }
}
