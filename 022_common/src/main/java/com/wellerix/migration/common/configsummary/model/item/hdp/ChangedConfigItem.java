/*
 * An entry on the hdp side pairing the inherited orig key and value with the hdp7 key and value
 * they became. toString shows both on one line with the hdp7 side in parentheses. writeToCsv
 * writes change type and both pairs as five escaped tab-separated columns.
 */
package com.wellerix.migration.common.configsummary.model.item.hdp;

import com.wellerix.migration.common.Utils;

import org.apache.commons.lang3.StringUtils;

public class ChangedConfigItem extends HdpConfigItem {

    private final String hdp7Key;
    private final String hdp7Value;

    public ChangedConfigItem(String origKey, String origValue, String hdp7Key, String hdp7Value, String changeType) {
        super(origKey, origValue, changeType);
        this.hdp7Key = hdp7Key;
        this.hdp7Value = hdp7Value;
    }

    @Override
    public String toString() {
        // E.g. origKey x, hdp7Key y and both values 1 give "x ( y )   :  1". A differing hdp7Value
        // 2 would give "x ( y )   :  1 ( 2 )".
        return keyToString() + "  :  " + valueToString();
    }

    private String valueToString() {
        if (StringUtils.equals(origValue, hdp7Value)) {
            return origValue;
        }

        // Reached only when the values differ and hdp7Value is null; origValue 1 then shows as "1
        // (  ) ".
        if (hdp7Value == null) {
            return origValue +" (  ) ";
        }

        return origValue + " ( " + hdp7Value + " )";
    }

    private String keyToString() {
        return origKey + " ( " + hdp7Key + " ) ";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChangedConfigItem)) {
            return false;
        }

        // Change type is ignored, so items that differ only in change type are equal.
        return StringUtils.equals(origKey, ((ChangedConfigItem) o).origKey) &&
               StringUtils.equals(origValue, ((ChangedConfigItem) o).origValue) &&
               StringUtils.equals(hdp7Key, ((ChangedConfigItem) o).hdp7Key) &&
               StringUtils.equals(hdp7Value, ((ChangedConfigItem) o).hdp7Value);
    }

    @Override
    public String writeToCsv() {
        // Values are escaped here, but toString prints them raw.
        return hdpChangeType + "\t" +
                origKey + "\t" +
                Utils.escapeConfigValue(origValue) + "\t" +
                hdp7Key + "\t" +
                Utils.escapeConfigValue(hdp7Value);
    }
}
