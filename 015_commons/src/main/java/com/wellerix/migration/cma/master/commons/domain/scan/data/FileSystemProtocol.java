/*
 * Recognises, adds and strips path scheme prefixes for four protocols. Detection tries the
 * constants in declaration order, checking each one against all its prefixes, and returns the
 * first match or null. Adding and removing use only the calling constant's own prefixes. Null
 * paths give null or false.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import java.util.List;

import lombok.Getter;

@Getter
public enum FileSystemProtocol {
    HDFS(List.of("hdfs://")),
    OZONE(List.of("ofs://", "o3fs://", "o3://")),
    FILE(List.of("file:")),
    LOCAL(List.of("local:"));

    private final List<String> prefixes;
    private final String mainPrefix;

    FileSystemProtocol(List<String> prefixes) {
        this.prefixes = prefixes;
        this.mainPrefix = prefixes.get(0);
    }

    // Common logic to compute protocol
    public static FileSystemProtocol fromPath(String path) {
        if (path == null) {
            return null;
        }
        for (FileSystemProtocol protocol : FileSystemProtocol.values()) {
            if (protocol.hasPrefix(path)) {
                return protocol;
            }
        }
        return null;
    }

    // Tests whether the path has this protocol
    public boolean hasPrefix(String path) {
        if (path == null) {
            return false;
        }
        return prefixes.stream().anyMatch(path::startsWith);
    }

    // Adds protocol (if not already there)
    public String addPrefix(String path) {
        if (path == null) {
            return null;
        }
        return hasPrefix(path) ? path : mainPrefix + path;
    }

    // Removes protocol (if present)
    public String removePrefix(String path) {
        if (path == null) {
            return null;
        }
        // Strips only the first prefix that matches, in list order.
        for (String prefix : prefixes) {
            if (path.startsWith(prefix)) {
                return path.substring(prefix.length());
            }
        }
        return path; // no prefix found, return as is
    }
}
