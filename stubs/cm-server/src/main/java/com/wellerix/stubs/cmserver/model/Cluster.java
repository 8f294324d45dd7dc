// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cluster {
    private String name;
    private String displayName;
    private String fullVersion;
    private String uuid;
    /**
     * The id under which a replication manager proxies this cluster's API.
     */
    private String crn;
    /**
     * When not given, worked out from the services' health and state.
     */
    private String entityStatus;
    private boolean kerberized;
    private boolean tlsEnabled;
    private List<Service> services = new ArrayList<>();
    private List<Parcel> parcels = new ArrayList<>();
    private List<Tag> tags = new ArrayList<>();
}
