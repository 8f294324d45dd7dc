/*
 * Shared paging defaults and query parameter names; the HDFS location endpoint falls back to
 * DEFAULT_PAGE_SIZE (50) when no pageSize is sent.
 */
package com.wellerix.migration.cma.plugins.pc.scan;

public class PagingUtils {

    public static final int DEFAULT_PAGE_SIZE = 50;
    public static final String PAGE_NUMBER = "pageNumber";
    public static final String PAGE_SIZE = "pageSize";
    public static final String KEYWORD = "keyword";
    public static final String LABEL = "label";
}
