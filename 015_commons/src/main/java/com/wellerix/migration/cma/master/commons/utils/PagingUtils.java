/*
 * Holds shared paging constants: a default page size of 50 and the string keys for page number,
 * size, keyword, label, transition id and sort settings.
 */
package com.wellerix.migration.cma.master.commons.utils;

public class PagingUtils {

    public static final int DEFAULT_PAGE_SIZE = 50;
    public static final String PAGE_NUMBER = "pageNumber";
    public static final String PAGE_SIZE = "pageSize";
    public static final String KEYWORD = "keyword";
    public static final String LABEL = "label";
    public static final String TRANSITION_ID = "transitionId";
    public static final String SORT_BY = "sortBy";
    public static final String SORT_DIRECTION = "sortDirection";

    private PagingUtils(){}
}
