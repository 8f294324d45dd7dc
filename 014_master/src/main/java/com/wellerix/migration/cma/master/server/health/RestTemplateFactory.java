/*
 * Builds a new RestTemplate around the given request factory on each call, so connection settings
 * such as TLS and timeouts come from that factory.
 */
package com.wellerix.migration.cma.master.server.health;

import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class RestTemplateFactory {

    private RestTemplateFactory() {
    }

    public static RestTemplate create(HttpComponentsClientHttpRequestFactory requestFactory) {
        return new RestTemplate(requestFactory);
    }

}
