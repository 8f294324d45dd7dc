/*
 * Holds one configuration section as Gson reads it from JSON, putting the "properties_attributes"
 * object into a PropertiesAttributes and the "properties" object into a Properties.
 */
package com.wellerix.migration.blueprints;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfigType {

    /**
     * A key missing from the JSON leaves its field null, so callers of either getter should check
     * for null.
     */
    @SerializedName("properties_attributes")
    @Expose
    private PropertiesAttributes propertiesAttributes;

    @SerializedName("properties")
    @Expose
    private Properties properties;

    public PropertiesAttributes getPropertiesAttributes() {
        return propertiesAttributes;
    }

    public void setPropertiesAttributes(PropertiesAttributes propertiesAttributes) {
        this.propertiesAttributes = propertiesAttributes;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }


}
