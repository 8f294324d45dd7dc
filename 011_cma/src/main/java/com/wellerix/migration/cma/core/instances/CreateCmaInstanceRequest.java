/*
 * Holds one private url string and declares no constructor or accessors.
 */
package com.wellerix.migration.cma.core.instances;

public class CreateCmaInstanceRequest {

    private String cmaInstanceUrl;
}
