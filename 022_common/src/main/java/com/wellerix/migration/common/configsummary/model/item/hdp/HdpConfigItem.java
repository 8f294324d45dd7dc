/*
 * Base entry for the hdp side, holding an orig key, value and change type and reporting key and
 * change type through ConfigItem. It renders a three-column tab-separated CSV row or a display
 * line. AddedConfigItem and ChangedConfigItem extend it with an hdp7 key and value and widen the
 * CSV row to five columns.
 */
package com.wellerix.migration.common.configsummary.model.item.hdp;

import com.wellerix.migration.common.Utils;
import com.wellerix.migration.common.configsummary.model.item.ConfigItem;

import org.apache.commons.lang3.StringUtils;

public class HdpConfigItem implements ConfigItem {
    protected String origKey;
    protected String origValue;
    protected String hdpChangeType;

    public HdpConfigItem(String origKey, String origValue, String hdpChangeType) {
        this.origKey = origKey;
        this.origValue = origValue;
        this.hdpChangeType = hdpChangeType;
    }

    @Override
    public String writeToCsv() {
        // Newlines in the value become semicolons instead of going through
        // Utils.escapeConfigValue. A null value ends up as the text null through string
        // concatenation.
        String escapedValue = origValue == null ? null : origValue.replace("\n", ";");
        return hdpChangeType + "\t" + origKey + "\t" + escapedValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HdpConfigItem)) {
            return false;
        }

        return StringUtils.equals(origKey, ((HdpConfigItem) o).origKey) &&
               StringUtils.equals(origValue, ((HdpConfigItem) o).origValue) &&
               StringUtils.equals(hdpChangeType, ((HdpConfigItem) o).hdpChangeType);
    }

    @Override
    public String getChangeType() {
        return hdpChangeType;
    }

    @Override
    public String getKey() {
        return origKey;
    }

    @Override
    public String toString() {
        // Unlike the cdp-side toString, this line ends with a newline.
        return origKey + "\t" + Utils.escapeConfigValue(origValue) + "\n";
    }
}
