package com.wellerix.migration.common.utils;

import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

public class UrlUtils {

    public static String toUrl(String hostname, int port, String protocol) {
        return String.format("%1$s://%2$s:%3$d", protocol, hostname, port);
    }

    private static final Pattern URL_PATTERN = Pattern.compile(
            "((http|https)://)?" + // protocol
                    "(www\\.)?" + // www
                    "([^:/|$]+)" + // hostname (up to the port or the path)
                    "(:([0-9]{2,5}))?" // port
    );

    private static final Pattern urlEndsWithSlashPattern = Pattern.compile(".*(?<=/)$");
    private static final Pattern urlPattern = Pattern.compile("^(https?://)([a-zA-Z0-9-_.@%+~#=]{2,})(:\\d+)?/?$");
    private static final Pattern urlNotEndsWithPeriodPattern = Pattern.compile(".*(?<!\\.)$");
    private static final Pattern urlNotEndsWithDashPattern = Pattern.compile(".*(?<!-)$");
    private static final Pattern urlNotStartsWithPeriodOrDashPattern = Pattern.compile("^(?![.-]).*$");

    @Data
    public static class UrlParts {
        final String protocol;
        final String host;
        final String port;
    }

    public static UrlParts getUrlParts(final String serverUrl) {
        final Matcher matcher = URL_PATTERN.matcher(serverUrl);

        if (matcher.find()) {
            String protocol = Optional.ofNullable(matcher.group(2)).orElse("http");
            String hostname = StringUtils.defaultString(matcher.group(3)) + matcher.group(4);
            String port = Optional.ofNullable(matcher.group(6)).orElse("https".equals(protocol) ? "443" : "80");
            return new UrlParts(protocol, hostname, port);
        }

        // Reached only when the input has no character outside ':/|$', as with an empty string.
        throw new RuntimeException("Invalid server url!! url: [" + serverUrl + "]");
    }

    public static String getServerUrlWithoutEndSlash(final String serverUrl) {
        final UrlParts urlParts = getUrlParts(serverUrl);

        return String.format("%s://%s:%s", urlParts.getProtocol(), urlParts.getHost(), urlParts.getPort());
    }

    public static String removeTrailingSlash(final String serverUrl) {
        return urlEndsWithSlashPattern.matcher(serverUrl).find()
                ? StringUtils.substring(serverUrl, 0, serverUrl.length() - 1)
                : serverUrl;
    }

    public static boolean isValidUrl(final String serverUrl) {
        final boolean urlIsOk = urlPattern.matcher(serverUrl).find();
        final boolean urlNotEndsWithPeriod = urlNotEndsWithPeriodPattern.matcher(serverUrl).find();
        final boolean urlNotEndsWithDash = urlNotEndsWithDashPattern.matcher(serverUrl).find();
        final boolean urlNotStartsWithPeriodOrDash = urlNotStartsWithPeriodOrDashPattern.matcher(serverUrl).find();

        return urlIsOk && urlNotEndsWithPeriod && urlNotEndsWithDash && urlNotStartsWithPeriodOrDash;
    }
}
