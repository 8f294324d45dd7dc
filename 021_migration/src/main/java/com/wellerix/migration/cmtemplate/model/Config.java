/*
 * Wraps the item list under an items key, so in JSON the items sit one level below config; a
 * missing key leaves the list null.
 */
package com.wellerix.migration.cmtemplate.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list of configuration items.
 */
public class Config {

    @SerializedName("items")
    @Expose
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }
}
