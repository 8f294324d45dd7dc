/*
 * Holds one property-level difference between two configurations as a JPA entity: the kind of
 * change, the service, component and config type it belongs to, the key and value on each side,
 * and the affected host names. Instances are usually assembled with the nested builder, whose
 * build() passes every field to the all-arguments constructor. They are persisted as child rows of
 * TransitionConfigChange, whose join column links each row to its parent; this class has no field
 * for that link.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Data Class representing a configuration change between AM and CM configurations
 */
@Entity
public class ConfigChange {

  /**
   * Left null on new objects; with IDENTITY the database assigns the key, and it is filled in once
   * the row is inserted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;


  /**
   * Stored as the constant's name rather than its ordinal, so reordering ConfigChangeType is
   * harmless, but renaming a constant makes existing rows that hold the old name fail to load.
   */
  @Enumerated(EnumType.STRING)
  private ConfigChangeType overrideType;
  private String service;
  private String component;
  private String configType;
  /**
   * Any of these string fields may be null, since neither the setters nor the builder check them.
   */
  private String hdp7Key;
  private String hdp7Value;
  private String cmKey;
  private String cmValue;
  /**
   * A single string rather than a collection, so callers must pack any list of hosts into it and
   * parse it back out themselves.
   */
  private String hostNames;

  /**
   * The entry point for construction outside this package, since the builder's constructor is
   * package-private.
   */
  public static ConfigChangeBuilder builder() {
    return new ConfigChangeBuilder();
  }

  public Long getId() {
    return this.id;
  }

  public ConfigChangeType getOverrideType() {
    return this.overrideType;
  }

  public String getService() {
    return this.service;
  }

  public String getComponent() {
    return this.component;
  }

  public String getConfigType() {
    return this.configType;
  }

  public String getHdp7Key() {
    return this.hdp7Key;
  }

  public String getHdp7Value() {
    return this.hdp7Value;
  }

  public String getCmKey() {
    return this.cmKey;
  }

  public String getCmValue() {
    return this.cmValue;
  }

  public String getHostNames() {
    return this.hostNames;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setOverrideType(ConfigChangeType overrideType) {
    this.overrideType = overrideType;
  }

  public void setService(String service) {
    this.service = service;
  }

  public void setComponent(String component) {
    this.component = component;
  }

  public void setConfigType(String configType) {
    this.configType = configType;
  }

  public void setHdp7Key(String hdp7Key) {
    this.hdp7Key = hdp7Key;
  }

  public void setHdp7Value(String hdp7Value) {
    this.hdp7Value = hdp7Value;
  }

  public void setCmKey(String cmKey) {
    this.cmKey = cmKey;
  }

  public void setCmValue(String cmValue) {
    this.cmValue = cmValue;
  }

  public void setHostNames(String hostNames) {
    this.hostNames = hostNames;
  }

  /**
   * Required by JPA, which instantiates the entity reflectively before populating its fields.
   */
  public ConfigChange() {
  }


  /**
   * Arguments are positional and every one after the second is a String, so swapping two of them
   * still compiles; build() depends on this exact order.
   */
  public ConfigChange(Long id, ConfigChangeType overrideType, String service, String component, String configType, String hdp7Key, String hdp7Value, String cmKey, String cmValue, String hostNames) {
    this.id = id;
    this.overrideType = overrideType;
    this.service = service;
    this.component = component;
    this.configType = configType;
    this.hdp7Key = hdp7Key;
    this.hdp7Value = hdp7Value;
    this.cmKey = cmKey;
    this.cmValue = cmValue;
    this.hostNames = hostNames;
  }

  public String toString() {
    return "ConfigChange(id=" + this.getId() + ", overrideType=" + this.getOverrideType() + ", service=" + this.getService() + ", component=" + this.getComponent() + ", configType=" + this.getConfigType() + ", hdp7Key=" + this.getHdp7Key() + ", hdp7Value=" + this.getHdp7Value() + ", cmKey=" + this.getCmKey() + ", cmValue=" + this.getCmValue() + ", hostNames=" + this.getHostNames() + ")";
  }

  public static class ConfigChangeBuilder {
    private Long id;
    private ConfigChangeType overrideType;
    private String service;
    private String component;
    private String configType;
    private String hdp7Key;
    private String hdp7Value;
    private String cmKey;
    private String cmValue;
    private String hostNames;

    ConfigChangeBuilder() {
    }

    public ConfigChangeBuilder id(Long id) {
      this.id = id;
      return this;
    }

    public ConfigChangeBuilder overrideType(ConfigChangeType overrideType) {
      this.overrideType = overrideType;
      return this;
    }

    public ConfigChangeBuilder service(String service) {
      this.service = service;
      return this;
    }

    public ConfigChangeBuilder component(String component) {
      this.component = component;
      return this;
    }

    public ConfigChangeBuilder configType(String configType) {
      this.configType = configType;
      return this;
    }

    public ConfigChangeBuilder hdp7Key(String hdp7Key) {
      this.hdp7Key = hdp7Key;
      return this;
    }

    public ConfigChangeBuilder hdp7Value(String hdp7Value) {
      this.hdp7Value = hdp7Value;
      return this;
    }

    public ConfigChangeBuilder cmKey(String cmKey) {
      this.cmKey = cmKey;
      return this;
    }

    public ConfigChangeBuilder cmValue(String cmValue) {
      this.cmValue = cmValue;
      return this;
    }

    public ConfigChangeBuilder hostNames(String hostNames) {
      this.hostNames = hostNames;
      return this;
    }

    /**
     * Each call creates a new ConfigChange from the builder's current values, so one builder can
     * produce several instances; fields never set are passed as null.
     */
    public ConfigChange build() {
      return new ConfigChange(this.id, this.overrideType, this.service, this.component, this.configType, this.hdp7Key, this.hdp7Value, this.cmKey, this.cmValue, this.hostNames);
    }

    public String toString() {
      return "ConfigChange.ConfigChangeBuilder(id=" + this.id + ", overrideType=" + this.overrideType + ", service=" + this.service + ", component=" + this.component + ", configType=" + this.configType + ", hdp7Key=" + this.hdp7Key + ", hdp7Value=" + this.hdp7Value + ", cmKey=" + this.cmKey + ", cmValue=" + this.cmValue + ", hostNames=" + this.hostNames + ")";
    }
  }
}
