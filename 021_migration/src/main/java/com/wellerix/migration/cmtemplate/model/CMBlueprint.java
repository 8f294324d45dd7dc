/*
 * Root of a cluster template: products, services and host templates describe the layout, and the
 * instantiator binds real hosts to it. Gson writes each @SerializedName field under its key,
 * Jackson reads it while skipping unknown keys, and fileName exists only in memory alongside the
 * object.
 */
package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A cluster-manager cluster template (blueprint). fileName is where the writer puts it and is not part of the
 * JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CMBlueprint implements com.wellerix.migration.cmtemplate.CMTemplate {

    /**
     * Free text; nothing in this class checks it against the versions listed in products.
     */
    @SerializedName("cdhVersion")
    @Expose
    private String cdhVersion;

    @SerializedName("displayName")
    @Expose
    private String displayName;

    @SerializedName("products")
    @Expose
    private List<Product> products;

    @SerializedName("services")
    @Expose
    private List<BPService> services;

    /**
     * The instantiator's hosts point at these entries by refName, through each BPHost's
     * hostTemplateRefName.
     */
    @SerializedName("hostTemplates")
    @Expose
    private List<HostTemplate> hostTemplates;

    /**
     * Null when the JSON has no instantiator key.
     */
    @SerializedName("instantiator")
    @Expose
    private Instantiator instantiator;

    /**
     * Marked transient, so Gson neither writes nor reads it, and after parsing JSON it is null
     * until setFileName is called.
     */
    private transient String fileName;

    public String getCdhVersion() {
        return cdhVersion;
    }

    public void setCdhVersion(String cdhVersion) {
        this.cdhVersion = cdhVersion;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public List<BPService> getServices() {
        return services;
    }

    public void setServices(List<BPService> services) {
        this.services = services;
    }

    public List<HostTemplate> getHostTemplates() {
        return hostTemplates;
    }

    public void setHostTemplates(List<HostTemplate> hostTemplates) {
        this.hostTemplates = hostTemplates;
    }

    public Instantiator getInstantiator() {
        return instantiator;
    }

    public void setInstantiator(Instantiator instantiator) {
        this.instantiator = instantiator;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
