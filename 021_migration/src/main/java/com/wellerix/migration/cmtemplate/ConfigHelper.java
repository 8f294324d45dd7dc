/*
 * Converts blueprint configuration keys and values into CM template settings, decides whether each
 * setting is skipped as a default, written as a plain setting, or merged into a safety-valve
 * entry, and records each outcome in a shared config summary. The lookup tables these methods read
 * (group-to-host mapping, default values, config and safety-valve mappings, user properties,
 * ignore lists and the summary list) all come from the Cache singleton, so that cache must be
 * filled before any method here is called. Per-service rules are handled by the service object
 * that ServiceFactory returns for a service name. Safety-valve text is built by passing the
 * current entry text and one key/value to getUpdatedSafetyEntries and storing the returned text
 * back into the caller's cmTemplateConfigs map, so repeated calls accumulate entries under one CM
 * key. The updateConfigSummary family and removeServiceFromConfigSummary change the cached summary
 * list in place.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.blueprints.Host;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.wellerix.migration.common.configsummary.model.item.ConfigItem;
import com.wellerix.migration.common.configsummary.model.item.cdp.IgnoredConfigItem;
import com.wellerix.migration.common.configsummary.model.item.cdp.IgnoredDefaultConfigItem;
import com.wellerix.migration.services.ServiceFactory;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigHelper {
	static final Logger LOGGER = LogManager.getLogger(ConfigHelper.class);

	/**
	 * Key renaming is left entirely to the service object; this method only looks the service up
	 * by name.
	 */
	public String translateToCMKey(String key, String serviceName){
		key = ServiceFactory.getService(serviceName).convertToCMKey(key);
		return key;
	}

	/**
	 * Resolves host-group placeholders, applies the Ranger repo-name rule, then hands the value to
	 * the service's convertToCMValue; ignoreConfigs and bpConfigTypeMap are passed through
	 * unchanged, and callers here pass null for ignoreConfigs. Example: val
	 * "%HOSTGROUP::master_1%:8020" with master_1 mapped to [nn1] has "master_1" captured by the
	 * first pattern, the whole "%HOSTGROUP::master_1%" span replaced by the second, giving
	 * "nn1:8020".
	 */
	public String translateToCMVal(String key, String val, String serviceName, List<String> ignoreConfigs, Map<String, Map<String, String>> bpConfigTypeMap){
		String updatedVal = null;
		boolean warnFlag = false;
		String groupName = null;

		// A null or blank value skips placeholder substitution but still goes through the Ranger
		// check and the service conversion below.
		if( val != null ){
			if( StringUtils.length(StringUtils.trim(val)) > 0 ) {
				Pattern pattern = Pattern.compile("::(.*?)%");
				Pattern pattern1 = Pattern.compile("%(.*?)%");
				Cache cacheObj = Cache.getInstance();
				Matcher matcher = pattern.matcher(val);
				// The matcher walks the unmodified input while val is rewritten, and each
				// replaceFirst targets the first %...% span still left in val, so mapped
				// placeholders are consumed from left to right.
				while (matcher.find()) {
					groupName = matcher.group(1);
					if (cacheObj.getGrpHostMapping().get(groupName) != null && cacheObj.getGrpHostMapping().get(groupName).size() > 1) {
						warnFlag = true;
					}
					// A group with no host mapping leaves its placeholder text in place.
					if (cacheObj.getGrpHostMapping().get(groupName) != null) {
						// Proxy user settings take all hosts of the group as a comma separated list
						if (StringUtils.contains(key, ".proxyuser.") || StringUtils.contains(key, "_proxy_user")) {
							// Every host of the group is appended followed by a comma, and the
							// whole string replaces the placeholder.
							StringBuilder csvBuilder = new StringBuilder();
							for (String entry : cacheObj.getGrpHostMapping().get(groupName)) {
								csvBuilder.append(entry);
								csvBuilder.append(",");
							}
							val = pattern1.matcher(val).replaceFirst(csvBuilder.toString());
						} else {
							// Keys that are not proxy-user settings take only the first host of
							// the group.
							String hostname = cacheObj.getGrpHostMapping().get(groupName).get(0);
							val = pattern1.matcher(val).replaceFirst(hostname);
						}
					}
				}
			}
		}
		// Dots in this regex match any character; a key such as ranger.plugin.hdfs.service.name
		// matches, and its value is replaced by the repo name from RepoHelper.
		if (key.matches("ranger.plugin.(.*).service.name")) {
			val = RepoHelper.getServiceRepoName(key, val, serviceName);
		}

		updatedVal = ServiceFactory.getService(serviceName).convertToCMValue(key ,val , ignoreConfigs, bpConfigTypeMap);

		// Only the exact upper-case strings are lowered, so "TRUE" becomes "true" while "True" is
		// returned unchanged.
		if (StringUtils.equals(updatedVal, "TRUE") || StringUtils.equals(updatedVal, "FALSE")) {
			updatedVal = StringUtils.lowerCase(updatedVal);
		}

		return updatedVal;
	}

	/**
	 * Default values are stored per service as "|"-separated alternatives; with a stored default
	 * "false|0", a value of "0" or "false" counts as default. A blank CM key falls back to the
	 * blueprint key, and a missing service map, a missing key or a null value all give false.
	 */
	public boolean isDefaultValue(String bpConfKey, String cmConfKey, String val, String serviceName){
		HashMap<String, String> map =  Cache.getInstance().getDefaultConfigMap().get(serviceName);
		List defValArr = null;
		if(StringUtils.isBlank(cmConfKey)){
			cmConfKey = bpConfKey;
		} 
						 
		 if ( map != null &&  map.containsKey(cmConfKey)) {
			String defaultVal =  map.get(cmConfKey);
			defValArr = Arrays.asList(defaultVal.split("\\|"));

			if( defValArr != null && defValArr.contains(val) ){
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps a blueprint config type to the name used as a key in the safety-valve mappings:
	 * "hdfs-site" becomes "hdfs-site.xml", any type containing "kafka-broker" becomes exactly
	 * "kafka-broker", names containing "properties" or ".cfg" stay as they are, and types
	 * containing "spark2-defaults" or "livy2-conf" are returned without the ".xml" suffix.
	 */
	public String getConfigTypeExt(String configTypeTmp) {
		if (StringUtils.contains(configTypeTmp, "spark2-defaults") || StringUtils.contains(configTypeTmp, "livy2-conf")) {
			return configTypeTmp;
		}else if (StringUtils.contains(configTypeTmp, "kafka-broker")) {
			configTypeTmp = "kafka-broker";
		}else if(!(StringUtils.contains(configTypeTmp, "properties") || StringUtils.contains(configTypeTmp, ".cfg"))) {
			configTypeTmp = configTypeTmp + ".xml";
		}
		return configTypeTmp;
	}

	/**
	 * Fills cmTemplateConfigs[cmConfKey] from the comma-separated entry list that addConfMap holds
	 * for cmConfKey, so addConfMap must contain that key. Branches are chosen either by the entry
	 * name or by cmConfKey itself; entries that match no branch are ignored.
	 */
	public void addCustomConfigs(Map<String, String> cmTemplateConfigs,
			Map<String, Map<String, String>> bpConfigTypeMap, String cmConfKey, Map<String, String> addConfMap, String serviceName) {

		String configs = addConfMap.get(cmConfKey);
		List<String> confLst = Arrays.asList(StringUtils.split(configs, ","));

		for (String entry : confLst) {
			String val = null;
			// The namespace is taken from atlas.cluster.name; when that is still the
			// "{{cluster_name}}" template, the cluster name comes from the user properties
			// instead.
			if (StringUtils.equals(entry, "atlas.metadata.namespace") && bpConfigTypeMap.get("application-properties") != null){
				String key = entry;
				val = bpConfigTypeMap.get("application-properties").get("atlas.cluster.name");
				if (StringUtils.equals(val, "{{cluster_name}}")){
					val = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
				}
				// The current entry text is passed in and the returned text stored back, so each
				// handled entry adds to the same safety-valve value.
				val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, cmTemplateConfigs.get(cmConfKey), key, val);
				cmTemplateConfigs.put(cmConfKey, val);
			} else if (StringUtils.equals(entry, "atlas.migration.mode.hdp.to.cdp") && bpConfigTypeMap.get("application-properties") != null){
				val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, cmTemplateConfigs.get(cmConfKey), entry, "true");
				cmTemplateConfigs.put(cmConfKey, val);
			} else if ((StringUtils.equals(entry, "mapreduce.jobhistory.intermediate-done-dir") || StringUtils.equals(entry, "mapreduce.jobhistory.done-dir"))
					&& bpConfigTypeMap.get("mapred-site") != null){
				String key = entry;
				val = bpConfigTypeMap.get("mapred-site").get(key);
				val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, cmTemplateConfigs.get(cmConfKey), key, val);
				cmTemplateConfigs.put(cmConfKey, val);
			} else if (StringUtils.equals(entry, "broker.id.generation.enable")) {
				String flag = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, cmTemplateConfigs.get(cmConfKey), entry, "true");
				cmTemplateConfigs.put(cmConfKey, flag);
			} else if (StringUtils.equals(cmConfKey, "spark_lineage_enabled")) {
				String lineageFlag = getCMTranslatedValue(cmConfKey, entry, serviceName, bpConfigTypeMap );
				// Lineage is forced on when Atlas is in the static list of services to migrate,
				// even if the translated flag is not "true".
				if (StringUtils.equals(lineageFlag, "true") || (Cache.svcTobeMigrated != null && Cache.svcTobeMigrated.contains("atlas"))) {
					cmTemplateConfigs.put(cmConfKey, "true");
				} else {
					cmTemplateConfigs.put(cmConfKey, "false");
				}
			} else if (StringUtils.equals(cmConfKey, "conf/ranger-tagsync-site.xml_role_safety_valve")) {
				String clusterName = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
				String updateVal = null;
				if (cmConfKey != null) {
					// The cluster-name placeholder inside the entry name is replaced before the
					// entry is written, and the value is the HDFS-side Ranger repo name from
					// RepoHelper.
					if (StringUtils.equals(entry, "ranger.tagsync.atlas.hdfs.instance.<ambari-cluster-name>.ranger.service")) {
						entry = StringUtils.replace(entry, "<ambari-cluster-name>", clusterName);
						updateVal = ServiceFactory.getService("").getUpdatedSafetyEntries(cmConfKey, cmTemplateConfigs.get(cmConfKey), entry, RepoHelper.getHadoopRangerRepoName(bpConfigTypeMap));
						cmTemplateConfigs.put(cmConfKey, updateVal);
					}
				}
			} else if (StringUtils.contains(cmConfKey, "atlas_service") && StringUtils.contains(serviceName, "SPARK_ON_YARN")) {
				String lineageFlag = getCMTranslatedValue(cmConfKey, entry, serviceName, bpConfigTypeMap );
				if (StringUtils.equals(lineageFlag, "true")) {
					cmTemplateConfigs.put(cmConfKey, "atlas");
				}
			}
		}
	}

	/**
	 * Interprets a mapping value by its prefix. The cluster-name check comes first, and
	 * "FIXED_INPUT::" must be tested before "INPUT::" because it contains that text.
	 * "FIXED_INPUT::x" yields the literal x, "INPUT::k" reads user property
	 * SERVICE_<serviceName>_k, "BP::type::key" reads the blueprint value, and anything else is
	 * returned as given, including null.
	 */
	public String getCMTranslatedValue(String cmConfKey, String confVal, String serviceName, Map<String, Map<String, String>> bpConfigTypeMap){
		String updatedValue = null;
		if (StringUtils.contains(confVal, "ambari.cluster.name")){
			// "INPUT::ambari.cluster.name" becomes the property name "ambari.cluster.name", which
			// is read from the user properties without a service prefix.
			String key = StringUtils.replace(confVal, "INPUT::", "");
			updatedValue = Cache.getInstance().getUserProp().getProperty(key);
		} else if(StringUtils.contains(confVal, "FIXED_INPUT::")){
			updatedValue = StringUtils.replace(confVal, "FIXED_INPUT::","");
		}else if (StringUtils.contains(confVal, "INPUT::")) {
			String key = StringUtils.replace(confVal, "INPUT::", "");
			updatedValue = Cache.getInstance().getUserProp().getProperty("SERVICE_" + serviceName + "_" + key);
			// The user-supplied value is translated like a blueprint value so that host-group
			// placeholders in it are resolved too.
			updatedValue = translateToCMVal(cmConfKey, updatedValue, serviceName, null, bpConfigTypeMap);
			// A translated value equal to "JDBC_URL" is dropped and returned as null.
			if(StringUtils.equals(updatedValue,  "JDBC_URL")){
				updatedValue = null;
			}
		}else if (StringUtils.contains(confVal, "BP::")) {
			// For "BP::zookeeper-env::zk_user" the first "::" is at index 2, so the type runs from
			// index 4 to the next "::" at 17, giving "zookeeper-env"; the key starts two
			// characters after the type, giving "zk_user".
			String configType = StringUtils.substring(confVal, StringUtils.indexOf(confVal, "::") + 2, StringUtils.indexOf(confVal, "::", (StringUtils.indexOf(confVal, "::") + 2)));
			String configKey = StringUtils.substring(confVal, StringUtils.indexOf(confVal, configType) + configType.length() + 2, confVal.length());

			Map<String, String> bpConfigs = bpConfigTypeMap.get(configType);
			// If the blueprint has no such config type the result stays null; a missing key inside
			// an existing type is passed on to translateToCMVal as null.
			if (bpConfigs != null) {
				updatedValue = translateToCMVal(cmConfKey, bpConfigs.get(configKey), serviceName, null, bpConfigTypeMap);
				// Only one KMS port survives: the HTTP port is blanked when SSL is enabled and the
				// HTTPS port when it is disabled. These branches read ranger-kms-site directly, so
				// that config type must be present for these keys.
				if (StringUtils.equals(cmConfKey, "ranger_kms_http_port")) {
					if (StringUtils.equalsIgnoreCase(bpConfigTypeMap.get("ranger-kms-site").get("ranger.service.https.attrib.ssl.enabled"), "true")){
						updatedValue = "";
					}
				} else if (StringUtils.equals(cmConfKey, "ranger_kms_https_port")) {
					if (StringUtils.equalsIgnoreCase(bpConfigTypeMap.get("ranger-kms-site").get("ranger.service.https.attrib.ssl.enabled"), "false")) {
						updatedValue = "";
					}
				} else if (StringUtils.equals(cmConfKey, "hadoop_kms_authentication_signer_secret_provider")) {
					// With KMS HA the secret provider becomes "zookeeper"; otherwise the
					// translated blueprint value is kept.
					if ((ServiceFactory.getService(serviceName).isKMSHAEnabled(bpConfigTypeMap))) {
						updatedValue = "zookeeper";
					}
				} else if (StringUtils.equals(cmConfKey, "hadoop_kms_authentication_signer_secret_provider_zookeeper_auth_type")) {
					if (ServiceFactory.getService(serviceName).isKerberosEnabledKMS(bpConfigTypeMap)) {
						updatedValue = "sasl";
					}
				}
			}
		} else{
            updatedValue = confVal;
		}
		
		return updatedValue;
	}
	
	/**
	 * Looks for the key in each listed component's mapping ("<service>-<component>"), stopping at
	 * the first hit, and then in the service-level mapping ("<service>-<service>") regardless of
	 * the loop result. A null component list skips straight to the service-level check, and a hit
	 * is logged.
	 */
	public boolean isConfigExistInOtherComponents(String service, List<String> components, String confKey) {
        boolean found= false;
        Multimap<String, String> configMappingMap = null;
        if(components != null) {
            for(String component : components) {
                configMappingMap = Cache.getInstance().getConfigMappingMap().get( service + "-" + component);
                //Property found which is not specific to component.
                if(configMappingMap != null && configMappingMap.containsKey(confKey)){
                    found= true;
                    break;
                }
            }
        }
        
        configMappingMap = Cache.getInstance().getConfigMappingMap().get( service + "-" +service);
        if(configMappingMap != null && configMappingMap.containsKey(confKey)){
            found= true;
        }
        
        if(found){
            LOGGER.info("Not adding to safety valve" + confKey);
        }
        return found;
    }
	/**
	 * Returns true when the config type belongs to this component's safety-valve mapping, matched
	 * with or without ".xml". For a component other than the service itself, a match in the
	 * service-level mapping wins first and gives false. When no mapping decides, the answer falls
	 * back to whether the component's config mapping lists configKey; a null configKey then gives
	 * false.
	 */
	public boolean isComponentsConfigType(String service, String component, String configType, String configKey)
	{
		String serviceComponent = service +"-"+component;

		if (component != null) {
			HashMap<String, String> componentSafetyValveMapping = Cache.getInstance().getSafetyValMapping().get(serviceComponent);

			if (!service.equals(component)) {
				HashMap<String, String> serviceSafetyValveMapping = Cache.getInstance().getSafetyValMapping().get(service + "-" + service);
				if (serviceSafetyValveMapping != null) {
					if (serviceSafetyValveMapping.containsKey(configType) || serviceSafetyValveMapping.containsKey(configType + ".xml")) {
						return false;
					}
				}
			}

			if (componentSafetyValveMapping != null) {
				if (componentSafetyValveMapping.containsKey(configType) || componentSafetyValveMapping.containsKey(configType + ".xml")) {
					return true;
				}
			}
		}

		if (configKey != null) {
			Multimap<String, String> confMapping = Cache.getInstance().getConfigMappingMap().get(serviceComponent);
			return (confMapping != null && confMapping.containsKey(configKey)) ? true : false;
		}

		return false;
	}

	/**
	 * Scans every summary of the service, whatever its component or hosts, and takes the first
	 * item with this key in each one; the key counts as ignored if any such item is an
	 * IgnoredConfigItem or IgnoredDefaultConfigItem. A null service gives false.
	 */
	public boolean isIgnoredAtComponentLevel(String service, String configKey){
	    if(service != null){
            List<ConfigSummary> serviceConfigSummary = Cache.getInstance().getConfSummary().stream().filter( c -> c.getServiceName().equals(service)).collect(Collectors.toList());
            for(ConfigSummary componentSummary : serviceConfigSummary){
                ConfigItem configItem = componentSummary.getConfigs().stream().filter( c -> c.getKey().equals(configKey)).findFirst().orElse(null);
                if(configItem != null && (configItem instanceof IgnoredConfigItem || configItem instanceof IgnoredDefaultConfigItem)){
                    return true;
                }
            }
        }
        return false;
    }
 
	/**
	 * Finds the summary for this service, component and host set, creating and appending one to
	 * the cached list when none matches, then adds the entry to it. Host sets match when both are
	 * null, or when the lists have equal size and every given host name appears in the summary's
	 * list. Host names are stored on a new summary only when hostList is not empty.
	 */
	public void updateConfigSummary(String serviceName, String componentName, String amKey, String amValue, String cmKey, String cmValue, String type, List<Host> hostList) {
        List<ConfigSummary> configSummaries = Cache.getInstance().getConfSummary();

        ConfigSummary configSummary = configSummaries.stream().filter( c -> c.getServiceName().equals(serviceName) && c.getComponentName().equals(componentName) && (( hostList == null && c.getHosts() == null) || (hasSameHosts(c.getHosts(), hostList)))).findFirst().orElse(null);
        if (configSummary == null) {
            configSummary = new ConfigSummary(serviceName, componentName, new ArrayList<>());
            configSummaries.add(configSummary);
            if (CollectionUtils.isNotEmpty(hostList)) {
                configSummary.setHosts(hostList.stream().map(Host::getHostname).collect(Collectors.toList()));
            }
        }
        configSummary.addConfig(amKey, amValue, cmKey, cmValue, type);
    }
	
	/**
	 * The overloads below pass null for the missing cmKey and/or host list; a null host list only
	 * matches summaries whose host list is also null.
	 */
	public void updateConfigSummary(String serviceName, String componentName, String amKey, String amValue, String cmKey, String cmValue, String type) {
	    updateConfigSummary(serviceName, componentName, amKey, amValue, cmKey, cmValue, type, null);
	}

    public void updateConfigSummary(String serviceName, String componentName, String amKey, String amValue, String cmValue, String type) {
        updateConfigSummary(serviceName, componentName, amKey, amValue, null, cmValue, type, null);
    }

    public void updateConfigSummary(String serviceName, String componentName, String amKey, String amValue, String cmValue, String type, List<Host> hosts) {
        updateConfigSummary(serviceName, componentName, amKey, amValue, null, cmValue, type, hosts);
    }

    /**
     * Removes every summary of the service, across all its components and host sets.
     */
    public void removeServiceFromConfigSummary(String serviceName) {
        List<ConfigSummary> configSummaries = Cache.getInstance().getConfSummary();
        List<ConfigSummary> summariesByService = configSummaries.stream().filter(c -> c.getServiceName().equals(serviceName)).collect(Collectors.toList());
        configSummaries.removeAll(summariesByService);
    }

    /**
     * The translated CM value, not the blueprint value, is checked against the defaults. A skipped
     * setting is recorded as IGNORED-DEFAULT under the service name used as both service and
     * component.
     */
    public boolean doSkipConfig(String bpConfKey, String cmConfKey, String bpConfVal, String cmConfVal, String serviceName, String componentName, String configTypeTmp){
        boolean skip = false;
        if(isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)){
            skip = true;
            updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfKey, cmConfVal, "IGNORED-DEFAULT");
        }
        return skip;
    }

    /**
     * Returns whether the value was merged into a safety valve. For a service-level call (service
     * equals componentName) the entry is added only if no component claims the key; for a
     * component-level call it needs a safety-valve key for the config type that the service-level
     * map does not already cover. configTypeExt is the normalised type from getConfigTypeExt.
     */
    public boolean addInSafetyValve(Map<String, String> safetyValMap,
                                    HashMap<String, String> safetyValServiceMap,
                                    Map<String, String> cmTemplateConfigs,
                                    String confKey,
                                    String confVal,
                                    String componentName,
                                    String service,
                                    String configTypeTmp){

        String configTypeExt = getConfigTypeExt(configTypeTmp);
        String safetyValKey = safetyValMap.get(configTypeExt);
        Multimap<String, String> configMap = null;
        boolean addFlag = true;

        if (service.equals(componentName)) {
            Cache cacheObj = Cache.getInstance();
            List<String> components = ComponentHelper.getCMComponentsOfSvc(service);
            // Only the first component whose mapping contains the key decides here, and a key
            // mapped at NAMENODE does not block the service-level entry.
            for (String compTmp : components) {
                String configsKey = service + "-" + compTmp;
                configMap = cacheObj.getConfigMappingMap().get(configsKey);
                if (configMap == null || !configMap.containsKey(confKey)) continue;
                if (!compTmp.equals("NAMENODE")) addFlag = false;
                break;
            }
            // A second pass over the service's component list from the cache, with names
            // translated through the components mapping; any hit in this pass blocks the entry.
            components = cacheObj.getCmServiceComponentMap().get(service);
            if (components != null) {
                String serviceTemp = service;
                for (String compTmp : components) {
                    if (cacheObj.getComponentsMapping().get(compTmp) != null) {
                        compTmp = cacheObj.getComponentsMapping().get(compTmp);
                    }

                    // Once a component name contains HIVE_LLAP, the HIVE_LLAP prefix is used for
                    // that and every later component of the loop.
                    if(StringUtils.contains(compTmp, "HIVE_LLAP")){
                        serviceTemp = "HIVE_LLAP";
                    }

                    String configsKey = serviceTemp + "-" + compTmp;
                    configMap = cacheObj.getConfigMappingMap().get(configsKey);
                    if (configMap != null && configMap.containsKey(confKey)) {
                        addFlag = false;
                        break;
                    }
                }
            }

            if (addFlag) {
                // If the mapping has no safety-valve key for this type, addSafetyValveEntries
                // returns false and nothing is added.
                return addSafetyValveEntries( safetyValMap.get(configTypeExt), configTypeTmp, cmTemplateConfigs, confKey, confVal, service);
            }
            return false;
        } else if (safetyValKey != null && safetyValKey.length() > 0 ) {
            // When the service level already has a safety valve for the same config type, the
            // component-level entry is not added.
            if( (safetyValServiceMap == null) || !(safetyValServiceMap.containsKey(configTypeExt)) ) {
                return addSafetyValveEntries(safetyValMap.get(configTypeExt), configTypeTmp, cmTemplateConfigs, confKey, confVal, service);
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Merges one key/value into the safety-valve text stored under safetyValveKey and returns
     * true; a null config type, safety-valve key or value leaves the map untouched and returns
     * false.
     */
    public boolean addSafetyValveEntries(String safetyValveKey, String configTypeTmp, Map<String, String> cmTemplateConfigs, String key, String val, String service){
        if(configTypeTmp != null && safetyValveKey != null && val != null){
            LOGGER.debug(String.format("Adding to Safety valve: %s   -   to %s", safetyValveKey, key));
            String svEntry = cmTemplateConfigs.get(safetyValveKey);
            val = ServiceFactory.getService(service).getUpdatedSafetyEntries(safetyValveKey, svEntry, key, val);
            cmTemplateConfigs.put(safetyValveKey, val);
            return true;
        }
        return false;
    }

    /**
     * Splits at the first "=": for "a=b=c" a type containing "KEY" gives "a" and any other type
     * gives "b=c". Without any "=" the value side returns the whole input.
     */
    public String getSVKeyVal(String input, String type){
        String output = null;
        if(StringUtils.contains(type, "KEY")){
            output = StringUtils.substring(input, 0, StringUtils.indexOf(input, "="));
        } else {
            output = StringUtils.substring(input, StringUtils.indexOf(input, "=")+1);
        }
        return output;
    }

    /**
     * Checks each listed component's safety-valve mapping and then the service-level one. The
     * config type must match a mapping key exactly; unlike isComponentsConfigType, no ".xml"
     * variant is tried.
     */
    public boolean isSVExistsInOtherRoles(String serviceName, List<String> svcCMComponents, String configTypeExt){

        String configsKey = null;
        HashMap<String, String> safetyValMap = null;

        for (String component : svcCMComponents) {
            configsKey = serviceName + "-" + component;
            safetyValMap = Cache.getInstance().getSafetyValMapping().get(configsKey);
            if(safetyValMap != null && safetyValMap.containsKey(configTypeExt)){
                return true;
            }
        }
        configsKey = serviceName + "-" + serviceName;
        safetyValMap = Cache.getInstance().getSafetyValMapping().get(configsKey);
        if(safetyValMap != null && safetyValMap.containsKey(configTypeExt)){
            return true;
        }
        return false;
    }

    /**
     * Service-level mappings are stored under "<service>-<service>".
     */
    public boolean isExistsAtServiceLevel(String serviceName, String configKey){
        Multimap<String, String> configMappingMap = Cache.getInstance().getConfigMappingMap().get( serviceName + "-" +serviceName);
        return (configMappingMap != null && configMappingMap.containsKey(configKey)) ? true : false;
    }
    
	/**
	 * Adds the Ranger plugin service name as "<cluster>_<serviceKey>", so for cluster c1 and
	 * service HDFS the entry ranger.plugin.hdfs.service.name gets "c1_hadoop". Nothing is written
	 * if the current entry text already contains the config name anywhere.
	 */
	public void updateRangerServicePolicyName(Map<String, String> cmTemplateConfigs, Map<String, Map<String, String>> bpConfigTypeMap, 
			String cmConfKey, Map<String, String> addConfMap, String serviceName) {
		String clusterName = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
		String safetyValEntry = cmTemplateConfigs.get(cmConfKey);
		String serviceKey =  serviceName.toLowerCase();
		if (StringUtils.equals(serviceName, "RANGER_KMS")) {
			serviceKey = "kms";
		} else if (StringUtils.equals(serviceName, "HIVE_ON_TEZ")) {
			serviceKey = "hive";
		} else if (StringUtils.equals(serviceName, "HDFS")) {
			serviceKey = "hadoop";
		}
		String configName = null;

		if (StringUtils.equalsIgnoreCase(serviceName, "HIVE_ON_TEZ")) {
			configName = "ranger.plugin.hive.service.name";
		} else if (StringUtils.equalsIgnoreCase(serviceName, "RANGER_KMS")) {
			configName = "ranger.plugin.kms.service.name";
		} else {
			configName = "ranger.plugin." + serviceName.toLowerCase() + ".service.name";
		}
		
		if (safetyValEntry == null || !StringUtils.contains(safetyValEntry, configName)) {
			String configVal = clusterName + "_" + serviceKey; 
			String updateVal = ServiceFactory.getService("").getUpdatedSafetyEntries(cmConfKey, safetyValEntry, configName, configVal);
			cmTemplateConfigs.put(cmConfKey, updateVal);
		}
	}
	
	public void updateRangerKMSHAConfigs(Map<String, String> cmTemplateConfigs, Map<String, Map<String, String>> bpConfigTypeMap, 
			String cmConfKey, Map<String, String> addConfMap, String serviceName) {
		// All KMS ZooKeeper delegation-token settings are written only when the service reports
		// KMS HA; otherwise the template is left unchanged.
		boolean isKMSHAEnabled = ServiceFactory.getService(serviceName).isKMSHAEnabled(bpConfigTypeMap);
		
		if (isKMSHAEnabled) {
			// Requires kms-site in the blueprint; its authentication type chooses SASL and the
			// keytab below.
			String authType = bpConfigTypeMap.get("kms-site").get("hadoop.kms.authentication.type");
			String configs = addConfMap.get(cmConfKey);
			List<String> confLst = Arrays.asList(StringUtils.split(configs, ","));
			String val = null;
			for (String entry : confLst) {
				if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.enable")) {
					val = "true";
				} else if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.znodeWorkingPath")) {
					val = "kms-zkdtsm";
				} else if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.zkConnectionString")) {
					// The quorum comes from core-site and is translated as a RANGER_KMS value so
					// that host-group placeholders become host names.
					val = bpConfigTypeMap.get("core-site").get("ha.zookeeper.quorum");
					val = translateToCMVal(entry, val , "RANGER_KMS", null, bpConfigTypeMap );
				} else if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.zkAuthType")) {
					if (StringUtils.equals(authType, "kerberos")) {
						val = "sasl";
					} else {
						val = "none";
					}
				} else if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.kerberos.keytab")) {
					if (StringUtils.equals(authType, "kerberos")) {
						val = "{{CMF_CONF_DIR}}/ranger_kms.keytab";
					} else {
						val = null;
					}
				}
				
				// Empty or null values, such as the keytab when authentication is not Kerberos,
				// are not written.
				if (StringUtils.isNotEmpty(val)) {
					val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, cmTemplateConfigs.get(cmConfKey), entry, val);
					cmTemplateConfigs.put(cmConfKey, val);
				}
			}
		}
	}
    
	public void updateOozieJavaOpts(Map<String, String> cmTemplateConfigs, Map<String, Map<String, String>> bpConfigTypeMap, 
			String cmConfKey, Map<String, String> addConfMap, String serviceName) {
		// The ZooKeeper user is read through the BP:: prefix form of getCMTranslatedValue.
		String zkPrinciple = getCMTranslatedValue(cmConfKey, "BP::zookeeper-env::zk_user", serviceName, bpConfigTypeMap );
		
		// With the user "zookeeper" nothing is written; any other user is appended as a system
		// property to the base options held in addConfMap for this key.
		if (!StringUtils.equals(zkPrinciple, "zookeeper")) {
			String value = addConfMap.get(cmConfKey) + " -Dzookeeper.sasl.client.username="+ zkPrinciple;
			cmTemplateConfigs.put(cmConfKey, value);
		}
	}
	
	/**
	 * Writes the HDFS nameservice layout into one safety-valve value. Example: dfs.nameservices
	 * "ns1,ns2" and dfs.internal.nameservices "ns1" write both lists, then for ns2 a failover
	 * proxy provider, dfs.ha.namenodes.ns2 and each of its NameNodes' rpc, servicerpc, http and
	 * https addresses that the blueprint defines.
	 */
	public void addMultipleNameServices(Map<String, String> cmTemplateConfigs, Map<String, Map<String, String>> bpConfigTypeMap, 
			String cmConfKey, Map<String, String> addConfMap, String serviceName) {
		final String BP_CONFIG_TYPE_HDFS_SITE = "hdfs-site";
		final String BP_CONFIG_KEY_DFS_NAMESERVICES = "dfs.nameservices";
		final String BP_CONFIG_KEY_DFS_INTERNAL_NAMESERVICES = "dfs.internal.nameservices";
		
		String nameServicesProp = getBpValueForConfig(bpConfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, BP_CONFIG_KEY_DFS_NAMESERVICES);
		String internalNameServicesProp = getBpValueForConfig(bpConfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, BP_CONFIG_KEY_DFS_INTERNAL_NAMESERVICES);
		
		// Both properties must be non-empty; otherwise nothing is written.
		if (StringUtils.isNotEmpty(nameServicesProp) && StringUtils.isNotEmpty(internalNameServicesProp)) {
			List<String> nameServices = Arrays.stream(nameServicesProp.split(",")).map(String::trim).collect(Collectors.toList());
			String configValue = null;
			// A value such as "," splits into no names, and then nothing is written.
			if (nameServices.size() > 0) {
				String updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, cmTemplateConfigs.get(cmConfKey), "dfs.internal.nameservices", internalNameServicesProp);
				updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, updateVal, "dfs.nameservices", nameServicesProp);
				for (String nameService : nameServices) {
					// A nameservice is skipped only when it equals the whole internal nameservices
					// value.
					if (StringUtils.equals(nameService, internalNameServicesProp)) {
						continue;
					}
					
					updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, updateVal, "dfs.client.failover.proxy.provider." + nameService, 
							"org.apache.hadoop.hdfs.server.namenode.ha.ConfiguredFailoverProxyProvider");
					
					// A nameservice without dfs.ha.namenodes.<ns> gets no NameNode entries.
					configValue = getBpValueForConfig(bpConfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.ha.namenodes." + nameService);
					if (StringUtils.isEmpty(configValue)) {
						continue;
					}
					updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, updateVal, "dfs.ha.namenodes." + nameService, configValue);
					List<String> nameNodeIds = Arrays.stream(configValue.split(",")).map(String::trim).collect(Collectors.toList());
					for (String nnx : nameNodeIds) {
						configValue = getBpValueForConfig(bpConfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.rpc-address." + nameService + "." + nnx);
						if (StringUtils.isNotEmpty(configValue)) {
							updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, updateVal, 
									"dfs.namenode.rpc-address." + nameService + "." + nnx, configValue);
						}
						configValue = getBpValueForConfig(bpConfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.servicerpc-address." + nameService + "." + nnx);
						if (StringUtils.isNotEmpty(configValue)) {
							updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, updateVal, 
									"dfs.namenode.servicerpc-address." + nameService + "." + nnx, configValue);
						}
						configValue = getBpValueForConfig(bpConfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.http-address." + nameService + "." + nnx);
						if (StringUtils.isNotEmpty(configValue)) {
							updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, updateVal, 
									"dfs.namenode.http-address." + nameService + "." + nnx, configValue);
						}

						configValue = getBpValueForConfig(bpConfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.https-address." + nameService + "." + nnx);
						if (StringUtils.isNotEmpty(configValue)) {
							updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(cmConfKey, updateVal, 
									"dfs.namenode.https-address." + nameService + "." + nnx, configValue);
						}
					}
				}
				// The text is built in a local string and stored once, so the template is
				// unchanged until every nameservice has been processed.
				cmTemplateConfigs.put(cmConfKey, updateVal);
			}
		}
	}
	
	/**
	 * Works for any config type despite the local variable name; a missing type or key gives null.
	 */
	public String getBpValueForConfig(Map<String, Map<String, String>> bpConfigTypeMap, String type, String config) {
		Map<String, String> hdfsSiteMap = bpConfigTypeMap.get(type);
		if (hdfsSiteMap != null) { 
			return hdfsSiteMap.get(config);
		}
		return null;
	}

    /**
     * Turns each template setting into a non-sensitive Item, in the map's iteration order. Null,
     * empty or whitespace-only values are dropped with a warning, so the list can be shorter than
     * the map.
     */
    public List<Item> getAsItemList(Map<String, String> cmTemConfigs) {
	    List<Item> itemList = new ArrayList<>();
        Item item = null;
        Set set = cmTemConfigs.entrySet();
        Iterator iterator = set.iterator();
        String value = null;
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            value = (String) entry.getValue();
            String valueTmp = value;

            if (StringUtils.isNotBlank(valueTmp)) {
				item = new Item();
				item.setName((String) entry.getKey());
				item.setValue(value);
				item.setSensitive(false);
				itemList.add(item);
			} else {
                LOGGER.warn("Ignoring " + entry.getKey());
            }
        }
        return itemList;
    }

    /**
     * Adds the extra safety-valve entries configured for this service-component: the config type
     * is normalised, mapped to a safety-valve key, and that key selects the additional entries. An
     * override table may replace an entry's value, and the service's ignore list from the cache
     * must exist because it is read without a null check.
     */
    public void addAdditionalSafetyValves(String serviceName, String componentName, Map<String, String> cmTemplateConfigs, String configTypeTmp) {
        String serviceComponentkey = serviceName +"-"+componentName;
        HashMap<String, String> safetyValMap = Cache.getInstance().getSafetyValMapping().get(serviceComponentkey);

        Map<String, Map<String, String>> safetyValveOverrideConfMap =  Cache.getInstance().getSafetyValveOverrideConfigMapping().get(serviceComponentkey);
        Map<String, Map<String, String>> addSafetyValveConfMap =  Cache.getInstance().getSafetyValveAdditionalConfigMapping().get(serviceComponentkey);
        
        HashMap<String, String> safetyValServiceMap =  null;
        
        List<String> ignoreConfigs =  Cache.getInstance().getServiceConfIgnoreMap().get(serviceName);

        // The service-level safety-valve map is only used for component-level calls, so that
        // addInSafetyValve can leave a config type that the service already covers to the service.
        if(!serviceName.equals(componentName)) {
            safetyValServiceMap =  Cache.getInstance().getSafetyValMapping().get(serviceName + "-" +serviceName);
        }

        if(safetyValMap != null && addSafetyValveConfMap != null){
            String configTypeExt = getConfigTypeExt(configTypeTmp);
            String svConfigTypeKey = safetyValMap.get(configTypeExt);
            Map<String, String> addSvMap = addSafetyValveConfMap.get(svConfigTypeKey);
            if(addSvMap != null){
                for(Map.Entry<String, String> svEntry : addSvMap.entrySet()){
                    String svValue = svEntry.getValue();
                    if(safetyValveOverrideConfMap != null){
                        Map<String, String> overrideSvConfMap = safetyValveOverrideConfMap.get(svConfigTypeKey);
                        if(overrideSvConfMap != null && overrideSvConfMap.containsKey(svEntry.getKey())){
                            svValue = overrideSvConfMap.get(svEntry.getKey());
                        }
                    }
                    // Ignored keys are recorded with their configured value and never added.
                    if(ignoreConfigs.contains(svEntry.getKey())){
                        updateConfigSummary(serviceName, componentName, svEntry.getKey(), svEntry.getValue(), null, "IGNORED");
                    } else {
                        boolean added = addInSafetyValve(safetyValMap, safetyValServiceMap, cmTemplateConfigs, svEntry.getKey(), svValue, componentName, serviceName, configTypeTmp);
                        if(added){
                            // The summary stores the value actually used (possibly the override)
                            // as the blueprint value and the configured value as the CM value.
                            updateConfigSummary(serviceName, componentName, svEntry.getKey(), svValue, svEntry.getValue(), "SAFETY-VALVE-("+ svConfigTypeKey +")");
                        }
                    }
                }
            }
        }

    }

    /**
     * Null on either side or a size difference gives false; otherwise every given host name must
     * appear in the summary's list.
     */
    private boolean hasSameHosts(List<String> configSummaryHosts, List<Host> hostList) {
        if(hostList != null && configSummaryHosts != null && configSummaryHosts.size() == hostList.size()){
            for(Host host : hostList){
                if(!configSummaryHosts.contains(host.getHostname())){
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
