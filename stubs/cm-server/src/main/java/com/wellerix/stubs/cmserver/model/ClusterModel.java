// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything the stand-in serves. The clusters and hosts have the shape of a deployment template,
 * so a template written by the conversion tool can be loaded as a model. users and tokens are the
 * accepted credentials; with neither given, requests are not authenticated.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterModel {
    private String apiVersion = "v44";
    private String cmVersion;
    private List<User> users = new ArrayList<>();
    private List<String> tokens = new ArrayList<>();
    private List<Peer> peers = new ArrayList<>();
    private List<Host> hosts = new ArrayList<>();
    private List<Cluster> clusters = new ArrayList<>();
    private ConfigList cmConfig;
    private List<CmInstance> cmInstances = new ArrayList<>();
    private Kerberos kerberos;
    private Tls tls;
    private List<Command> commands = new ArrayList<>();
}
