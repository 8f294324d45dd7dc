/*
 * Expands and filters hostname lists and resolves host addresses. getHostnames splits a
 * comma-separated string, trims each entry and expands it through calculateHostnamesFromPattern.
 * That method turns one numeric range into one hostname per number and drops entries that fail a
 * hostname syntax check. The cluster-hosts methods list a cluster's host names minus the cluster's
 * own server host.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;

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

    /**
     * Matches ranges such as [1-3] or {1..3}, and mixed brackets like [1..3} also match because
     * each side is checked separately. The named groups capture both bounds and the whole range
     * text.
     */
    private static final String HOSTNAME_RANGE_REGEX = "(?<range>[{\\[](?<lb>\\d+)(?:-|\\.{2})(?<ub>\\d+)[}\\]])";
    private static final Pattern HOSTNAME_RANGE_PATTERN = Pattern.compile(HOSTNAME_RANGE_REGEX);
    /**
     * Accepts dot-separated labels of 1 to 63 letters, digits or hyphens. The anchors and
     * lookarounds keep the whole string from starting or ending with a hyphen.
     */
    private static final String VALID_HOSTNAME_REGEX = "(^(?!-)[a-zA-Z0-9-]{1,63}(?<!-)(\\.[a-zA-Z0-9-]{1,63})*$)";
    private static final Pattern VALID_HOSTNAME_PATTERN = Pattern.compile(VALID_HOSTNAME_REGEX);

    public static String getCommaSeparatedHostnames(String hostnames) {
        // Null input yields null rather than an empty string.
        return (hostnames != null) ? String.join(",", getHostnames(hostnames)) : null;
    }

    public static List<String> getHostnames(String hostnames) {
        // Entries that do not expand to valid names disappear from the list instead of raising an
        // error.
        return Arrays.stream(hostnames.split(","))
                .map(hostname -> hostname.trim())
                .map(HostUtils::calculateHostnamesFromPattern)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
    }

    public static List<String> calculateHostnamesFromPattern(String hostname) {
        List<String> results = new ArrayList<>();
        Matcher matcher = HOSTNAME_RANGE_PATTERN.matcher(hostname);
        // Only the first range found is parsed, so "node[1-3].lan" gives node1.lan, node2.lan and
        // node3.lan. Because replace substitutes every identical copy of the range text, all
        // copies get the same number.
        if (matcher.find()) {
            final int lowerBound = Integer.parseInt(matcher.group("lb"));
            final int upperBound = Integer.parseInt(matcher.group("ub"));
            // The upper bound is inclusive. A lower bound above the upper bound yields no hosts,
            // and expanded names are not syntax-checked.
            for (int i = lowerBound; i < upperBound + 1; i++) {
                results.add(hostname.replace(matcher.group("range"), String.valueOf(i)));
            }
        } else {
            // Because the pattern is anchored, find only succeeds when the whole entry is valid,
            // so "host_1" is dropped.
            Matcher validityMatcher = VALID_HOSTNAME_PATTERN.matcher(hostname);
            if (validityMatcher.find()) {
                results.add(hostname);
            }
        }
        return results;
    }

    public static String getIpAddress(String hostname) throws UnknownHostException {
        // This may perform a DNS lookup, and it throws UnknownHostException when the name cannot
        // be resolved.
        InetAddress inetAddress = InetAddress.getByName(hostname);
        return inetAddress.getHostAddress();
    }

    /**
     * Excludes the source server's own host, compared after trimming.
     */
    public static List<String> getSourceClusterHostsOnly(SourceCluster sourceCluster) {
        // The comparison is exact and case-sensitive against the server host as stored, and a null
        // server host excludes nothing.
        final String sourceServerHost = sourceCluster.getSourceServer().getHost();
        return sourceCluster.getHosts().stream()
                .map(SourceClusterHost::getHostName)
                .map(String::trim)
                .filter(host -> !Objects.equals(sourceServerHost, host))
                .collect(Collectors.toList());
    }

    /**
     * Applies the same filtering as the source variant to the target cluster's hosts and its
     * target server host.
     */
    public static List<String> getTargetClusterHostsOnly(TargetCluster targetCluster) {
        final String serverHost = targetCluster.getTargetServer().getHost();
        return targetCluster.getHosts().stream()
                .map(TargetClusterHost::getHostName)
                .map(String::trim)
                .filter(host -> !Objects.equals(serverHost, host))
                .collect(Collectors.toList());
    }
}
