/*
 * Binds the JSON key "config_type" to a TrickConfig; toString embeds the TrickConfig's own
 * toString, so one log line shows the nested values too.
 */
package com.wellerix.migration.blueprints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Configuration {

    @SerializedName("config_type")
    @Expose
    private TrickConfig configType;

    public TrickConfig getConfigType() {
	return configType;
    }

    public void setConfigType(TrickConfig configType) {
	this.configType = configType;
    }

    @Override
    public String toString(){
	String msg = "[Configuration] configType="+this.configType;
	return msg;
    }

}
