package com.wellerix.migration.cma.master.commons.clients;

public class RestClientFactory {

    private RestClientFactory() {
        // Private constructor in utility class
    }

    /**
     * Returns a new RestClient on every call. Nothing is cached or shared.
     */
    public static RestClient create() {
        return new RestClient();
    }

}
