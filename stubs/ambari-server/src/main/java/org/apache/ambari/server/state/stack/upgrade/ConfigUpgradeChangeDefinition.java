// Stand-in for the Ambari server's ConfigUpgradeChangeDefinition: the changes to one config type.
package org.apache.ambari.server.state.stack.upgrade;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import org.apache.ambari.server.state.Cluster;
import org.apache.ambari.server.state.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jackson reads this class from JSON here, under the element names of Ambari's config-upgrade XML;
 * Ambari itself binds the class from that XML with JAXB.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigUpgradeChangeDefinition {
  private String id;
  private String summary;
  @JsonProperty("type")
  private String configType;
  @JsonProperty("transfer")
  private List<Transfer> transfers = new ArrayList<>();
  @JsonProperty("set")
  private List<ConfigurationKeyValue> keyValuePairs = new ArrayList<>();
  @JsonProperty("replace")
  private List<Replace> replacements = new ArrayList<>();
  @JsonProperty("regex_replace")
  private List<RegexReplace> regexReplacements = new ArrayList<>();
  @JsonProperty("insert")
  private List<Insert> insertions = new ArrayList<>();

  public String getId() {
    return id;
  }

  public String getSummary() {
    return summary;
  }

  public String getConfigType() {
    return configType;
  }

  /**
   * Returns every transfer as read, unlike Ambari, which leaves out a copy or move lacking
   * from_key or to_key and a delete lacking delete_key.
   */
  public List<Transfer> getTransfers() {
    return transfers;
  }

  public List<ConfigurationKeyValue> getKeyValuePairs() {
    return keyValuePairs;
  }

  public List<Replace> getReplacements() {
    return replacements;
  }

  /**
   * Turns each regex replacement into a plain one: the text the pattern finds in the cluster's
   * current value of the key becomes the text to replace. A key absent or unmatched gives nothing.
   */
  public List<Replace> getRegexReplacements(Cluster cluster) {
    List<Replace> found = new ArrayList<>();
    Config config = cluster.getDesiredConfigByType(configType);
    if (config == null) {
      return found;
    }
    for (RegexReplace regexReplace : regexReplacements) {
      String value = config.getProperties().get(regexReplace.key);
      if (value == null) {
        continue;
      }
      Matcher matcher = Pattern.compile(regexReplace.find, Pattern.MULTILINE).matcher(value);
      if (matcher.find()) {
        Replace replace = new Replace();
        replace.key = regexReplace.key;
        replace.find = matcher.group();
        replace.replaceWith = regexReplace.replaceWith;
        found.add(replace);
      }
    }
    return found;
  }

  public List<Insert> getInsertions() {
    return insertions;
  }

  public enum TransferOperation {
    COPY, MOVE, DELETE
  }

  public enum InsertType {
    PREPEND, APPEND
  }

  /**
   * Copies/moves from_key (of from_type, default: this type) to to_key, or deletes delete_key.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Transfer {
    public TransferOperation operation;
    public String fromType;
    public String fromKey;
    public String toKey;
    public String deleteKey;
    public String defaultValue;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class ConfigurationKeyValue {
    public String key;
    public String value;
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Replace {
    public String key;
    public String find;
    public String replaceWith;
  }

  public static class RegexReplace extends Replace {
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class Insert {
    public String key;
    public String value;
    public InsertType insertType;
    public boolean newlineBefore;
    public boolean newlineAfter;
  }
}
