// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cluster manager's Kerberos settings. keys holds the key (base64, aes256-cts-hmac-sha1-96) of
 * each principal a keytab was retrieved for; a principal's key is made on its first retrieval and
 * kept, so later keytabs carry the same key.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Kerberos {
    private String kdcType;
    private String kerberosRealm;
    private String kdcHost;
    private String adminHost;
    private String domain;
    private Map<String, String> keys = new LinkedHashMap<>();
}
