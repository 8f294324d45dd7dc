/*
 * Product and version pair, mapped by Gson to its keys and read by Jackson, which skips unknown
 * keys; Jackson builds it through the no-argument constructor.
 */
package com.wellerix.migration.cmtemplate.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A product (parcel) and version a cluster template needs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product {

    @SerializedName("version")
    @Expose
    private String version;

    @SerializedName("product")
    @Expose
    private String product;

    public Product() {
    }

    /**
     * Takes version first and product second; since both are String, swapped arguments still
     * compile.
     */
    public Product(String version, String product) {
        this.version = version;
        this.product = product;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }
}
