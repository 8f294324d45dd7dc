package com.wellerix.migration.cma.core.commands;

import jakarta.annotation.Nullable;

public class ClusterCommandUtils {

    /**
     * Log max size
     */
    public static int LOG_MAX_SIZE = 512 * 1024;

    /**
     * Keeps only the last limitSize characters of the log content, prefixed with "...".
     */
    @Nullable
    public static String truncateLogContent(@Nullable String logContent, int limitSize) {
        if (logContent != null && logContent.length() > limitSize) {
            // The result has limitSize plus 3 characters; with LOG_MAX_SIZE that is 524288 + 3 =
            // 524291.
            return "..." + logContent.substring(logContent.length() - limitSize);
        }
        return logContent;
    }

    /**
     * True exactly when truncateLogContent would shorten the content.
     */
    public static boolean isLogContentTruncated(@Nullable String logContent, int limitSize) {
        return (logContent != null && logContent.length() > limitSize);
    }

}
