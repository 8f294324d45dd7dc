// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * The certificates (PEM) the cluster manager hands out as its truststore, and its password.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tls {
    private String truststorePassword;
    private List<String> certificates = new ArrayList<>();
}
