// Part of the cluster-manager REST API stand-in (stubs/cm-server).
package com.wellerix.stubs.cmserver;

/**
 * A cluster, service, role config group or route the request names does not exist; answered with
 * 404.
 */
public class NotFoundException extends RuntimeException {
    public NotFoundException(String message) {
        super(message);
    }
}
