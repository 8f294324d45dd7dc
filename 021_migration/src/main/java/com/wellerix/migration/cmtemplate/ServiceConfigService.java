/*
 * Turns blueprint configuration, grouped by config type, into the service-level CM template config
 * list for one service. The public entry point looks up the service's config types in the Cache
 * singleton. getServiceLevelSpecificConfigs translates each blueprint key into a map of CM key to
 * value, which ConfigHelper converts to Items, and Items naming dependent services are appended to
 * it. Translation reads mapping, ignore, override, additional and safety-valve tables from the
 * Cache, keyed by service name or by "service-service". Each outcome is recorded through
 * ConfigHelper.updateConfigSummary, and dependent-service Items are kept only for services in
 * Cache.svcTobeMigrated.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.cmtemplate.model.Config;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.common.Cache;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceConfigService {

	public ServiceConfigService(ConfigHelper configHelper) {		
		this.configHelper = configHelper;
	}

	public ConfigHelper getConfigHelper() {
		return configHelper;
	}

	static final Logger LOGGER = LogManager.getLogger(ServiceConfigService.class);

	/**
	 * Does every value translation, default check, safety-valve insertion and summary entry for
	 * this class, so its state is shared across calls.
	 */
	private final ConfigHelper configHelper;

	/**
	 * It generates the list of configs for service level and
	 * also include configs for other depended services. Ex - hdfs_service:hdfs, hive_service : hive etc.
	 * 
	 * @param bpConfigTypeMap
	 * @param serviceName
	 * @return
	 */
	public Config generatedConfigsAtServiceLevel(Map<String, Map<String, String>> bpConfigTypeMap, String serviceName) {
		LOGGER.info("--------------- ");
		LOGGER.info(String.format("Processing service level configs for  : %s  ",serviceName));
		
		// May be null for a service with no known config types; the mapping loop is then skipped,
		// but additional configs are still applied.
		List<String> serviceConfigTypes = Cache.getInstance().getServiceConfigTyepMap().get(serviceName);
		Map<String, String> cmTemplateConfigs = getServiceLevelSpecificConfigs(serviceName, serviceConfigTypes, bpConfigTypeMap);

		// The list returned here is grown in place by the dependent-service Items below.
		List<Item> itemList = configHelper.getAsItemList(cmTemplateConfigs);

		itemList.addAll(getDependentServiceConfigs(serviceName));

		Config config = new Config();
		config.setItems(itemList);

		return config;
	}

	/**
	 * Returns the service level CM configs for the given service. Mapped blueprint configs are translated,
	 * unmapped ones are written to safety valves where possible, and additional configs are appended.
	 *
	 * @param serviceName
	 * @param serviceConfigTypes
	 * @param bpConfigTypeMap
	 */
	private Map<String, String> getServiceLevelSpecificConfigs(String serviceName, List<String> serviceConfigTypes, Map<String, Map<String, String>> bpConfigTypeMap) {
		Map<String, String> cmTemplateConfigs = new HashMap<>();

		Cache cacheObj = Cache.getInstance();

		//Service-Role name is same for most of the cases excepts for GATEWAY role/component
		String configsKey = serviceName+"-"+serviceName;
		Multimap<String, String> serviceMappingMap = cacheObj.getConfigMappingMap().get(configsKey);
		List<String> ignoreConfigs = cacheObj.getServiceConfIgnoreMap().get(serviceName);
		Map<String, String> addConfMap = cacheObj.getAddConfigMapping().get(serviceName+"-"+serviceName);
		Map<String, String> overrideConfMap = cacheObj.getOverrideConfigMapping().get(serviceName+"-"+serviceName);
		HashMap<String, String> safetyValMap = cacheObj.getSafetyValMapping().get(configsKey);
		Map<String, Map<String, String>> safetyValveOverrideConfMap = cacheObj.getSafetyValveOverrideConfigMapping().get(serviceName+"-"+serviceName);

		// Used to decide whether an unmapped blueprint key belongs to another component of this
		// service, in which case it is not reported as ignored here.
		List<String> svcCMComponents = ComponentHelper.getCMComponentsOfSvc(serviceName);
		String bpConfKey=null, bpConfVal=null, cmConfKey=null, cmConfVal=null;

		if((serviceMappingMap != null)  && (serviceConfigTypes != null) ) {
			for(String configTypeTmp : serviceConfigTypes) {
				
				//Blueprint configs of this config type, ex: hdfs-site.xml
				Map<String, String> bpConfigs = bpConfigTypeMap.get(configTypeTmp);

				if( bpConfigs != null ) {
					//loop through each configs
					java.util.Set set = bpConfigs.entrySet();
					Iterator iterator = set.iterator();
					// Reset for each blueprint entry; it is cleared only when the entry is mapped
					// or matched a default, so the check after the branches reports whatever fell
					// through unhandled.
					boolean ignored = true;
					while(iterator.hasNext()){
						ignored = true;
						Map.Entry entry = (Map.Entry)iterator.next();
						bpConfKey = (String) entry.getKey();
						bpConfVal = (String) entry.getValue();

						//Get the CM config key
						Collection<String> cmConfKeys = serviceMappingMap.get(bpConfKey);
						if( (cmConfKeys != null) && (cmConfKeys.size() > 0) ) {
							// One blueprint key can map to several CM keys; each gets its own
							// translation, template entry and summary line.
							for(String cmConfKeyTmp : cmConfKeys) {
								cmConfVal = configHelper.translateToCMVal(cmConfKeyTmp, bpConfVal, serviceName, ignoreConfigs, bpConfigTypeMap);

								if(configHelper.isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)) {
									cmConfVal="";
									configHelper.updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED-DEFAULT");
									ignored=false;
									// This continue moves to the next CM key of the same blueprint
									// entry, not to the next entry.
									continue;
								}
								// Blank translations are not stored, and the override replaces a
								// value only when translation produced something non-blank.
								if(!StringUtils.isBlank(cmConfVal)) {
									if(overrideConfMap != null) {
										if(overrideConfMap.containsKey(cmConfKeyTmp))
											cmConfVal = overrideConfMap.get(cmConfKeyTmp);
									}

									cmTemplateConfigs.put(cmConfKeyTmp, cmConfVal);
									configHelper.updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfKeyTmp, cmConfVal, "MAPPED");
									ignored=false;
								}									
							}
							
						} //cm config key not available in config mapping
						/*
							- Safety valves are not applied for configType containing `-env`
						*/
						else {								
							if(safetyValMap != null) {  
								// The blueprint key itself is translated here because there is no
								// mapped CM key.
								cmConfVal = configHelper.translateToCMVal(bpConfKey, bpConfVal, serviceName, ignoreConfigs, bpConfigTypeMap);

								if(configHelper.isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)) {
									configHelper.updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED-DEFAULT");
									// Continuing the outer loop skips the final ignored check, so
									// a default value is summarised once.
									continue;
								}
								
								boolean existInOtrRole = configHelper.isConfigExistInOtherComponents(serviceName, svcCMComponents, bpConfKey);

								// Dropped as IGNORED only when the translation is blank and the
								// key is not used by another component, and it is either not
								// ignored at component level or belongs to a component config
								// type.
								if(StringUtils.isBlank(cmConfVal) && ( ! (existInOtrRole) && ( ! configHelper.isIgnoredAtComponentLevel(serviceName, bpConfKey)
										|| configHelper.isComponentsConfigType(serviceName, serviceName, configTypeTmp, bpConfKey)
										)
										)
										)

								{
									configHelper.updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED");
									continue;
								} 

								// The safety-valve table is keyed by the config type's extension
								// as returned by getConfigTypeExt, not by the full config type.
								String safetyValKey = safetyValMap.get(configHelper.getConfigTypeExt(configTypeTmp));

								// Config types containing "-env" never go to a safety valve and
								// fall through to the ignored check.
								if(!(StringUtils.contains(configTypeTmp, "-env"))) {
									if(safetyValKey != null) {
										//add into environ safety valve
										if(! existInOtrRole) {
											/* Added to check role specific safety valve parameter */
											if(safetyValveOverrideConfMap != null) {
												Map<String, String> overrideSvConfMap = safetyValveOverrideConfMap.get(safetyValKey);
												if(overrideSvConfMap != null) {
													if(overrideSvConfMap.containsKey(bpConfKey)) {
														cmConfVal = overrideSvConfMap.get(bpConfKey);	
														// The blueprint value is replaced too, so the
														// summary line shows the override rather than the
														// original value.
														bpConfVal = overrideSvConfMap.get(bpConfKey);
													}
												}
											}


											// When the helper does not add the entry, control
											// falls through to the ignored check below.
											boolean added = configHelper.addInSafetyValve(safetyValMap, null, cmTemplateConfigs, bpConfKey, cmConfVal, serviceName, serviceName, configTypeTmp);

											if(added) {
												configHelper.updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfVal, "SAFETY-VALVE-("+safetyValKey+")");
												continue;
											}
										}
									} else {
										//ignore 
										if (! existInOtrRole) {
											// With no safety valve for this config type, the key
											// is reported as dropped only if no other role of the
											// service has such a safety valve either.
											if(! configHelper.isSVExistsInOtherRoles(serviceName, svcCMComponents, configHelper.getConfigTypeExt(configTypeTmp))) {
												configHelper.updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfVal, "NO-SAFETY-VALVE-IGNORED( "+configTypeTmp+" )");
												continue;
											}
										}
									}
								}
							}	
						}
						//Not handled above and not relevant to other components means ignored
						if(ignored) {
							if (! (configHelper.isIgnoredAtComponentLevel(serviceName, bpConfKey) 
									|| configHelper.isConfigExistInOtherComponents(serviceName, svcCMComponents, bpConfKey))) {
								configHelper.updateConfigSummary(serviceName, serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED");
							}
								
						}
					}
				}				
				//Additional safety valve params for this config type
				configHelper.addAdditionalSafetyValves(serviceName, serviceName, cmTemplateConfigs, configTypeTmp);
			}
		}

		//Additional configurations 
		if(addConfMap != null) {
			Set<String> addSet = addConfMap.keySet();
			for(String addConfKey:addSet) {
				String updatedValue=null;
				// The value carries KEY and VALUE parts. VALUE must split on "=" into exactly two
				// tokens, for example "a=b", which gives the result svKey + "=a=" + the translated
				// value. StringUtils.split treats adjacent separators as one.
				if(StringUtils.contains(addConfKey, "role_env_safety_valve")) {
					String svKey = configHelper.getSVKeyVal(addConfMap.get(addConfKey), "KEY");
					String valKey = configHelper.getSVKeyVal(addConfMap.get(addConfKey), "VALUE");

					//Proceed only when the source safety desc and value exists which must have BP value
					if(StringUtils.isNotEmpty(svKey) && StringUtils.isNotEmpty(valKey)) {
						List<String> valVal = Arrays.asList(StringUtils.split(valKey, "="));

						if(valVal != null) {
							if(valVal.size() == 2) {
								updatedValue = configHelper.getCMTranslatedValue(valVal.get(0), valVal.get(1), serviceName, bpConfigTypeMap);

								if(StringUtils.isNotBlank(updatedValue)) {
									updatedValue = svKey + "=" + valVal.get(0) + "=" + updatedValue;
								}
							}
						}
					}
								
				} else if(StringUtils.contains(addConfKey, "ranger_security_safety_valve")) {
					// The Ranger, Atlas and application-properties branches hand cmTemplateConfigs
					// to the helper and leave updatedValue null, so the put below is skipped for
					// them.
					configHelper.updateRangerServicePolicyName(cmTemplateConfigs, bpConfigTypeMap, addConfKey, addConfMap, serviceName);
				} else if(StringUtils.contains(addConfKey, "atlas_service") && (StringUtils.contains(serviceName, "SPARK_ON_YARN"))) {
					configHelper.addCustomConfigs(cmTemplateConfigs, bpConfigTypeMap,addConfKey, addConfMap, serviceName);
				} else if( (StringUtils.equalsIgnoreCase(addConfKey,"application_properties_safety_valve"))
						|| (StringUtils.equalsIgnoreCase(addConfKey,"conf/atlas-application.properties_role_safety_valve"))) {
					configHelper.addCustomConfigs(cmTemplateConfigs, bpConfigTypeMap,addConfKey, addConfMap, serviceName);	
				} else {
					updatedValue = configHelper.getCMTranslatedValue(addConfKey, addConfMap.get(addConfKey), serviceName, bpConfigTypeMap);
				}
				
				// A blank result, including any of the helper branches above, reaches the warning
				// instead of the template.
				if(StringUtils.isNotBlank(updatedValue)) {
					cmTemplateConfigs.put(addConfKey, updatedValue);
					configHelper.updateConfigSummary(serviceName, serviceName, null, null, addConfKey, updatedValue, "ADDITIONAL-PARAM");
				} else {
					LOGGER.warn("Inputs not defined - hence ignoring.. " + addConfMap.get(addConfKey));
				}
			}
		}

		// Applied last, so these two fixed entries replace any value mapped earlier for the same
		// keys.
		if(Cache.WITH_HDFS_COMPATIBILITY) {
			if(StringUtils.equalsIgnoreCase(serviceName, "HDFS")) {
				cmTemplateConfigs.put("cm_api_aliasing", "read_write");
				cmTemplateConfigs.put("core_connector", "CORE_SETTINGS-1");
				
			}
		}

		return cmTemplateConfigs;

	}


	/**
	 * Builds one Item per dependency listed for the service in the Cache, with the dependency name
	 * as Item name and the target service as value.
	 */
	private List<Item> getDependentServiceConfigs(String serviceName) {
            List<String> serviceLst = Cache.getInstance().getServiceDepMap().get(serviceName);
            List<Item> itemList = new ArrayList<>();
            //only services selected for migration should be picked
            
            List<String> svcList = Cache.svcTobeMigrated;
            String val=null;
            // A null or empty dependency list yields an empty, mutable list, so the caller's
            // addAll adds nothing.
            if( (serviceLst == null) || (serviceLst.size() <= 0)) {
                return itemList;
            }

            for(String depService : serviceLst) {
                Item item = new Item();
                item.setName(depService);

                if(StringUtils.contains(depService, "_service")) {	
                    // Strips the text from the last "_service" onward, for example "hdfs_service"
                    // becomes "hdfs".
                    val = StringUtils.substring(depService, 0, StringUtils.lastIndexOf(depService, "_service"));
                    item.setValue(val);	
                } else {
                    val = depService;
                    item.setValue(val);
                }

                //Map the dependency to the name of the service to migrate
                if(StringUtils.equals(val, "mapreduce_yarn")) {
                    item.setValue("yarn");
                } else if(StringUtils.equals(val, "hms_connector") || StringUtils.equals(depService, "hms_service")) {
                    item.setValue("hive");
                } else if(StringUtils.equals(val, "queuemanager_service")) {
                    item.setValue("queuemanager");
                } else if(StringUtils.equals(val, "atlas_service")) {
                    item.setValue("atlas");
                } else if(StringUtils.equals(depService, "kms_service")) {
                    item.setValue("ranger_kms");
                }
            
                // An hdfs_service dependency is pointed at powerscale whenever powerscale is among
                // the services being migrated.
                if(StringUtils.equals(item.getName(), "hdfs_service")) {
                    if (svcList.contains("powerscale"))
                        item.setValue("powerscale");
                }
            
                // The value is checked both as it stands and upper-cased, so "hdfs" matches a
                // migration list entry of either "hdfs" or "HDFS".
                if((svcList.contains(item.getValue())) || (svcList.contains(item.getValue().toUpperCase())))
                    itemList.add(item);	
            }
            
            return itemList;
        }

}
