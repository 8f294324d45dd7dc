/*
 * Stores config changes made to a migration transition and applies them to the migration tool's
 * files. Each posted change is saved first. The service ignore ini for the transition's target
 * version is then loaded into Properties. Each ConfigChange either edits its service's
 * comma-separated ignore list or adds entries to a custom config mapping ini, which is read and
 * written through ConfigMappingReader and ConfigMappingWriter. The static Cache fields are filled
 * from the transition in the shared Context before the mapping is read, and cleared after it is
 * written. The Context transition must be the one the change names, or the call fails with an
 * ApiException.
 */
package com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.commons.plugins.PluginService;
import com.wellerix.migration.cma.plugins.am2cm.tool.ToolService;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain.ConfigChange;
import com.wellerix.migration.cma.plugins.am2cm.transitions.config_changes.domain.TransitionConfigChange;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.TargetRelease;
import com.wellerix.migration.common.Utils;
import com.wellerix.migration.common.mappings.ConfigMappingReader;
import com.wellerix.migration.common.mappings.ConfigMappingWriter;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionConfigChangeService extends BasePluginService implements PluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TransitionConfigChangeService.class);
    /**
     * This prefix is both the logged text and the ApiException message, with the IOException
     * message appended when there is one.
     */
    public static final String ERROR_WHILE_PROCESSING_THE_CHANGES = "An error occurred while processing the config changes: ";

    private final TransitionConfigChangeRepository transitionConfigChangesRepository;
    private final ToolService toolService;
    private final Context context;

    public TransitionConfigChangeService(PluginDetailsProvider pluginDetailsProvider,
                                         TransitionConfigChangeRepository configSummaryRepository,
                                         ToolService toolService,
                                         Context context) {
        super(pluginDetailsProvider);
        this.transitionConfigChangesRepository = configSummaryRepository;
        this.toolService = toolService;
        this.context = context;
    }

    @Transactional
    public List<TransitionConfigChange> getTransitionConfigChanges(Long transitionId) {
        // Changes are looked up by transition id alone. Unlike the POST path, this one does not
        // check the id against the Context transition.
        return transitionConfigChangesRepository.findAllByTransitionId(transitionId);
    }

    @Transactional
    public TransitionConfigChange executeTransitionConfigChange(TransitionConfigChange transitionConfigChange) {
        // The change is saved and flushed before the files are touched. A failure while reading or
        // writing the ini files throws, so the saved row is rolled back.
        TransitionConfigChange change = transitionConfigChangesRepository.saveAndFlush(transitionConfigChange);
        executeChange(transitionConfigChange);
        return change;
    }

    private void executeChange(TransitionConfigChange transitionConfigChanges) {
        // This fails with an ApiException before any file is touched when the Context holds a
        // different transition.
        Transition transition = getTransitionFromContext(transitionConfigChanges);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        // Path variables in the configured data conf path are resolved for this transition to
        // locate the tool's data directory.
        Path toolConfDataPath = Path.of(pathVariableSubstitutor.replace(toolService.getDataConfPath()));
        // The postfix is the target version without dots, plus -saas for a SaaS migration. For
        // example, target 7.1.9 gives service-ignore-config-719.ini, or
        // service-ignore-config-719-saas.ini.
        String customIniPostfix = transition.getTargetVersion().replace(".", "");
        if (transition.getType().equals(TransitionTypes.SAAS_MIGRATION))
            customIniPostfix += "-saas";
        String ignoreConfigCustomIniFile = "service-ignore-config-%s.ini".formatted(customIniPostfix);
        File ignoreFile = Path.of(toolConfDataPath.toString(), ignoreConfigCustomIniFile).toFile();
        // Without a version-specific file, the generic service-ignore-config.ini is edited
        // instead. If that file is missing too, FileReader throws and the ApiException below
        // follows.
        if (!ignoreFile.exists()) {
            ignoreFile = Path.of(toolConfDataPath.toString(), "service-ignore-config.ini").toFile();
        }
        Properties ignoreProperties = new Properties();

        // The file is loaded, changed in memory and then overwritten. Any IOException is logged
        // and rethrown as an ApiException.
        try (FileReader reader = new FileReader(ignoreFile)) {
            ignoreProperties.load(reader);
            // Changes act on the content just loaded. The file is rewritten only after every
            // change has been applied in memory.
            processConfigChanges(transitionConfigChanges, ignoreProperties);
            writePropertiesToFile(ignoreFile, ignoreProperties);
        } catch (IOException e) {
            LOGGER.error(ERROR_WHILE_PROCESSING_THE_CHANGES, e);
            throw new ApiException(ERROR_WHILE_PROCESSING_THE_CHANGES + e.getMessage(), e);
        }
    }

    // The static Cache settings below are shared, so one change at a time sets and clears them.
    private synchronized void processConfigChanges(TransitionConfigChange transitionConfigChanges, Properties ignoreProperties) {
        // The transition is fetched and checked again here, independently of the caller.
        Transition transition = getTransitionFromContext(transitionConfigChanges);
        StringSubstitutor pathVariableSubstitutor = toolService.getPathVariableSubstitutor(transition);
        ApplicationProperties.ToolProperties toolProperties = toolService.getToolProperties();

        Path toolConfDataPath = Path.of(pathVariableSubstitutor.replace(toolService.getDataConfPath()));
        String userSettingsIniPath = pathVariableSubstitutor.replace(toolService.getUserSettingsPath());
        String deploymentTemplateFileName = pathVariableSubstitutor.replace(toolProperties.getData().getDeploymentTemplate().getFileName());
        // The temporary deployment template path is the resolved tmp directory joined with the
        // resolved template file name.
        String tmpDeploymentTemplatePath = pathVariableSubstitutor.replace(toolService.getDataTmpPath() + "/" + deploymentTemplateFileName);

        Cache.ambariServer = transition.getSourceServer().getHost();
        Cache.ambariPort = transition.getSourceServer().getPort();
        Cache.cmTemplatePath = tmpDeploymentTemplatePath;
        Cache.ambariPassword = transition.getSourceServer().getPassword();
        Cache.ambariUsername = transition.getSourceServer().getUsername();
        Cache.sourceVersion = transition.getSourceVersion();
        // Any protocol other than exactly https is stored as http.
        Cache.ambariProtocol = transition.getSourceServer().getProtocol().equals("https") ? "https" : "http";
        Cache.ambariClusterName = transition.getSourceClusterId();
        Cache.targetVersion = transition.getTargetVersion();
        // Silent running and skipping the pre-upgrade step are set to true for every change.
        Cache.run_silent = true;
        Cache.skip_pre_upgrade = true;
        Cache.blueprintPath = toolConfDataPath + "/bp.json";
        Cache.USER_SETTING_CONFIG = userSettingsIniPath;
        Cache.CONFIG_PATH = toolConfDataPath.toString();
        // The target release is derived from Cache.targetVersion, so this must come after that
        // field is assigned.
        Cache.targetRelease = TargetRelease.getTargetRelease(Cache.targetVersion);

        // The instance is taken once the static settings are in place. Its services list and
        // config mapping map feed the reader, the writer and the ignore-list removals.
        Cache cache = Cache.getInstance();
        Map<String, Multimap<String, String>> configMappingMap = cache.getConfigMappingMap();
        ConfigMappingReader reader = new ConfigMappingReader(cache.getServicesList());

        // The name joins the source version with the target version, stripped of dots and parsed
        // as an int. For example, source 3.1 and target 7.1.9 give
        // cm-config-mapping-custom-3.1-719.ini. A target with other non-digits makes parseInt
        // throw NumberFormatException, which the IOException handler does not catch.
        String customConfigIniFile = "cm-config-mapping-custom-%s-%d.ini".formatted(transition.getSourceVersion(), Integer.parseInt(transition.getTargetVersion().replace(".", "")));
        // cp maps section names to key-value maps. The adders below change it in place, and it is
        // written back whole after the loop.
        Map<String, Map<String, String>> cp = reader.readConfigMapping(customConfigIniFile);
        for (ConfigChange change : transitionConfigChanges.getConfigChanges()) {
            // The two ignore-list cases edit ignoreProperties and the other four edit cp. Any
            // other override type is skipped.
            switch (change.getOverrideType()) {
                case REMOVE_FROM_IGNORED ->
                        removeFromIgnored(ignoreProperties, change, configMappingMap);
                case TO_IGNORE ->
                        addToIgnored(ignoreProperties, change);
                case OVERRIDE ->
                        addToCustomConfigMapping(cp, change, "OVERRIDE-");
                case SAFETY_VALVE_OVERRIDE ->
                        addToSafetyValveConfigMapping(cp, change, "SAFETY_VALVE_OVERRIDE-");
                case SAFETY_VALVE_ADD ->
                        addToSafetyValveConfigMapping(cp, change, "SAFETY_VALVE_ADD-");
                case ADDED ->
                        addToCustomConfigMapping(cp, change, "ADD-");
                default -> {
                }
            }
        }
        ConfigMappingWriter writer = new ConfigMappingWriter(cache.getServicesList());
        writer.writeCustomConfigMapping(customConfigIniFile, cp);
        // Clears the Cache statics set above once the mapping has been written.
        Cache.cleanup();
    }

    private Transition getTransitionFromContext(TransitionConfigChange transitionConfigChanges) {
        Transition transition = context.getTransitionContext().getTransition();
        // A missing Context transition, or one whose id differs from the request's transition id,
        // gives an ApiException carrying only the fixed message.
        if (transition == null || !transition.getId().equals(transitionConfigChanges.getTransitionId())) {
            LOGGER.error(ERROR_WHILE_PROCESSING_THE_CHANGES);
            throw new ApiException(ERROR_WHILE_PROCESSING_THE_CHANGES);
        }
        return transition;
    }

    private void checkMapServiceAndComponents(ConfigChange change, Map<String, Map<String, String>> cp) {
        // Ensures a service-level section (the service named twice, e.g. HDFS-HDFS) and a
        // component section (e.g. HDFS-DATANODE) exist, adding empty maps when they are new.
        String serviceService = change.getService() + "-" + change.getService();
        String serviceComponent = change.getService() + "-" + change.getComponent();

        if (!cp.containsKey(serviceService))
            cp.put(serviceService, new HashMap<>());
        if (!cp.containsKey(serviceComponent))
            cp.put(serviceComponent, new HashMap<>());
    }

    private void addToSafetyValveConfigMapping(Map<String, Map<String, String>> cp, ConfigChange change,
                                               String svKeyType) {
        // Sections are keyed by type, service, component and config type, e.g.
        // SAFETY_VALVE_ADD-HDFS-DATANODE-hdfs-site. An existing section is reused, and a repeated
        // key overwrites its earlier value.
        String svKey = svKeyType + change.getService() + "-" + change.getComponent() + "-" + change.getConfigType();
        checkMapServiceAndComponents(change, cp);
        Map<String, String> overrideMap = cp.get(svKey);
        if (overrideMap == null) {
            overrideMap = new HashMap<>();
        }
        // An add stores the CM key and value, while an override stores the HDP7 key and value.
        if (svKeyType.equals("SAFETY_VALVE_ADD-"))
            overrideMap.put(change.getCmKey(), change.getCmValue());
        else
            overrideMap.put(change.getHdp7Key(), change.getHdp7Value());
        cp.put(svKey, overrideMap);
    }

    private void addToCustomConfigMapping(Map<String, Map<String, String>> cp, ConfigChange change, String overridePrefix) {
        checkMapServiceAndComponents(change, cp);
        // The section key looks like OVERRIDE-HDFS-DATANODE or ADD-HDFS-DATANODE. A missing or
        // null section is replaced by an empty map before the put.
        String mapKey = overridePrefix + change.getService() + "-" + change.getComponent();
        if (!cp.containsKey(mapKey) || cp.get(mapKey) == null)
            cp.put(mapKey, new HashMap<>());
        // When host names are given, the CM key is first combined with them by
        // Utils.getConfigKeyWithHosts. Otherwise the plain CM key is used. A later change with the
        // same key overwrites the earlier value.
        if (StringUtils.isNotBlank(change.getHostNames()))
            cp.get(mapKey).put(Utils.getConfigKeyWithHosts(change.getHostNames(), change.getCmKey()), change.getCmValue());
        else
            cp.get(mapKey).put(change.getCmKey(), change.getCmValue());
    }

    private void removeFromIgnored(Properties properties, ConfigChange change, Map<String, Multimap<String, String>> configMappingMap) {
        // A service with no ignore entry is left untouched. Keys are removed as whole entries of the
        // comma-separated list, with their separators.
        String property = properties.getProperty(change.getService());
        if (property != null) {
            if (StringUtils.isNotBlank(change.getHdp7Key()) && property.contains(change.getHdp7Key()))
                property = removeListed(property, change.getHdp7Key());
            if (StringUtils.isNotBlank(change.getCmKey()) && property.contains(change.getCmKey()))
                property = removeListed(property, change.getCmKey());
            // With no CM key, the CM keys that the loaded config mappings map from the HDP7 key
            // are removed instead.
            if (StringUtils.isBlank(change.getCmKey()))
                property = replaceByCmKey(change, configMappingMap, property);
            // The list is written back even when nothing was removed. A list emptied by the
            // removals stays as an empty value.
            properties.setProperty(change.getService(), property);
        }
    }

    private void addToIgnored(Properties properties, ConfigChange change) {
        String property = properties.getProperty(change.getService());
        if (property != null) {
            // Entries are comma-separated. The CM key is preferred, and the HDP7 key is used only
            // when the CM key is blank. Nothing is appended when the key already occurs in the
            // list.
            if (!isListed(property, change.getHdp7Key()) && (StringUtils.isBlank(change.getCmKey()) || !isListed(property, change.getCmKey()))) {
                property = StringUtils.isBlank(change.getCmKey()) ? property.concat(",").concat(change.getHdp7Key()) : property.concat(",").concat(change.getCmKey());
                properties.setProperty(change.getService(), property);
            }
        } else {
            // A service with no entry yet gets a one-key list, again preferring the CM key over
            // the HDP7 key.
            properties.setProperty(change.getService(), StringUtils.isBlank(change.getCmKey()) ? change.getHdp7Key() : change.getCmKey());
        }
    }

    private void writePropertiesToFile(File file, Properties properties) {
        String comment = "#Here you can specify configurations that can be ignored\n" +
                "#add CM config entry here, if no equivalent CM config then add Ambari config\n" +
                "[CONFIGS-SERVICE-CONFIG-IGNORE-MAPPINGS]\n";
        // Properties.load reads the section header line as a key with an empty value. It is
        // removed here so the header appears only once, in the fixed text above.
        properties.remove("[CONFIGS-SERVICE-CONFIG-IGNORE-MAPPINGS]");
        // FileWriter truncates the file before the new content is written.
        try (Writer writer = new FileWriter(file)) {
            StringBuilder sb = new StringBuilder();
            sb.append(comment);
            // Entries are written as name=value lines in the order of stringPropertyNames, which
            // is unspecified. The original line order and comments are therefore not kept.
            for (String propertyName : properties.stringPropertyNames()) {
                sb.append(propertyName).append("=").append(properties.getProperty(propertyName)).append("\n");
            }
            writer.write(sb.toString());
        } catch (IOException e) {
            LOGGER.error(ERROR_WHILE_PROCESSING_THE_CHANGES, e);
            throw new ApiException(ERROR_WHILE_PROCESSING_THE_CHANGES + e.getMessage(), e);
        }
    }

    private static boolean isListed(String property, String key) {
        // A null key is never listed. Entries are compared after trimming, so in the list "a, b"
        // both a and b count as listed.
        return key != null && Arrays.stream(property.split(",")).anyMatch(entry -> entry.trim().equals(key));
    }

    private static String removeListed(String property, String key) {
        // Splits on commas and drops each entry equal to key after trimming, keeping the remaining
        // entries untrimmed. For example, removing b from "a, b,c" gives "a,c", and removing the
        // only entry gives an empty string.
        return Arrays.stream(property.split(",")).filter(entry -> !entry.trim().equals(key)).collect(Collectors.joining(","));
    }

    private String replaceByCmKey(ConfigChange change, Map<String, Multimap<String, String>> configMappingMap, String property) {
        // Collects the mappings of every config mapping whose name starts with the service name.
        // The multimap grows across iterations, so entries gathered earlier are searched again.
        Multimap<String, String> multimap = ArrayListMultimap.create();
        for (Map.Entry<String, Multimap<String, String>> entry : configMappingMap.entrySet()) {
            if (entry.getKey().startsWith(change.getService()))
                multimap.putAll(entry.getValue());
            // Each CM key mapped from the HDP7 key is removed from the list. Removing a key that
            // is absent leaves the list unchanged, so repeats do no harm.
            if (multimap.get(change.getHdp7Key()) != null) {
                List<String> cmKeys = (List<String>) multimap.get(change.getHdp7Key());
                for (String cmKey : cmKeys) {
                    property = removeListed(property, cmKey);
                }
            }
        }
        return property;
    }
}
