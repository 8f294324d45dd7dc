/*
 * Like BPConfigItem's name/value pair, with an added sensitive flag, mapped by Gson under the keys
 * in its annotations; Config holds a list of these.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One configuration item.
 */
public class Item {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("value")
    @Expose
    private String value;

    /**
     * A boxed Boolean, so it is null when the key is absent; unboxing it without a check throws
     * NullPointerException.
     */
    @SerializedName("sensitive")
    @Expose
    private Boolean sensitive;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getSensitive() {
        return sensitive;
    }

    public void setSensitive(Boolean sensitive) {
        this.sensitive = sensitive;
    }
}
