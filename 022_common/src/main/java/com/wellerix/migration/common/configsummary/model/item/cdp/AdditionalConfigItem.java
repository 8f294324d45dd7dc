/*
 * An entry for a config that has only a cm key and value. It passes nulls to the parent for the
 * hdp7 pair, so getKey, display and CSV output all come from cmKey and cmValue.
 */
package com.wellerix.migration.common.configsummary.model.item.cdp;

import com.wellerix.migration.common.Utils;

import org.apache.commons.lang3.StringUtils;

public class AdditionalConfigItem extends CdpConfigItem {

    private final String cmKey;
    private final String cmValue;

    public AdditionalConfigItem(String cmKey, String cmValue, String changeType) {
        // The inherited hdp7 key and value stay null. Both parent renderers that would print them
        // are overridden here.
        super(null, null, changeType);
        this.cmKey = cmKey;
        this.cmValue = cmValue;
    }

    @Override
    public String toString() {
        return cmKey + "  :  " + Utils.escapeConfigValue(cmValue);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdditionalConfigItem)) {
            return false;
        }

        // Change type is not compared, so items with the same key and value are equal whatever
        // their change types are.
        return StringUtils.equals(cmKey, ((AdditionalConfigItem) o).cmKey) &&
               StringUtils.equals(cmValue, ((AdditionalConfigItem) o).cmValue);
    }

    @Override
    public String writeToCsv() {
        // Two empty columns put cmKey and its value in the fourth and fifth columns, where
        // MappedConfigItem also writes them: change type, empty, empty, key, value.
        return cdpChangeType + "\t" +
                "\t" + "\t" + cmKey + "\t" +
                Utils.escapeConfigValue(cmValue);
    }

    @Override
    public String getKey() {
        return cmKey;
    }
}
