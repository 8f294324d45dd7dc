/*
 * Checks how UrlUtils adds the default port and scheme.
 */
package com.wellerix.migration.common.utils;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class UrlUtilsTest {

    @Test
    void serverUrlIsNormalisedToProtocolHostAndPort() {
        assertThat(UrlUtils.getServerUrlWithoutEndSlash("https://cm.example.com/")).isEqualTo("https://cm.example.com:443");
        assertThat(UrlUtils.getServerUrlWithoutEndSlash("http://ambari.example.com:8080/")).isEqualTo("http://ambari.example.com:8080");
        // A bare host name gets scheme http and port 80, as an https URL without a port gets 443.
        assertThat(UrlUtils.getUrlParts("cm.example.com"))
                .isEqualTo(new UrlUtils.UrlParts("http", "cm.example.com", "80"));
    }
}
