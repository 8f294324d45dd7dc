/*
 * Holds one private instance URL field, with no accessors declared.
 */
package com.wellerix.migration.cma.master.core.instances;

public class CreateCmaInstanceRequest {

    private String cmaInstanceUrl;
}
