/*
 * Lists the stored config changes of a transition and applies a new change to the tool's ini
 * files. A change is saved first; executeChange then picks the ignore ini for the transition and
 * loads it as Properties. processConfigChanges routes each ConfigChange: add and override types go
 * into a custom config mapping ini, read and written through ConfigMappingReader and
 * ConfigMappingWriter, while ignore types edit the loaded properties. executeChange then writes
 * those properties back to the same file. The static Cache fields are filled from the transition
 * for the length of processConfigChanges and cleared at its end.
 */
package com.wellerix.migration.am2cm.server.transitions.config_changes;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.tool.ToolService;
import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.TransitionService;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;
import com.wellerix.migration.am2cm.server.transitions.config_changes.domain.ConfigChange;
import com.wellerix.migration.am2cm.server.transitions.config_changes.domain.TransitionConfigChange;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.TargetRelease;
import com.wellerix.migration.common.mappings.ConfigMappingReader;
import com.wellerix.migration.common.mappings.ConfigMappingWriter;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionConfigChangeService {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigChangeService.class);
    private final TransitionConfigChangeRepository transitionConfigChangesRepository;

    private final TransitionService transitionService;
    private final ToolService toolService;

    public TransitionConfigChangeService(
            TransitionConfigChangeRepository configSummaryRepository,
            TransitionService transitionService, ToolService toolService) {
        this.transitionConfigChangesRepository = configSummaryRepository;
        this.transitionService = transitionService;
        this.toolService = toolService;
    }
    
    @Transactional
    public List<TransitionConfigChange> getTransitionConfigChanges(Long transitionId) {
        return transitionConfigChangesRepository.findAllByTransitionId(transitionId);
    }
    
    /**
     * The change is saved before the files are touched. File errors are rethrown, so the row
     * is rolled back when the ini files were not updated.
     */
    @Transactional
    public TransitionConfigChange executeTransitionConfigChange(TransitionConfigChange transitionConfigChange) {
        // saveAndFlush sends the insert now instead of at commit, so database errors surface
        // before any file is written.
        TransitionConfigChange change = this.transitionConfigChangesRepository.saveAndFlush(transitionConfigChange);
        // Gets the argument as passed, not the saved copy; only its transition id and config
        // change list are read.
        this.executeChange(transitionConfigChange);
        return change;
    }

    private void executeChange(TransitionConfigChange transitionConfigChanges) {

        Transition transition = transitionService.getTransition(transitionConfigChanges.getTransitionId());
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        // The data conf path template is resolved with transition-specific variables, giving the
        // directory that holds the ini files.
        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));

        // Example: target version "7.1.7" gives "717", and a SaaS migration gives "717-saas", so
        // the file looked for is "service-ignore-config-717-saas.ini".
        String customIniPostfix = transition.getTargetVersion().replace(".", "");
        if (transition.getType().equals(TransitionTypes.SAAS_MIGRATION)) {
            customIniPostfix = customIniPostfix + "-saas";
        }
        String ignoreConfigCustomIniFile = String.format("service-ignore-config-%s.ini", customIniPostfix);

        File ignoreFile = Paths.get(toolConfDataPath.toString(), ignoreConfigCustomIniFile).toFile();
        // When no version-specific file exists, the generic "service-ignore-config.ini" is used
        // and later rewritten instead.
        if (!ignoreFile.exists()){
            ignoreFile = Paths.get(toolConfDataPath.toString(), "service-ignore-config.ini").toFile();
        }
        Properties ignoreProperties = new Properties();

        // The changes are applied to the in-memory properties, and the file is rewritten only
        // after every change has been processed.
        try(FileReader reader = new FileReader(ignoreFile)) {
                ignoreProperties.load(reader);
                processConfigChanges(transitionConfigChanges, ignoreProperties);
                writePropertiesToFile(ignoreFile, ignoreProperties);
        }catch (IOException exception){
            throw new UncheckedIOException(exception);
        }
    }
    
    /**
     * Synchronized so that calls on this service instance do not interleave while they set and
     * clear the shared static Cache fields.
     */
    private synchronized void processConfigChanges(TransitionConfigChange transitionConfigChanges, Properties ignoreProperties){
        Transition transition = transitionService.getTransition(transitionConfigChanges.getTransitionId());
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        ApplicationProperties.ToolProperties toolProperties = toolService.getToolProperties();
        Path toolConfDataPath = Paths.get(pathVariableSubstitutor.replace(toolService.getDataConfPath()));
        String userSettingsIniPath = pathVariableSubstitutor.replace(toolService.getUserSettingsPath());
        String deploymentTemplateFileName = pathVariableSubstitutor
                .replace(toolProperties.getData().getDeploymentTemplate().getFileName());
        String tmpDeploymentTemplatePath = pathVariableSubstitutor
                .replace(toolService.getDataTmpPath() + "/" + deploymentTemplateFileName);
        Cache.ambariServer = transition.getAmbariServer().getHost();
        // A port that is not numeric throws NumberFormatException here, before any file is
        // touched.
        Cache.ambariPort = Integer.parseInt(transition.getAmbariServer().getPort());
        Cache.cmTemplatePath = tmpDeploymentTemplatePath;
        Cache.ambariPassword = transition.getAmbariServer().getPassword();
        Cache.ambariUsername = transition.getAmbariServer().getUsername();
        Cache.sourceVersion = transition.getSourceVersion();
        // Any protocol other than exactly "https" is treated as "http".
        Cache.ambariProtocol = transition.getAmbariServer().getProtocol().equals("https") ? "https" : "http";
        Cache.ambariClusterName = transition.getAmbariClusterId();
        Cache.targetVersion = transition.getTargetVersion();
        Cache.run_silent = true;
        Cache.skip_pre_upgrade = true;
        Cache.blueprintPath = toolConfDataPath + "/bp.json";
        Cache.USER_SETTING_CONFIG = userSettingsIniPath;
        Cache.CONFIG_PATH = toolConfDataPath.toString();
        Cache.targetRelease = TargetRelease.getTargetRelease(Cache.targetVersion);

        // The static fields above are assigned before the instance is obtained; the config mapping
        // map is used only by REMOVE_FROM_IGNORED.
        Cache cache = Cache.getInstance();
        Map<String, Multimap<String, String>> configMappingMap = cache.getConfigMappingMap();
        ConfigMappingReader reader = new ConfigMappingReader(cache.getServicesList());
        // Example: source "2.6.5" and target "7.1.7" give
        // "cm-config-mapping-custom-2.6.5-717.ini".
        String customConfigIniFile = String.format("cm-config-mapping-custom-%s-%d.ini",transition.getSourceVersion(),Integer.parseInt(transition.getTargetVersion().replace(".", "")));

        // cp maps a section name to that section's key/value pairs; the add and override cases
        // below edit it in place.
        Map<String, Map<String, String>> cp = reader.readConfigMapping(customConfigIniFile);

        for( ConfigChange change : transitionConfigChanges.getConfigChanges()){
            // A null override type makes this switch throw NullPointerException. The ignore cases
            // change only ignoreProperties, which executeChange writes after this method returns.
            switch(change.getOverrideType()){
                case ADDED:
                    this.addToCustomConfigMapping(cp, change, "ADD-");
                    break;
                case OVERRIDE:
                    this.addToCustomConfigMapping(cp, change, "OVERRIDE-");
                    break;
                case SAFETY_VALVE_ADD:
                    this.addToSafetyValveConfigMapping(cp, change, "SAFETY_VALVE_ADD-");
                    break;
                case SAFETY_VALVE_OVERRIDE:
                    this.addToSafetyValveConfigMapping(cp, change, "SAFETY_VALVE_OVERRIDE-");
                    break;
                case TO_IGNORE:
                    this.addToIgnored(ignoreProperties,change);
                    break;
                case REMOVE_FROM_IGNORED:
                    this.removeFromIgnored(ignoreProperties,change, configMappingMap);
                    break;

            }
        }
        ConfigMappingWriter writer = new ConfigMappingWriter(cache.getServicesList());
        // The whole of cp is written back under the same file name, including sections that were
        // read but not changed.
        writer.writeCustomConfigMapping(customConfigIniFile, cp);

        Cache.cleanup();

    }


    /**
     * Makes sure the "SERVICE-SERVICE" and "SERVICE-COMPONENT" sections exist, so a service HDFS
     * with component NAMENODE gets "HDFS-HDFS" and "HDFS-NAMENODE". Existing sections are left as
     * they are.
     */
    private void checkMapServiceAndComponents(ConfigChange change,  Map<String, Map<String, String>> cp){
        String serviceService = change.getService()+"-"+change.getService();
        String serviceComponent = change.getService()+"-"+change.getComponent();
        if(!cp.containsKey(serviceService))
            cp.put(serviceService, new HashMap<>());
        if(!cp.containsKey(serviceComponent))
            cp.put(serviceComponent, new HashMap<>());
    }
    private void addToSafetyValveConfigMapping(Map<String, Map<String, String>> cp, ConfigChange change, String svKeyType){

        // Example: prefix "SAFETY_VALVE_ADD-", service HDFS, component NAMENODE and config type
        // core-site give "SAFETY_VALVE_ADD-HDFS-NAMENODE-core-site".
        String svKey = svKeyType+change.getService()+"-"+change.getComponent()+"-"+change.getConfigType();
        Map<String, String> overrideMap;
        checkMapServiceAndComponents(change, cp);
        overrideMap = cp.get(svKey);

        // A missing section is created, and a key already present gets its value replaced.
        if(overrideMap == null) overrideMap = new HashMap<>();
        // Adds store the CM key and value, while overrides store the HDP7 key and value.
        if(svKeyType.equals("SAFETY_VALVE_ADD-")){
            overrideMap.put(change.getCmKey(),change.getCmValue());
        }else{
            overrideMap.put(change.getHdp7Key(),change.getHdp7Value());
        }
        cp.put(svKey,overrideMap);
    }



    private void addToCustomConfigMapping(Map<String, Map<String, String>> cp, ConfigChange change, String overridePrefix){

        checkMapServiceAndComponents(change, cp);
        // Example: prefix "OVERRIDE-" with HDFS and NAMENODE gives the section
        // "OVERRIDE-HDFS-NAMENODE"; the CM pair is stored for both prefixes.
        String mapKey = overridePrefix+change.getService()+"-"+change.getComponent();
        if(!cp.containsKey(mapKey) || cp.get(mapKey)==null) {
            cp.put(mapKey, new HashMap<>());
        }
        cp.get(mapKey).put(change.getCmKey(),change.getCmValue());
    }


    /**
     * Given keys are removed as whole entries of the comma-separated list. Mapped CM keys are
     * removed by plain substring replace. Unknown services are left untouched.
     */
    private void removeFromIgnored(Properties properties, ConfigChange change, Map<String, Multimap<String, String>> configMappingMap) {

        // A property named by the service holds a comma-separated list of ignored keys.
        String property = properties.getProperty(change.getService());
        if(property != null){
            if(StringUtils.isNotBlank(change.getHdp7Key()) && property.contains(change.getHdp7Key())) {
                property = removeIgnoredEntry(property, change.getHdp7Key());
            }
            if(StringUtils.isNotBlank(change.getCmKey()) && property.contains(change.getCmKey())){
                property = removeIgnoredEntry(property, change.getCmKey());
            }
            // Without a CM key, the CM keys mapped to the HDP7 key are looked up and stripped from
            // the list.
            if(StringUtils.isBlank(change.getCmKey())){
                property = replaceByCmKey(change, configMappingMap, property);

            }
            // Written back even when nothing matched, so the stored value then stays the same.
            properties.setProperty(change.getService(),property);
        }

    }

    /**
     * Entries are compared after trimming but kept untrimmed; example: "a, b,c" with key "b" gives
     * "a,c".
     */
    private String removeIgnoredEntry(String property, String key) {
        List<String> entries = new ArrayList<>(Arrays.asList(property.split(",")));
        entries.removeIf(entry -> entry.trim().equals(key));
        return String.join(",", entries);
    }


    private void addToIgnored(Properties properties, ConfigChange change) {

        String property = properties.getProperty(change.getService());
        if(property != null){
            // Appends the CM key, or the HDP7 key when the CM key is blank, so "x" plus "y" gives
            // "x,y". A key already in the list is appended again.
            property = StringUtils.isBlank(change.getCmKey())? property.concat(",").concat(change.getHdp7Key()) : property.concat(",").concat(change.getCmKey());
            properties.setProperty(change.getService(),property);
        }else{
            // A service with no entry yet gets a list with just that key.
            properties.setProperty(change.getService(),StringUtils.isBlank(change.getCmKey())? change.getHdp7Key():change.getCmKey() );
        }

    }

    private void writePropertiesToFile(File file, Properties properties){
        // Properties.load drops the '#' comment lines, so the header comments and the section line
        // are written back here each time.
        String comment ="#Here you can specify configurations that can be ignored\n" +
                "#add CM config entry here, if no equivalent CM config then add Ambari config\n" +
                "[CONFIGS-SERVICE-CONFIG-IGNORE-MAPPINGS]\n";
        // Properties.load reads the bare section line as a key with an empty value; removing it
        // keeps the section line from being written twice.
        properties.remove("[CONFIGS-SERVICE-CONFIG-IGNORE-MAPPINGS]");
        // FileWriter truncates the file, so the file ends up holding only the header and the
        // current properties.
        try(Writer writer = new FileWriter(file)){
            StringBuilder sb = new StringBuilder();
            sb.append(comment);
            // stringPropertyNames returns a set, so the order of entries in the rewritten file is
            // not fixed. Values are written without escaping.
            for(String propertyName:properties.stringPropertyNames()){
                sb.append(propertyName);
                sb.append("=");
                sb.append(properties.getProperty(propertyName));
                sb.append("\n");
            }
            writer.write(sb.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private String replaceByCmKey(ConfigChange change, Map<String, Multimap<String, String>> configMappingMap, String property) {

        // The multimap is created once and grows across iterations, gathering the mappings of
        // every section whose name starts with the service name.
        ArrayListMultimap multimap = ArrayListMultimap.create();
        for (Map.Entry<String, Multimap<String, String>> entry : configMappingMap.entrySet()) {
            if(entry.getKey().startsWith(change.getService()))
                multimap.putAll(entry.getValue());
            List<String> cmKeys;
            // Guava's multimap get returns an empty collection for an absent key, so an unmapped
            // HDP7 key removes nothing.
            if(multimap.get(change.getHdp7Key()) != null){
                cmKeys = (List<String>) multimap.get(change.getHdp7Key());
                for(String cmKey: cmKeys)
                    property = property.replace(cmKey,"");

            }
        }
        return property;
    }
}
