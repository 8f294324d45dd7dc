// Stand-in for the cluster-manager REST model ApiClusterTemplate (com.wellerix.api.swagger.model).
package com.wellerix.api.swagger.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The exported cluster template; only its host templates are read by the tools.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiClusterTemplate {
    private List<ApiClusterTemplateHostTemplate> hostTemplates;

    public List<ApiClusterTemplateHostTemplate> getHostTemplates() {
        return hostTemplates;
    }

    public void setHostTemplates(List<ApiClusterTemplateHostTemplate> hostTemplates) {
        this.hostTemplates = hostTemplates;
    }
}
