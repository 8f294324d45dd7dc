/*
 * Shared names of the paging and filter query parameters used by listing endpoints, plus a default
 * page size of 50.
 */
package com.wellerix.migration.cma.commons.utils;

/**
 * Util class for listing REST endpoints.
 */
public class PagingUtils {

  public static final int DEFAULT_PAGE_SIZE = 50;
  public static final String PAGE_NUMBER = "pageNumber";
  public static final String PAGE_SIZE = "pageSize";

  public static final String KEYWORD = "keyword";
  public static final String LABEL = "label";
  public static final String TRANSITION_ID = "transitionId";

}
