/*
 * Plain Gson-mapped holder: each field is read from and written under the JSON key in its
 * @SerializedName, and the accessors assign and return values with no checks.
 */
package com.wellerix.migration.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The operating system distribution a host reports.
 */
public class Distribution {

    /**
     * Kept as a raw string, so any value the host reports is accepted; a missing key leaves it
     * null.
     */
    @SerializedName("distributionType")
    @Expose
    private String distributionType;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("version")
    @Expose
    private String version;

    public String getDistributionType() {
        return distributionType;
    }

    public void setDistributionType(String distributionType) {
        this.distributionType = distributionType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
