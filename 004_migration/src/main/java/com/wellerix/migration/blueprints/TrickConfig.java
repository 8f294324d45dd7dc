/*
 * Pairs a config type name with its ConfigTypeValues through plain accessors; toString joins the
 * name and the values' own toString with a tab, so one log line shows the type and its whole
 * property map.
 */
package com.wellerix.migration.blueprints;

public class TrickConfig {

    String configType;
    ConfigTypeValues configTypeValues;

    public String getConfigType() {
	return configType;
    }
    public void setConfigType(String configType) {
	this.configType = configType;
    }
    public ConfigTypeValues getConfigTypeValues() {
	return configTypeValues;
    }
    public void setConfigTypeValues(ConfigTypeValues configTypeValues) {
	this.configTypeValues = configTypeValues;
    }

    @Override
    public String toString(){

	String msg = "[TrickConfig] configType="+this.configType+"\tconfigTypeValues="+this.configTypeValues;
	return msg;
    }

}
