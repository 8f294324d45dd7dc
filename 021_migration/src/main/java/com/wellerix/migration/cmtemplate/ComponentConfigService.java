/*
 * Converts one component's blueprint configuration into a map of target-template configuration
 * keys and values, and records each decision through the helper's config summary. Lookup tables
 * keyed by service and component come from the shared Cache singleton on every call: mappings,
 * safety valves, overrides, ignore lists and additional configs. For each allowed config type,
 * each entry is translated and then mapped to one or more target keys, placed in a safety valve,
 * or recorded as ignored. After that loop, entries from the additional-config table are added,
 * unless the call is for a config group. All results go into one map, which several helper calls
 * also receive.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.Utils;
import com.wellerix.migration.blueprints.Host;
import com.wellerix.migration.common.Cache;
import com.google.common.collect.Multimap;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state of its own besides the helper, so the result of each call depends only on its
 * arguments, the helper and the Cache tables it reads.
 */
public class ComponentConfigService {

    final static Logger LOGGER = LogManager.getLogger(ComponentConfigService.class);

    private final ConfigHelper configHelper;

    public ComponentConfigService(ConfigHelper configHelper) {
        this.configHelper = configHelper;
    }

    public ConfigHelper getConfigHelper() {
        return configHelper;
    }

    /**
     * * Get components specific configs from Blueprint Cluster Input
     *
     * @param componentName
     * @param bpConfTypeList
     * @param confListMap
     * @param serviceName
     * @param isRCGroup
     */
    public Map<String, String> getComponentSpecificConfigs(String componentName, List<String> bpConfTypeList,
                                                           Map<String, Map<String, String>> confListMap, String serviceName, boolean isRCGroup) {
        // Passes null hosts, so the per-host override key and the host-dependent
        // IGNORED-CUSTOM-CONFIG summary below are never used by this overload.
        return getComponentSpecificConfigs(componentName, bpConfTypeList, confListMap, serviceName, isRCGroup, null);
    }

