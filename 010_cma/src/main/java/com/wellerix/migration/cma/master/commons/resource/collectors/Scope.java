package com.wellerix.migration.cma.master.commons.resource.collectors;

/**
 * Scope of a REST resource: the HTTP verb a policy allows on it. The name is what the resource and
 * policy CSV files and the access filters compare.
 */
public enum Scope {
    GET,
    POST,
    PUT,
    DELETE
}
