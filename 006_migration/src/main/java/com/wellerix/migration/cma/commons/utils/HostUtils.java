package com.wellerix.migration.cma.commons.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class HostUtils {

  /**
   * Matches a numeric range in braces or brackets, with "-" or ".." between the bounds, e.g.
   * "node[1-3]" or "node{01..03}". The opening and closing brackets need not pair up.
   */
  private final static String HOSTNAME_RANGE_REGEX = "(?<range>[{\\[](?<lb>\\d+)(?:-|\\.{2})(?<ub>\\d+)[}\\]])";
  private static final Pattern HOSTNAME_RANGE_PATTERN = Pattern.compile(HOSTNAME_RANGE_REGEX);


  /**
   * Returns a comma separated hostname list
   * @param hostnames host name separated by comma or host name patterns
   * @return comma separated list of host names or null if input parameter is null
   */
  public static String getCommaSeparatedHostnames(String hostnames) {
    return hostnames != null ? String.join(",", getHostnames(hostnames)) : null;
  }

  /**
   * Calculates host name list.
   * Enumerates processed hostname if it contains host names pattern.
   * @param hostnames host name separated by comma or host name patterns
   * @return List of String containing calculated host names
   */
  public static List<String> getHostnames(String hostnames) {
    // Entries are split on commas only, and surrounding spaces are kept in each name.
    return Arrays.stream(hostnames.split(","))
        .map(HostUtils::calculateHostnamesFromPattern)
        .flatMap(Collection::stream)
        .collect(Collectors.toList());
  }

  /**
   * Only the first range in a name is expanded. For example, "h[1-3].x" gives h1.x, h2.x and h3.x.
   * Bounds are parsed as ints, so "{01..03}" yields 1, 2 and 3 without leading zeros. If the lower
   * bound exceeds the upper, the result is empty and the name drops out.
   */
  public static List<String> calculateHostnamesFromPattern(String hostname) {
    List<String> results = new ArrayList<>();
    Matcher matcher = HOSTNAME_RANGE_PATTERN.matcher(hostname);
    if (matcher.find()) {
      int lowerBound = Integer.parseInt(matcher.group("lb"));
      int upperBound = Integer.parseInt(matcher.group("ub"));
      for (int i = lowerBound; i < upperBound + 1; i++) {
        results.add(hostname.replace(matcher.group("range"), String.valueOf(i)));
      }
    } else {
      results.add(hostname);
    }
    return results;
  }

  public static String getIpAddress(String hostname) throws UnknownHostException {
    InetAddress inetAddress = InetAddress.getByName(hostname);
    return inetAddress.getHostAddress();
  }

}
