package com.wellerix.migration.clusterdefs;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.wellerix.migration.cmtemplate.model.HostTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * One cluster of cluster-topology.yml (one YAML document each): the cluster name, the template file
 * made for it, the services to convert, its host templates and how to reach its cluster manager.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterDef {

    private String clusterName;

    private String templateName;

    /**
     * Empty means every service.
     */
    private List<String> services = new ArrayList<>();

    private List<HostTemplate> hostTemplates;

    private CMConfig cm;

    public ClusterDef() {
    }

    public ClusterDef(String clusterName, String templateName) {
        this.clusterName = clusterName;
        this.templateName = templateName;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }

    public List<HostTemplate> getHostTemplates() {
        return hostTemplates;
    }

    public void setHostTemplates(List<HostTemplate> hostTemplates) {
        this.hostTemplates = hostTemplates;
    }

    public CMConfig getCm() {
        return cm;
    }

    public void setCm(CMConfig cm) {
        this.cm = cm;
    }
}