    /**
     * * Get components specific configs from Blueprint Cluster Input
     *
     * @param componentName
     * @param bpConfTypeList
     * @param confListMap
     * @param serviceName
     * @param isRCGroup
     * @param hosts
     */
    public Map<String, String> getComponentSpecificConfigs(String componentName, List<String> bpConfTypeList,
                                                           Map<String, Map<String, String>> confListMap, String serviceName, boolean isRCGroup,
                                                           List<Host> hosts) {
        // The result, keyed by target config name; when the same key is written more than once,
        // the last write wins.
        Map<String, String> cmTemplateConfigs = new HashMap<String, String>();
        Cache cacheObj = Cache.getInstance();
        // The key joins service and component with a dash, so service S and component C give
        // "S-C"; the same form is used for the add, override and safety-valve override tables.
        String configsKey = serviceName + "-" + componentName;
        Multimap<String, String> configMappingMap = cacheObj.getConfigMappingMap().get(configsKey);
        HashMap<String, String> safetyValMap = cacheObj.getSafetyValMapping().get(configsKey);
        // Service-level safety valves are stored under the service name repeated, for example
        // "S-S", and are passed to addInSafetyValve next to the component-level table.
        HashMap<String, String> safetyValServiceMap = cacheObj.getSafetyValMapping()
                .get(serviceName + "-" + serviceName);
        List<String> serviceIgnoreConfList = cacheObj.getServiceConfIgnoreMap().get(serviceName);
        // Any of these lookups may return null when the Cache has no entry; addConfMap,
        // ovrConfMap, ovrSafetyValMap and safetyValMap are each checked before use below.
        Map<String, String> addConfMap = cacheObj.getAddConfigMapping().get(serviceName + "-" + componentName);
        Map<String, String> ovrConfMap = cacheObj.getOverrideConfigMapping().get(serviceName + "-" + componentName);
        Map<String, Map<String, String>> ovrSafetyValMap = cacheObj.getSafetyValveOverrideConfigMapping()
                .get(serviceName + "-" + componentName);
        List<String> cmServiceList = ComponentHelper.getCMComponentsOfSvc(serviceName);

        LOGGER.info(String.format("Processing configs of : %s    - Component %s", serviceName, componentName));
        String bpConfigKey = null;
        String bpConfigValue = null;
        String cmConfigKey = null;
        String cmConfigValue = null;
        // Without a mapping table or a type list, the whole per-type loop is skipped and only
        // additional configs can fill the result.
        if (configMappingMap != null && bpConfTypeList != null) {
            for (String bpConfigTypeTmp : bpConfTypeList) {

                // When the service has an allow-list of config types, other types are skipped
                // entirely, including the addAdditionalSafetyValves call at the end of the loop;
                // with no list, every type is processed.
                List configTypeLst = cacheObj.getServiceConfigTyepMap().get(serviceName);
                if (configTypeLst != null && !configTypeLst.contains(bpConfigTypeTmp)) {
                    continue;
                }
                // A type with no entries in confListMap skips the entry loop but still reaches
                // addAdditionalSafetyValves.
                Map<String, String> confMap = confListMap.get(bpConfigTypeTmp);
                if (confMap != null) {

                    Set set = confMap.entrySet();
                    Iterator iterator = set.iterator();

                    while (iterator.hasNext()) {
                        // Cleared only when the entry is mapped, ignored as a default, or added to
                        // a safety valve; otherwise the block near the end of the loop records why
                        // it was dropped.
                        boolean isIgnore = true;
                        Map.Entry entry = (Map.Entry) iterator.next();

                        bpConfigKey = (String) entry.getKey();
                        bpConfigValue = (String) entry.getValue();

                        // The key is translated before lookup, so mapping-table keys are matched
                        // against translated names.
                        bpConfigKey = configHelper.translateToCMKey(bpConfigKey, serviceName);

                        // One blueprint key may map to several target keys, and each target key
                        // gets its own translated value.
                        Collection<String> cmKeyLst = configMappingMap.get(bpConfigKey);
                        if (cmKeyLst != null && cmKeyLst.size() > 0) {

                            for (String cmConfigKeyTmp : cmKeyLst) {

                                cmConfigValue = configHelper.translateToCMVal(cmConfigKeyTmp, bpConfigValue, serviceName,
                                        serviceIgnoreConfList, confListMap);
                                // A value equal to the default is recorded as IGNORED-DEFAULT and
                                // not put in the result, since the target already has it.
                                if (configHelper.isDefaultValue(bpConfigKey, cmConfigKey, cmConfigValue, serviceName)) {
                                    cmConfigValue = "";
                                    configHelper.updateConfigSummary(serviceName, componentName, bpConfigKey, bpConfigValue,
                                            cmConfigKey, cmConfigValue, "IGNORED-DEFAULT", hosts);
                                    isIgnore = false;
                                } else {

                                    // A blank translated value writes nothing and leaves isIgnore
                                    // unchanged, so if every target key is blank, the entry falls
                                    // through to the ignore block.
                                    if (StringUtils.isBlank(cmConfigValue)) {

                                    } else {

                                        if (ovrConfMap != null) {
                                            String configKey = cmConfigKeyTmp;
                                            // With hosts, the override key combines the
                                            // comma-joined hostnames with the target key, for
                                            // example hosts h1 and h2 give "h1,h2" passed with the
                                            // key; without hosts, the plain target key is looked
                                            // up.
                                            if (CollectionUtils.isNotEmpty(hosts)) {
                                                configKey = Utils.getConfigKeyWithHosts(
                                                        hosts.stream().map(Host::getHostname).collect(Collectors.joining(",")),
                                                        cmConfigKeyTmp);
                                            }
                                            if (ovrConfMap.containsKey(configKey)) {
                                                // The override replaces the translated value, and
                                                // both the result and the MAPPED summary get the
                                                // overridden value.
                                                cmConfigValue = ovrConfMap.get(configKey);

                                            }

                                        }
                                        cmTemplateConfigs.put(cmConfigKeyTmp, cmConfigValue);
                                        configHelper.updateConfigSummary(serviceName, componentName, bpConfigKey, bpConfigValue,
                                                cmConfigKeyTmp, cmConfigValue, "MAPPED", hosts);
                                        isIgnore = false;
                                    }
                                }

                            }
                        } else if (safetyValMap != null) {

                            // Check if CM already have key/value pair and not default value

                            cmConfigValue = configHelper.translateToCMVal(bpConfigKey, bpConfigValue, serviceName, serviceIgnoreConfList,
                                    confListMap);

                            // In this branch the value was translated under the blueprint key
                            // itself, because no target key exists; a default value skips the rest
                            // of the entry, including the ignore block.
                            boolean isDefaultValue = configHelper.isDefaultValue(bpConfigKey, cmConfigKey, cmConfigValue, serviceName);

                            if (isDefaultValue) {
                                // This summary call passes the service name as the component and
                                // uses the overload without a target key.
                                configHelper.updateConfigSummary(serviceName, serviceName, bpConfigKey, bpConfigValue, cmConfigValue,
                                        "IGNORED-DEFAULT", hosts);
                                continue;
                            }

                            // Checks whether another component of the same service, as listed by
                            // ComponentHelper, owns this key; such keys are not put in a safety
                            // valve here.
                            boolean isExistInOtherService = configHelper.isConfigExistInOtherComponents(serviceName, cmServiceList, bpConfigKey);

                            // A blank value for a key that belongs to this component's config type
                            // and to no other component is recorded as IGNORED and skipped.
                            if (StringUtils.isBlank(cmConfigValue) && !isExistInOtherService
                                    && configHelper.isComponentsConfigType(serviceName, componentName, bpConfigTypeTmp, bpConfigKey)) {
                                configHelper.updateConfigSummary(serviceName, componentName, bpConfigKey, bpConfigValue, cmConfigValue, "IGNORED",
                                        hosts);
                                continue;
                            }

                            // Only non-env config types with a non-blank value not owned by
                            // another component go to a safety valve; anything else keeps isIgnore
                            // true.
                            if (!bpConfigTypeTmp.contains("-env") && !StringUtils.isBlank(cmConfigValue) && !isExistInOtherService) {

                                //If configtype type is not env, then directly add it to SV

                                // HANDLE OVERRIDE CONFIGS THAT EXIST ONLY IN SAFETYVALVE
                                boolean isAdded = false;
                                if (ovrSafetyValMap != null) {
                                    // safetyValMap maps a config type to a safety-valve name, and
                                    // that name selects the override table for the valve.
                                    String svName = safetyValMap.get(bpConfigTypeTmp);
                                    Map<String, String> ovrSafetyValConfMap = ovrSafetyValMap.get(svName);
                                    if (ovrSafetyValConfMap == null || !ovrSafetyValConfMap.containsKey(bpConfigKey)) {
                                    } else {
                                        // Both values are replaced so the group path, which uses
                                        // the blueprint value, and the summary both see the
                                        // override.
                                        cmConfigValue = ovrSafetyValConfMap.get(bpConfigKey);
                                        bpConfigValue = ovrSafetyValConfMap.get(bpConfigKey);
                                    }
                                }

                                // For config groups, except for the GATEWAY component, entries go
                                // to the valve chosen by the type's extension; otherwise
                                // addInSafetyValve chooses using both the component and the
                                // service valve tables and gets the translated value.
                                if (isRCGroup && !StringUtils.equals(componentName, "GATEWAY")) {
                                    LOGGER.info("Adding config group config to a SafetyValve" + bpConfigKey + " "
                                            + configHelper.getConfigTypeExt(bpConfigTypeTmp));
                                    isAdded = configHelper.addSafetyValveEntries(safetyValMap.get(configHelper.getConfigTypeExt(bpConfigTypeTmp)),
                                            bpConfigTypeTmp, cmTemplateConfigs, bpConfigKey, bpConfigValue, serviceName);

                                } else
                                    isAdded = configHelper.addInSafetyValve(safetyValMap, safetyValServiceMap, cmTemplateConfigs, bpConfigKey,
                                            cmConfigValue, componentName, serviceName, bpConfigTypeTmp);

                                // The summary label embeds the valve name, giving
                                // "SAFETY-VALVE-(name)"; a false return leaves the entry to the
                                // ignore block.
                                if (isAdded) {
                                    configHelper.updateConfigSummary(serviceName, componentName, bpConfigKey, bpConfigValue, cmConfigValue,
                                            "SAFETY-VALVE-(" + safetyValMap.get(configHelper.getConfigTypeExt(bpConfigTypeTmp)) + ")", hosts);
                                    isIgnore = false;
                                }
                            }
                        }

                        // Sorts dropped entries: no valve anywhere for this type, handled at
                        // service level, or plainly ignored.
                        if (isIgnore) {
                            String configTypeExt = configHelper.getConfigTypeExt(bpConfigTypeTmp);

                            // If no other role of the service has a valve for this type's
                            // extension and the type is not an env type, the entry is recorded as
                            // NO-SAFETY-VALVE-IGNORED with the type name.
                            boolean isSVExistsInOtherRoles = configHelper.isSVExistsInOtherRoles(serviceName, cmServiceList, configTypeExt);

                            if (!isSVExistsInOtherRoles && !bpConfigTypeTmp.contains("-env")) {
                                configHelper.updateConfigSummary(serviceName, componentName, bpConfigKey, bpConfigValue, cmConfigValue,
                                        "NO-SAFETY-VALVE-IGNORED( " + bpConfigTypeTmp + " )", hosts);
                                continue;
                            }

                            boolean isComponentsConfigType = configHelper.isComponentsConfigType(serviceName, componentName, bpConfigTypeTmp,
                                    bpConfigKey);
                            // A key outside this component's config types is skipped silently if
                            // it exists at service level or has no mapping; it is logged as
                            // IGNORED-CUSTOM-CONFIG only when hosts are given and the key exists
                            // at service level.
                            if (!isComponentsConfigType) {
                                boolean existsAtServiceLevel = configHelper.isExistsAtServiceLevel(serviceName, bpConfigKey);
                                if (existsAtServiceLevel || !configMappingMap.containsKey(bpConfigKey)) {
                                    if (CollectionUtils.isNotEmpty(hosts) && configHelper.isExistsAtServiceLevel(serviceName, bpConfigKey)) {
                                        //Update summary
                                        configHelper.updateConfigSummary(serviceName, serviceName, bpConfigKey, bpConfigValue, cmConfigValue,
                                                "IGNORED-CUSTOM-CONFIG", hosts);
                                    }
                                    continue;
                                }
                            }
                            // Entries that reach this point are recorded as IGNORED against this
                            // component.
                            configHelper.updateConfigSummary(serviceName, componentName, bpConfigKey, bpConfigValue, cmConfigValue, "IGNORED",
                                    hosts);
                        }

                    }

                }
                // Runs once per processed config type, after its entries, even when confListMap
                // had no entries for it.
                configHelper.addAdditionalSafetyValves(serviceName, componentName, cmTemplateConfigs, bpConfigTypeTmp);

            }

        }

        // HANDLE ADDITIONAL SAFETY VALVES
        if (addConfMap != null && !isRCGroup) {
            // Reached only when an additional-config table exists and the call is not for a config
            // group; each key is dispatched by name, and branches that set addSVCMValue have it
            // stored at the end, while the others write through the helper.
            Set<String> addSafetyKeysLst = addConfMap.keySet();

            for (String addSVKey : addSafetyKeysLst) {
                String addSVCMValue = null;
                // For env safety valves the table value carries KEY and VALUE parts; VALUE must
                // split on "=" into exactly two pieces, so "a=b" translates b under name a and
                // stores "K=a=" plus the translated value, while "a=b=c" is skipped.
                if (StringUtils.contains(addSVKey, "role_env_safety_valve")) {

                    String keys = configHelper.getSVKeyVal(addConfMap.get(addSVKey), "KEY");
                    String cmKey = configHelper.getSVKeyVal(addConfMap.get(addSVKey), "VALUE");

                    if (StringUtils.isNotEmpty(keys) && StringUtils.isNotEmpty(cmKey)) {

                        List<String> cmValue = Arrays.asList(StringUtils.split(cmKey, "="));

                        if (cmValue != null && cmValue.size() == 2) {

                            addSVCMValue = configHelper.getCMTranslatedValue(cmValue.get(0), cmValue.get(1), serviceName, confListMap);

                            if (StringUtils.isNotBlank(addSVCMValue)) {
                                addSVCMValue = keys + "=" + cmValue.get(0) + "=" + addSVCMValue;

                            }
                        }

                    }

                } else if (StringUtils.contains(addSVKey, "security.xml_role_safety_valve")
                        || StringUtils.contains(addSVKey, "security.xml_role_safety_valve")) {

                    // The helper writes into cmTemplateConfigs directly; addSVCMValue stays null,
                    // so nothing more is stored for this key.
                    configHelper.updateRangerServicePolicyName(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "conf/ranger-admin-site.xml_role_safety_valve")) {
                    // Nothing is added for the Ranger admin site safety valve
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "conf/atlas-application.properties_role_safety_valve")
                        || StringUtils.equals(addSVKey, "atlas-conf/atlas-client.properties_client_config_safety_valve")) {

                    // The Atlas application and client property valves, like several branches
                    // below, are filled by addCustomConfigs writing straight into the result.
                    configHelper.addCustomConfigs(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "conf/kms-site.xml_role_safety_valve")) {

                    // The KMS site valve gets HA-related entries from the helper rather than a
                    // single translated value.
                    configHelper.updateRangerKMSHAConfigs(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "oozie_java_opts") && StringUtils.equals(componentName, "OOZIE_SERVER")) {
                    // Only the OOZIE_SERVER component takes this path; for other components the
                    // same key falls through to the generic translation at the end.
                    configHelper.updateOozieJavaOpts(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);

                } else if (StringUtils.equalsIgnoreCase(addSVKey, "mapreduce_client_config_safety_valve")
                        || StringUtils.equalsIgnoreCase(addSVKey, "yarn_client_config_safety_valve")) {
                    configHelper.addCustomConfigs(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "kafka.properties_role_safety_valve")) {
                    configHelper.addCustomConfigs(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);

                } else if (StringUtils.equalsIgnoreCase(addSVKey, "spark_lineage_enabled")) {
                    configHelper.addCustomConfigs(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "conf/ranger-tagsync-site.xml_role_safety_valve")) {
                    configHelper.addCustomConfigs(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "hdfs_client_config_safety_valve")) {
                    // The HDFS client valve is filled by addMultipleNameServices rather than a
                    // single translated value.
                    configHelper.addMultipleNameServices(cmTemplateConfigs, confListMap, addSVKey, addConfMap, serviceName);
                } else if (StringUtils.equalsIgnoreCase(addSVKey, "livy_admin_users")) {
                    String updatedValue = addConfMap.get(addSVKey);
                    String updatedKnoxUser = configHelper.getCMTranslatedValue(addSVKey, updatedValue, serviceName, confListMap);
                    if (StringUtils.isNotEmpty(updatedKnoxUser)) {
                        // Appends to any value already in the result, so an existing "u1" and a
                        // translated "u2" give "u1,u2"; with no existing value, just "u2".
                        addSVCMValue = cmTemplateConfigs.get(addSVKey) != null ? cmTemplateConfigs.get(addSVKey) + "," : "";
                        addSVCMValue += updatedKnoxUser;
                    }

                } else if (StringUtils.equalsIgnoreCase(addSVKey, "ranger.audit.solr.max.shards.per.node")) {
                    // Product of all translated comma-separated values
                    addSVCMValue = Arrays.stream(Optional.ofNullable(addConfMap.get(addSVKey)).orElse("").split(","))
                            .map(value -> configHelper.getCMTranslatedValue(addSVKey, value, serviceName, confListMap))
                            .filter(Objects::nonNull).map(Integer::valueOf).reduce(1, (a, b) -> a * b).toString();
                } else {

                    // Generic case: the value is translated under its own key, and a null or empty
                    // result is not stored.
                    addSVCMValue = configHelper.getCMTranslatedValue(addSVKey, addConfMap.get(addSVKey), serviceName, confListMap);

                }

                // Only non-empty values are stored; this can overwrite a value mapped earlier
                // under the same key, and the summary has no blueprint key because the entry did
                // not come from the input.
                if (StringUtils.isNotEmpty(addSVCMValue)) {
                    cmTemplateConfigs.put(addSVKey, addSVCMValue);
                    configHelper.updateConfigSummary(serviceName, componentName, null, null, addSVKey, addSVCMValue, "ADDITIONAL-PARAM",
                            hosts);
                }

            }

        }
        // The map holds mapped values, safety-valve entries and additional parameters; ignored
        // entries appear only in the config summary.
        return cmTemplateConfigs;
    }

}
