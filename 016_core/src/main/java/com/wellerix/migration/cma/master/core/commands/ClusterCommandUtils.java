/*
 * Tail truncation of log text: text longer than the limit keeps only its last limitSize
 * characters, prefixed with three dots. For example, limit 3 turns "abcdef" into "...def".
 */
package com.wellerix.migration.cma.master.core.commands;

import jakarta.annotation.Nullable;

public class ClusterCommandUtils {

    public static int LOG_MAX_SIZE = 524288;

    @Nullable
    public static String truncateLogContent(@Nullable String logContent, int limitSize) {
        if (logContent != null && logContent.length() > limitSize) {
            return "..." + logContent.substring(logContent.length() - limitSize);
        } else {
            return logContent;
        }
    }

    public static boolean isLogContentTruncated(@Nullable String logContent, int limitSize) {
        return logContent != null && logContent.length() > limitSize;
    }
}
