/*
 * A config item whose text form is its key and value followed by an empty parenthesised slot, and
 * whose equality compares key, value and change type null-safely.
 */
package com.wellerix.migration.common.configsummary.model.item.hdp;

import org.apache.commons.lang3.StringUtils;

public class DeletedConfigItem extends HdpConfigItem {
  public DeletedConfigItem(String origKey, String origValue, String changeType) {
    super(origKey, origValue, changeType);
  }

  @Override
  public String toString() {
    return origKey + "  :  " + origValue + " (  )";
  }

  @Override
  public boolean equals(Object o) {
    // Rejects null and any other type, including other HdpConfigItem subclasses.
    if (!(o instanceof DeletedConfigItem)) {
      return false;
    }
    return StringUtils.equals(this.origKey, ((DeletedConfigItem) o).origKey) &&
        StringUtils.equals(this.origValue, ((DeletedConfigItem) o).origValue) &&
        StringUtils.equals(this.hdpChangeType, ((DeletedConfigItem) o).hdpChangeType);
  }
}
