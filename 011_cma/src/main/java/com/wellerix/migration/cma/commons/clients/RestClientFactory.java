/*
 * Static entry point returning a new RestClient on every call.
 */
package com.wellerix.migration.cma.commons.clients;

public class RestClientFactory {

    public static RestClient create() {
        return new RestClient();
    }
}
