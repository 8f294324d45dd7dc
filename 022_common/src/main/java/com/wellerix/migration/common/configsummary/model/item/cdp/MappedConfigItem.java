/*
 * An entry pairing the inherited hdp7 key and value with the cm key and value they map to.
 * toString shows both pairs on one line with the cm side in parentheses, and writeToCsv fills all
 * five columns with escaped values.
 */
package com.wellerix.migration.common.configsummary.model.item.cdp;

import com.wellerix.migration.common.Utils;

import org.apache.commons.lang3.StringUtils;

public class MappedConfigItem extends CdpConfigItem {

    private final String cmKey;
    private final String cmValue;

    public MappedConfigItem(String hdp7Key, String hdp7Value, String cmKey, String cmValue, String changeType) {
        super(hdp7Key, hdp7Value, changeType);
        this.cmKey = cmKey;
        this.cmValue = cmValue;
    }

    @Override
    public String toString() {
        // E.g. hdp7Key a, cmKey b, hdp7Value 1 and cmValue 2 give "a ( b )   :  1 ( 2 )".
        return keyToString() + "  :  " + valueToString();
    }

    private String valueToString() {
        // Equal values, including both null, are shown once. A null cmValue next to a different
        // hdp7Value shows empty parentheses, e.g. "1 (  ) ".
        if (StringUtils.equals(hdp7Value, cmValue)) {
            return hdp7Value;
        }
        if (cmValue == null) {
            return hdp7Value + " (  ) ";
        }

        return hdp7Value + " ( " + cmValue + " )";
    }

    private String keyToString() {
        return hdp7Key + " ( " + cmKey + " ) ";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MappedConfigItem)) {
            return false;
        }

        // Unlike the parent's equals, change type is left out here. Items differing only in change
        // type are equal.
        return StringUtils.equals(hdp7Key, ((MappedConfigItem) o).hdp7Key) &&
               StringUtils.equals(hdp7Value, ((MappedConfigItem) o).hdp7Value) &&
               StringUtils.equals(cmKey, ((MappedConfigItem) o).cmKey) &&
               StringUtils.equals(cmValue, ((MappedConfigItem) o).cmValue);
    }

    @Override
    public String writeToCsv() {
        // Both values go through Utils.escapeConfigValue here, while toString prints them
        // unescaped.
        return cdpChangeType + "\t" +
                hdp7Key + "\t" +
                Utils.escapeConfigValue(hdp7Value) + "\t" +
                cmKey + "\t" +
                Utils.escapeConfigValue(cmValue);
    }
}
