package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Answer of the cluster manager's single-host read.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class HostResponse {
    private String hostId;
    private String hostname;
    private String ipAddress;
}
