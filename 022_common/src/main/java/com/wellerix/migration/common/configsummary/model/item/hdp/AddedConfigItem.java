/*
 * An entry on the hdp side that adds an hdp7 key and value to the inherited orig key, value and
 * change type. The hdp7 pair appears only in equality and in the five-column CSV row; toString
 * shows the orig pair alone.
 */
package com.wellerix.migration.common.configsummary.model.item.hdp;

import com.wellerix.migration.common.Utils;

import org.apache.commons.lang3.StringUtils;

public class AddedConfigItem extends HdpConfigItem {

    private final String hdp7Key;
    private final String hdp7Value;

    public AddedConfigItem(String origKey, String origValue, String hdp7Key, String hdp7Value, String changeType) {
        super(origKey, origValue, changeType);
        this.hdp7Key = hdp7Key;
        this.hdp7Value = hdp7Value;
    }

    @Override
    public String toString() {
        // The orig value is printed raw here, not passed through Utils.escapeConfigValue as in
        // writeToCsv.
        return origKey + "  :  " + origValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AddedConfigItem)) {
            return false;
        }

        // Change type is not part of equality, so two items that differ only in it compare equal.
        return StringUtils.equals(origKey, ((AddedConfigItem) o).origKey) &&
               StringUtils.equals(origValue, ((AddedConfigItem) o).origValue) &&
               StringUtils.equals(hdp7Key, ((AddedConfigItem) o).hdp7Key) &&
               StringUtils.equals(hdp7Value, ((AddedConfigItem) o).hdp7Value);
    }

    @Override
    public String writeToCsv() {
        return hdpChangeType + "\t" +
                origKey + "\t" +
                Utils.escapeConfigValue(origValue) + "\t" +
                hdp7Key + "\t" +
                Utils.escapeConfigValue(hdp7Value);
    }
}
