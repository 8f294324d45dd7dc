/*
 * Gson-mapped host group of a blueprint. Each field is bound to its JSON key by @SerializedName
 * and included by @Expose. A key missing from the JSON leaves its field null, so each list getter
 * may return null. toString shows the name, cardinality and components but leaves out the hosts
 * and configurations.
 */
package com.wellerix.migration.blueprints;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the blueprint's host_groups: its components, its hosts and the configurations that
 * apply to that group only.
 */
public class HostGroup {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Kept as the string the blueprint holds, e.g. "1".
     */
    @SerializedName("cardinality")
    @Expose
    private String cardinality;

    @SerializedName("components")
    @Expose
    private List<Component> components;

    /**
     * The hosts assigned to this group.
     */
    @SerializedName("hosts")
    @Expose
    private List<Host> hosts;

    /**
     * Configurations that apply to this host group only.
     */
    @SerializedName("configurations")
    @Expose
    private List<Configuration> configurations;

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getCardinality() {
	return cardinality;
    }

    public void setCardinality(String cardinality) {
	this.cardinality = cardinality;
    }

    public List<Component> getComponents() {
	return components;
    }

    public void setComponents(List<Component> components) {
	this.components = components;
    }

    public List<Host> getHosts() {
	return hosts;
    }

    public void setHosts(List<Host> hosts) {
	this.hosts = hosts;
    }

    public List<Configuration> getConfigurations() {
	return configurations;
    }

    public void setConfigurations(List<Configuration> configurations) {
	this.configurations = configurations;
    }

    @Override
    public String toString(){
	// The components are rendered through the list's toString, one "[Component] name=..." entry
	// per element, and come out as "null" when absent.
	String msg = "[HostGroup] name="+this.name+"\tcardinality="+this.cardinality+"\tcomponents="+this.components;
	return msg;
    }

}
