/*
 * Builds named sections of Properties from a configuration listing that is fed in one key/value
 * pair at a time through put. Header lines open a fresh section and set the current service or
 * safety-valve component, which later header keys embed. Every other pair goes into whichever
 * section is current, so pairs must arrive in listing order. Nothing is kept in the parser's own
 * table; results are read through getResult, and clear resets all state.
 */
package com.wellerix.migration.common.mappings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class ConfigMappingParser extends Properties {
  public static final String PRINTING_PARAM_SPECS_FOR = "Printing param specs for";
  public static final String SERVICE_PARAM_SPEC = "Service param specs";
  public static final String ROLE_PARAM_SPECS_FOR = "Role param specs for";
  public static final String PRINTING_ADDITIONAL_PARAM_SPECS_FOR = "Printing additional param " +
      "specs for";
  public static final String PRINTING_OVERRIDE_PARAM_SPECS_FOR = "Printing override param specs " +
      "for";
  public static final String SAFETY_VALVES_FOR = "Safety valves for";
  public static final String PRINTING_SAFETY_VALVE_OVERRIDE_PARAM_SPECS_FOR = "Printing safety-valve override param specs for";
  public static final String SAFETY_VALVE_OVERRIDE_FOR = "Safety-valve override for";
  public static final String PRINTING_SAFETY_VALVE_ADDITIONAL_PARAM_SPECS_FOR = "Printing safety-valve additional param specs for";
  public static final String ADD_TO_SAFETY_VALVE = "Add to safety-valve";

  public static final String OVERRIDE = "OVERRIDE-";
  public static final String SAFETY_VALVE_OVERRIDE = "SAFETY_VALVE_OVERRIDE-";
  public static final String SAFETY_VALVE_ADD = "SAFETY_VALVE_ADD-";
  public static final String ADD = "ADD-";
  public static final String SAFETY_VALVE = "SAFETY_VALVE-";

  /**
   * Maps each section name to its entries; a repeated name replaces the earlier section.
   */
  private final Map<String, Properties> result = new HashMap<>();

  private final List<String> servicesList;

  private Properties section;
  private String service;
  private String service_sv = null;
  private String svComponent = null;

  public ConfigMappingParser(List<String> servicesList) {
    this.servicesList = servicesList;
  }

  @Override
  public synchronized Object put(Object key, Object value) {
    // Rejoins key and value so that a header split at its first space reads as the full phrase
    // again, e.g. key Printing plus value param specs for HDFS.
    String header = (key + " " + value).trim();
    String headerKey = null;
    if (header.contains(ROLE_PARAM_SPECS_FOR)) {
      // Drops the phrase and the last character, e.g. Role param specs for DATANODE: gives
      // DATANODE.
      headerKey = header.substring(ROLE_PARAM_SPECS_FOR.length(), header.length() - 1).trim();
    } else if (header.contains(PRINTING_PARAM_SPECS_FOR)) {
      headerKey = header.substring(PRINTING_PARAM_SPECS_FOR.length()).trim();
      // Remembered so that later additional, override and safety-valve keys carry this service
      // name.
      service = headerKey;
    } else if (header.contains(PRINTING_ADDITIONAL_PARAM_SPECS_FOR)) {
      headerKey = header.substring(PRINTING_ADDITIONAL_PARAM_SPECS_FOR.length()).trim();
      headerKey = ADD + service + "-" + headerKey;
    } else if (header.contains(PRINTING_OVERRIDE_PARAM_SPECS_FOR)) {
      headerKey = header.substring(PRINTING_OVERRIDE_PARAM_SPECS_FOR.length()).trim();
      headerKey = OVERRIDE + service + "-" + headerKey;
    } else if (header.contains(PRINTING_SAFETY_VALVE_OVERRIDE_PARAM_SPECS_FOR)) {
      headerKey =
          header.substring(PRINTING_SAFETY_VALVE_OVERRIDE_PARAM_SPECS_FOR.length()).trim();
      // Only records the component; this header opens no section.
      svComponent = headerKey;
    } else if (header.contains(PRINTING_SAFETY_VALVE_ADDITIONAL_PARAM_SPECS_FOR)) {
      headerKey =
          header.substring(PRINTING_SAFETY_VALVE_ADDITIONAL_PARAM_SPECS_FOR.length()).trim();
      svComponent = headerKey;
    } else if (header.contains(SAFETY_VALVE_OVERRIDE_FOR)) {
      headerKey = header.substring(SAFETY_VALVE_OVERRIDE_FOR.length()).trim();
      // For example, service HDFS, component C and Safety-valve override for X give
      // SAFETY_VALVE_OVERRIDE-HDFS-C-X.
      headerKey = SAFETY_VALVE_OVERRIDE + service + "-" + svComponent + "-" + headerKey;
    } else if (header.contains(ADD_TO_SAFETY_VALVE)) {
      headerKey = header.substring(ADD_TO_SAFETY_VALVE.length()).trim();
      headerKey = SAFETY_VALVE_ADD + service + "-" + svComponent + "-" + headerKey;
    } else if (header.contains(SAFETY_VALVES_FOR)) {
      // StringUtils.substring returns an empty string instead of throwing on a too-short header;
      // the last character is dropped as for role headers.
      headerKey = StringUtils.substring(header, SAFETY_VALVES_FOR.length(), header.length() - 1).trim();
      if (servicesList.contains(headerKey)) {
        service_sv = headerKey;
      }
      headerKey = SAFETY_VALVE + headerKey;
    }

    // Headers are matched above by contains, but a section opens only when the phrase begins the
    // line. These three are prefixed with the current service, so Printing param specs for HDFS is
    // stored as HDFS-HDFS.
    if (header.startsWith(PRINTING_PARAM_SPECS_FOR) ||
        header.startsWith(ROLE_PARAM_SPECS_FOR) ||
        header.startsWith(SAFETY_VALVES_FOR)) {
      section = new Properties();
      // Returns the section previously stored under that name, or null.
      return result.put(service + "-" + headerKey, section);
    } else if (header.startsWith(PRINTING_ADDITIONAL_PARAM_SPECS_FOR) ||
        header.startsWith(PRINTING_OVERRIDE_PARAM_SPECS_FOR) ||
        header.startsWith(SAFETY_VALVE_OVERRIDE_FOR) ||
        header.startsWith(ADD_TO_SAFETY_VALVE)) {
      section = new Properties();
      // These keys already embed the service, e.g. ADD-HDFS-X.
      return result.put(headerKey, section);
    }

    // Skipped pairs leave the current section unchanged, so entries after these headers still go
    // to the previous section.
    if (ConfigMappingValue.NOT_FOUND.value.equals(value) ||
        header.startsWith(PRINTING_SAFETY_VALVE_OVERRIDE_PARAM_SPECS_FOR) ||
        header.startsWith(PRINTING_SAFETY_VALVE_ADDITIONAL_PARAM_SPECS_FOR) ||
        header.startsWith(SERVICE_PARAM_SPEC)) {
      return null;
    }
    // Keeps only the text before the first parenthesis, e.g. 3 (default) becomes 3; the key is
    // stored unchanged.
    String value1 = StringUtils.substringBefore(value.toString(), "(").trim();
    // A section header must come first; with no current section this throws NullPointerException.
    return section.put(key, value1);
  }

  @Override
  public synchronized void clear() {
    super.clear();
    // getResult hands out this same map, so a map obtained earlier is emptied as well.
    result.clear();
    section = null;
    service = null;
    svComponent = null;
  }

  public Map<String, Properties> getResult() {
    return result;
  }
}
