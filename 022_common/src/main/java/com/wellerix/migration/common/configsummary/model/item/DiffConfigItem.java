/*
 * Holds one row of a comparison: an original key and value, an hdp7 key and value, a cm key and
 * value, and two change types. It reports a single change type and key by fallback and renders all
 * eight fields as tab-separated text. Two items that share an hdp7 key can be combined by filling
 * one item's null fields from the other.
 */
package com.wellerix.migration.common.configsummary.model.item;

import org.apache.commons.lang3.StringUtils;

public class DiffConfigItem implements ConfigItem {

  private String origKey;
  private String origValue;
  private String hdp7Key;
  private String hdp7Value;
  private String cmKey;
  private String cmValue;
  private String hdpChangeType;
  private String cdpChangeType;

  /**
   * The two change types come first here, unlike the field order.
   */
  public DiffConfigItem(String cdpChangeType, String hdpChangeType, String origKey,
                        String origValue, String hdp7Key, String hdp7Value, String cmKey, String cmValue) {
    this.origKey = origKey;
    this.origValue = origValue;
    this.hdp7Key = hdp7Key;
    this.hdp7Value = hdp7Value;
    this.cmKey = cmKey;
    this.cmValue = cmValue;
    this.hdpChangeType = hdpChangeType;
    this.cdpChangeType = cdpChangeType;
  }

  @Override
  public String toString() {
    return "cdpChangeType: " + cdpChangeType +
        ", hdpChangeType: " + hdpChangeType +
        ", origKey: " + origKey +
        ", origValue: " + origValue +
        ", hdp7Key: " + hdp7Key +
        ", hdp7Value: " + hdp7Value +
        ", cmKey: " + cmKey +
        ", cmValue: " + cmValue;
  }

  /**
   * The CDP change type wins when set; otherwise the HDP one is used, which may itself be null.
   */
  @Override
  public String getChangeType() {
    return cdpChangeType == null ? hdpChangeType : cdpChangeType;
  }

  /**
   * Priority is hdp7Key, then origKey, then cmKey, e.g. hdp7Key null, origKey "a" and cmKey "b"
   * give "a".
   */
  @Override
  public String getKey() {
    if (hdp7Key == null) {
      return origKey == null ? cmKey : origKey;
    }
    return hdp7Key;
  }

  /**
   * All eight fields must match exactly, with case counted and null equal to null; this is the
   * check ConfigSummary.addConfig relies on to drop duplicates.
   */
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DiffConfigItem)) {
      return false;
    }

    return StringUtils.equals(this.hdp7Key, ((DiffConfigItem) o).hdp7Key) &&
        StringUtils.equals(this.hdp7Value, ((DiffConfigItem) o).hdp7Value) &&
        StringUtils.equals(this.cmKey, ((DiffConfigItem) o).cmKey) &&
        StringUtils.equals(this.cmValue, ((DiffConfigItem) o).cmValue) &&
        StringUtils.equals(this.origKey, ((DiffConfigItem) o).origKey) &&
        StringUtils.equals(this.origValue, ((DiffConfigItem) o).origValue) &&
        StringUtils.equals(this.hdpChangeType, ((DiffConfigItem) o).hdpChangeType) &&
        StringUtils.equals(this.cdpChangeType, ((DiffConfigItem) o).cdpChangeType);
  }

  /**
   * Column order is fixed and differs from getKey's priority; null fields become empty columns, so
   * every row has eight columns.
   */
  @Override
  public String writeToCsv() {
    return escapeConfig(cdpChangeType) + "\t" +
        escapeConfig(hdpChangeType) + "\t" +
        escapeConfig(origKey) + "\t" +
        escapeConfig(origValue) + "\t" +
        escapeConfig(hdp7Key) + "\t" +
        escapeConfig(hdp7Value) + "\t" +
        escapeConfig(cmKey) + "\t" +
        escapeConfig(cmValue);
  }

  /**
   * Null becomes empty text and each newline becomes a semicolon, keeping the row on one line.
   */
  private String escapeConfig(String conf) {
    return conf == null ? "" : conf.replace("\n", ";");
  }

  public String getOrigKey() {
    return origKey;
  }

  public String getOrigValue() {
    return origValue;
  }

  public String gethdp7Key() {
    return hdp7Key;
  }

  public String getHdp7Value() {
    return hdp7Value;
  }

  public String getCmKey() {
    return cmKey;
  }

  public String getCmValue() {
    return cmValue;
  }

  public String getHdpChangeType() {
    return hdpChangeType;
  }

  public String getCdpChangeType() {
    return cdpChangeType;
  }

  /**
   * Only null fields are filled, so existing values win; e.g. a null cmValue takes the item's "x",
   * while a set cdpChangeType "ADDED" stays. hdp7Key is never copied, since isMergeable requires
   * it to be set already.
   */
  public void mergeInto(DiffConfigItem item) {
    if (this.origKey == null) {
      this.origKey = item.getOrigKey();
    }
    if (this.origValue == null) {
      this.origValue = item.getOrigValue();
    }
    if (this.hdp7Value == null) {
      this.hdp7Value = item.getHdp7Value();
    }
    if (this.cmKey == null) {
      this.cmKey = item.getCmKey();
    }
    if (this.cmValue == null) {
      this.cmValue = item.getCmValue();
    }
    if (this.hdpChangeType == null) {
      this.hdpChangeType = item.getHdpChangeType();
    }
    if (this.cdpChangeType == null) {
      this.cdpChangeType = item.getCdpChangeType();
    }
  }

  /**
   * Keys are compared ignoring case; a null hdp7Key here always gives false, and item must not be
   * null.
   */
  public boolean isMergeable(DiffConfigItem item) {
    return this.hdp7Key != null && this.hdp7Key.equalsIgnoreCase(item.gethdp7Key());
  }
}
