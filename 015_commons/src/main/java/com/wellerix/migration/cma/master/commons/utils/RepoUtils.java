/*
 * Builds the repository URL for a cluster manager server version and checks its syntax.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepoUtils {

	private RepoUtils() {
	}

	private static final Logger LOGGER = LoggerFactory.getLogger(RepoUtils.class);

	private static final Pattern SERVER_VERSION = Pattern.compile("(?<majorVersion>\\d+)\\.\\d+\\.\\d+(?<patchVersion>-h\\d{1,2}-\\d+)?");

	public static String getClusterManagerRepoUrl(String repoUrl, String serverVersion) {
		if (serverVersion == null || repoUrl == null) {
			LOGGER.warn("Could not generate cluster manager repo base url because serverVersion and/or repoUrl is null!!");
			return null;
		}

		Matcher matcher = SERVER_VERSION.matcher(serverVersion);
		int clouderaHostIndex = repoUrl.toLowerCase().indexOf("archive.wellerix.com");
		// The version path is added only when the URL contains the fixed archive host and the
		// version matches. For example, 7.11.3 adds /cm7/7.11.3 and 7.11.3-h1-123 adds
		// /cm7/patch/7.11.3-h1-123.
		if (matcher.find() && clouderaHostIndex >= 0) {
			boolean isPatchVersion = matcher.group("patchVersion") != null;
			String majorVersion = matcher.group("majorVersion");
			repoUrl += "/cm" + majorVersion + "/" + (isPatchVersion ? "patch/" : "") + serverVersion;
		}

		try {
			// Only URI and URL syntax is checked, and a bad URL throws ApiException; null inputs
			// have already returned null above.
			new URI(repoUrl).toURL();
		} catch (MalformedURLException | URISyntaxException e) {
			throw new ApiException("Not valid repo url: " + repoUrl, e);
		}

		return repoUrl;
	}

}
