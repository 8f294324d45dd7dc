/*
 * Base entry for the cdp side, holding an hdp7 key, value and change type, and reporting key and
 * change type through ConfigItem. It renders a tab-separated display line or a five-column CSV
 * row. The last two columns of that row are left empty here and filled by MappedConfigItem and
 * AdditionalConfigItem with their cm key and value.
 */
package com.wellerix.migration.common.configsummary.model.item.cdp;

import com.wellerix.migration.common.Utils;
import com.wellerix.migration.common.configsummary.model.item.ConfigItem;

import org.apache.commons.lang3.StringUtils;

public class CdpConfigItem implements ConfigItem {
    protected String cdpChangeType;
    protected String hdp7Key;
    protected String hdp7Value;

    public CdpConfigItem(String hdp7Key, String hdp7Value, String cdpChangeType) {
        this.hdp7Key = hdp7Key;
        this.hdp7Value = hdp7Value;
        this.cdpChangeType = cdpChangeType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CdpConfigItem)) {
            return false;
        }

        // All three fields are compared with null-safe StringUtils.equals, so two items whose
        // fields are all null are equal.
        return StringUtils.equals(hdp7Key, ((CdpConfigItem) o).hdp7Key) &&
               StringUtils.equals(hdp7Value, ((CdpConfigItem) o).hdp7Value) &&
               StringUtils.equals(cdpChangeType, ((CdpConfigItem) o).cdpChangeType);
    }

    @Override
    public String getChangeType() {
        return cdpChangeType;
    }

    @Override
    public String getKey() {
        return hdp7Key;
    }

    @Override
    public String toString() {
        return hdp7Key + "\t" + Utils.escapeConfigValue(hdp7Value);
    }

    @Override
    public String writeToCsv() {
        // For change type T, key k and value v this gives "T\tk\tv\t\t", five columns with the
        // last two empty.
        return cdpChangeType + "\t" +
                hdp7Key + "\t" +
                Utils.escapeConfigValue(hdp7Value) + "\t" +
                "\t";
    }
}
