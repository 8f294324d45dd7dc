/*
 * Derives a cluster manager repository URL from a base repo URL and a server version, then checks
 * that the result parses as both a URL and a URI.
 */
package com.wellerix.migration.cma.commons.utils;

import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for building Cloudera Manager repository URLs.
 *
 */
public class RepoUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(RepoUtils.class);

  private static final Pattern SERVER_VERSION = Pattern.compile("(?<majorVersion>\\d+)\\.\\d+\\.\\d+(?<patchVersion>-h\\d{1,2}-\\d+)?");

  public static String getClusterManagerRepoUrl(final String repoUrl, final String serverVersion) {
    // A missing input gives null plus a warning, not an exception.
    if (serverVersion == null || repoUrl == null) {
      LOGGER.warn("Could not generate cluster manager repo base url because serverVersion and/or repoUrl is null!!");
      return null;
    }

    Matcher         matcher = SERVER_VERSION.matcher(serverVersion);
    String          url     = repoUrl;
    // The host check ignores case; for any other host the base URL is kept unchanged.
    int clouderaHostIndex   = url.toLowerCase().indexOf("archive.wellerix.com");

    if (matcher.find() && clouderaHostIndex >= 0) {
      boolean isPatchVersion = matcher.group("patchVersion") != null;
      String  majorVersion   = matcher.group("majorVersion");
      // Appends the whole server version, not just the matched part. For base B, "7.11.3-h2-12345"
      // gives B/cm7/patch/7.11.3-h2-12345, while "7.11.3" gives B/cm7/7.11.3.
      url += "/cm" + majorVersion + "/" + (isPatchVersion ? "patch/" : "") + serverVersion;
    }

    try {
      // Whether extended or unchanged, the URL is validated, and either parse failure becomes an
      // ApiException.
      new URL(url).toURI();
      return url;
    }
    catch (MalformedURLException | URISyntaxException exception) {
      throw new ApiException("Not valid repo url: " + url, exception);
    }
  }
}
