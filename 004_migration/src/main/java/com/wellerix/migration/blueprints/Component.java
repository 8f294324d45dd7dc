package com.wellerix.migration.blueprints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One component entry of a blueprint host group, e.g. NAMENODE.
 */
public class Component {

    @SerializedName("name")
    @Expose
    private String name;

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    @Override
    public String toString(){
	String msg = "[Component] name="+this.name;
	return msg;
    }

}
