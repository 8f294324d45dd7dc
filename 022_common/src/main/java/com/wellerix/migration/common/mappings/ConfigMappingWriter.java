package com.wellerix.migration.common.mappings;

import com.wellerix.migration.common.Cache;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static com.wellerix.migration.common.mappings.ConfigMappingParser.ADD;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.ADD_TO_SAFETY_VALVE;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.OVERRIDE;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.PRINTING_ADDITIONAL_PARAM_SPECS_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.PRINTING_OVERRIDE_PARAM_SPECS_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.PRINTING_PARAM_SPECS_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.PRINTING_SAFETY_VALVE_ADDITIONAL_PARAM_SPECS_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.PRINTING_SAFETY_VALVE_OVERRIDE_PARAM_SPECS_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.ROLE_PARAM_SPECS_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.SAFETY_VALVE;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.SAFETY_VALVES_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.SAFETY_VALVE_ADD;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.SAFETY_VALVE_OVERRIDE;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.SAFETY_VALVE_OVERRIDE_FOR;
import static com.wellerix.migration.common.mappings.ConfigMappingParser.SERVICE_PARAM_SPEC;

/**
 * This class writes config mapping sections, keyed as ConfigMappingReader returns them, back into
 * an INI file of the config directory, so that reading the file gives the same sections again.
 */
public class ConfigMappingWriter {
    private static final Logger LOGGER = LogManager.getLogger(ConfigMappingWriter.class);

    private final List<String> servicesList;

    public ConfigMappingWriter(List<String> servicesList) {
        this.servicesList = servicesList;
    }

    /**
     * Overwrites the file. A write failure is logged, like a read failure in ConfigMappingReader.
     */
    public void writeCustomConfigMapping(String configMappingFile, Map<String, Map<String, String>> configMappingMap) {
        try (Writer writer = new FileWriter(Paths.get(Cache.CONFIG_PATH, configMappingFile).toFile())) {
            writer.write(toIni(configMappingMap));
        } catch (IOException e) {
            LOGGER.error("An error occurred while writing the {} config file!", configMappingFile, e);
        }
    }

    /**
     * The parser files sections under the service of the last "Printing param specs for" header,
     * so the sections are grouped by service and each service header is written once, followed by
     * the service's own section "S-S" (read back as an empty section if the map has none).
     */
    private String toIni(Map<String, Map<String, String>> configMappingMap) {
        Map<String, Map<String, Map<String, String>>> sectionsByService = new TreeMap<>();
        configMappingMap.forEach((key, configs) -> sectionsByService
                .computeIfAbsent(getService(key), service -> new TreeMap<>())
                .put(key, configs));

        StringBuilder sb = new StringBuilder();
        sectionsByService.forEach((service, sections) -> {
            sb.append(PRINTING_PARAM_SPECS_FOR).append(' ').append(service).append('\n')
                    .append(SERVICE_PARAM_SPEC).append('\n');
            appendConfigs(sb, sections.get(service + "-" + service));
            sections.forEach((key, configs) -> {
                if (!key.equals(service + "-" + service)) {
                    appendSectionHeader(sb, service, key);
                    appendConfigs(sb, configs);
                }
            });
        });
        return sb.toString();
    }

    private void appendSectionHeader(StringBuilder sb, String service, String key) {
        if (key.startsWith(ADD)) {
            sb.append(PRINTING_ADDITIONAL_PARAM_SPECS_FOR).append(' ')
                    .append(StringUtils.removeStart(key, ADD + service + "-")).append('\n');
        } else if (key.startsWith(OVERRIDE)) {
            sb.append(PRINTING_OVERRIDE_PARAM_SPECS_FOR).append(' ')
                    .append(StringUtils.removeStart(key, OVERRIDE + service + "-")).append('\n');
        } else if (key.startsWith(SAFETY_VALVE_OVERRIDE)) {
            appendSafetyValveHeaders(sb, StringUtils.removeStart(key, SAFETY_VALVE_OVERRIDE + service + "-"),
                    PRINTING_SAFETY_VALVE_OVERRIDE_PARAM_SPECS_FOR, SAFETY_VALVE_OVERRIDE_FOR);
        } else if (key.startsWith(SAFETY_VALVE_ADD)) {
            appendSafetyValveHeaders(sb, StringUtils.removeStart(key, SAFETY_VALVE_ADD + service + "-"),
                    PRINTING_SAFETY_VALVE_ADDITIONAL_PARAM_SPECS_FOR, ADD_TO_SAFETY_VALVE);
        } else if (key.startsWith(service + "-" + SAFETY_VALVE)) {
            // the parser drops the last character of these headers
            sb.append(SAFETY_VALVES_FOR).append(' ')
                    .append(StringUtils.removeStart(key, service + "-" + SAFETY_VALVE)).append(":\n");
        } else {
            sb.append(ROLE_PARAM_SPECS_FOR).append(' ')
                    .append(StringUtils.removeStart(key, service + "-")).append(":\n");
        }
    }

    /**
     * The rest of a safety-valve section name is "C-T": component C, config type T. The first
     * header sets the component, the second opens the section.
     */
    private void appendSafetyValveHeaders(StringBuilder sb, String componentAndType, String componentHeader,
                                          String configTypeHeader) {
        sb.append(componentHeader).append(' ')
                .append(StringUtils.substringBefore(componentAndType, "-")).append('\n')
                .append(configTypeHeader).append(' ')
                .append(StringUtils.substringAfter(componentAndType, "-")).append('\n');
    }

    /**
     * The service is the part of the section name (without its prefix) up to the dash that
     * follows it. A known service name wins, so a service containing a dash is kept whole.
     */
    private String getService(String key) {
        String name = key;
        for (String prefix : new String[]{SAFETY_VALVE_OVERRIDE, SAFETY_VALVE_ADD, OVERRIDE, ADD}) {
            if (key.startsWith(prefix)) {
                name = key.substring(prefix.length());
                break;
            }
        }
        String service = StringUtils.substringBefore(name, "-");
        if (servicesList != null) {
            for (String knownService : servicesList) {
                if (name.startsWith(knownService + "-") && knownService.length() > service.length()) {
                    service = knownService;
                }
            }
        }
        return service;
    }

    private void appendConfigs(StringBuilder sb, Map<String, String> configs) {
        if (configs == null) {
            return;
        }
        new TreeMap<>(configs).forEach((key, value) -> sb.append(escape(key, true)).append('=')
                .append(escape(StringUtils.defaultString(value), false)).append('\n'));
    }

    /**
     * Escapes the way Properties.load reads it back: in keys the separators and a leading comment
     * sign, in values the leading blanks; line breaks and backslashes in both.
     */
    private String escape(String text, boolean isKey) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\f' -> sb.append("\\f");
                case ' ' -> sb.append(isKey || sb.length() == 0 ? "\\ " : " ");
                case '=', ':' -> sb.append(isKey ? "\\" + c : String.valueOf(c));
                case '#', '!' -> sb.append(isKey && i == 0 ? "\\" + c : String.valueOf(c));
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
