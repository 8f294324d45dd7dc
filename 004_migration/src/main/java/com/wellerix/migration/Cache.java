package com.wellerix.migration;

import com.wellerix.migration.client.CMAPIClient;
import com.wellerix.migration.client.HostItem;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cache is the holding object for all the in-memory features of the tool.
 *
 */
public class Cache {
	final static Logger LOGGER = LogManager.getLogger(Cache.class);
	public static String MIGRATION_DEFAULT_CONFIG = "service-default-config.ini";
	public static String MIGRATION_CONFIG = "service-config.ini";
	public static String CMTEMPLATE_CONFIG_MAPPING = "cm-config-mapping.ini";
	/**
	 * Set by initCustomConfigMappingMap from the source version.
	 */
	public static String CMTEMPLATE_CONFIG_MAPPING_CUSTOM = "";
	public static String USER_SETTING_CONFIG = "user-settings.ini";
	public static String KAFKA_BROKER_IDS = "kafka-broker-ids.ini";	

	private static Cache cacheObj = null;

	/**
	 * Configuration can be configured at different roles from Ambari. All such
	 * configuration types and roles per service should be initialized in this
	 * map. Currently we are not using this in the tool.
	 */
	Map<String, Map<String, String>> bpconfigsTypeMap = null;
	/**
	 * serviceConfigTyepMap map will have the all the configs types per service
	 * configured in MIGRATION_CONFIG.
	 */
	private Map<String, List<String>> serviceConfigTyepMap = null;

	/**
	 * componentServiceMap map will hold the mapping between component to
	 * service in which it belongs.
	 */
	private Map<String, String> componentServiceMap = null;
	
	/**
	 * componentNoServiceMap map will hold the mapping between components and
	 * their not supported service
	 */
	private Map<String, String> componentNoServiceMap = null;

	/**
	 * serviceComponentMap map will hold the mapping between a service to its
	 * components.
	 */
	private Map<String, List<String>> serviceComponentMap = null;
	
	/**
	 * Roles to add per service, from SERVICE-ADD-ROLE-COMPONENT-MAPPINGS, as fixed-size lists.
	 */
	private Map<String, List<String>> serviceNewRoleMap = null;

	/**
	 * cmServiceComponentMap map will hold the CM components mapping to a CM
	 * service.
	 */
	private Map<String, List<String>> cmServiceComponentMap = null;

	/**
	 * ambari_cm_service_Map map will have the mapping between the service names
	 * in Ambari to CM for the service which are renamed
	 */
	private Map<String, String> ambari_cm_service_Map = null;

	/**
	 * cmSerDisplay_Map map will have the mapping between the service names in
	 * CM to the CM service display name for the services
	 */
	private Map<String, String> cmSerDisplay_Map = null;

	/**
	 * componentsMapping map will have the Components like Role or config
	 * groups mapped to Cdh.
	 */
	private Map<String, String> componentsMapping = null;

	/**
	 * servicesList list will have the list of Services to be migrated, with
	 * renamed Ambari services replaced by their CM names.
	 */
	private List<String> servicesList = null;
	
	/**
	 * Components per service to be added, from ADD-SERVICE-COMPONENT-MAPPINGS.
	 */
	private Map<String,List<String>> servicesAddMap = null;
	
	private Map<String,String> servicesAddCompMap = null;

	/**
	 * cmUserConf map will save the key-value pairs of the credentials and
	 * settings given by the user.
	 */
	private Map<String, String> cmUserConf = null;
	/**
	 * configMap map will save the mappings generated for the different elements
	 * used in the tool.
	 */
	private Map<String, HashMap<String, String>> configMap = null;
	
	/**
	 * Default configs per section from MIGRATION_DEFAULT_CONFIG, with trimmed, unquoted values.
	 */
	private Map<String, HashMap<String, String>> defaultConfigMap = null;
	

	/**
	 * cmHostItems map stores the CM host details of all the hosts, keyed by
	 * hostname. NOTE: Initialized in {@link Cache#initCMHostItems()} but not
	 * used.
	 */
	private Map<String, HostItem> cmHostItems = null;

	/**
	 * configMappingMap map will have the configuration mappings between BP to
	 * CM for all the components in BP for the corresponding CM service.
	 */
	private Map<String, Multimap<String, String>> configMappingMap = null;

	/**
	 * customConfigMappingMap map will hold the CUSTOM Configuration mapping
	 * between BP to CM for all the components in BP for the corresponding CM
	 * service. Used when the users want to override the default generated CDH
	 * configuration mapping by giving their own mapping.
	 * 
	 */
	private Map<String, HashMap<String, String>> customConfigMappingMap = null;
	
	/**
	 * safetyValMapping map will hold the safety valve mappings per service.
	 * 
	 */
	private Map<String, HashMap<String, String>> safetyValMapping = null;
	
	/**
	 * addConfigMapping map will have the additional configuration mappings
	 * between BP to CM for the corresponding CM service.
	 */
	private Map<String, HashMap<String, String>> addConfigMapping = null;

	/**
	 * GrpHostMapping map will have the hosts mapped per group
	 */
	private Map<String, List<String>> GrpHostMapping = new HashMap();
	
	/**
	 * serviceDepMap map will have the Dependency services required per service
	 * 
	 */
	private Map<String, List<String>> serviceDepMap = null;
	
	/**
	 * serviceConfIgnoreMap map will have cm config names to be ignored per service
	 * 
	 */
	private Map<String, List<String>> serviceConfIgnoreMap = null;
	
	/**
	 * Created eagerly, so the getter never returns null.
	 */
	private Map<String, HashMap<String, List<String>>> confSummary = new HashMap();
	
	/**
	 * User settings grouped per service by initUserConfInputs.
	 */
	private Map<String,HashMap<String,String>> userConfInputs = null; 
	private String sourceVersion = null;

	/**
	 * userProp property holds the credentials and settings given by the user
	 */
	private Properties userProp = null;
	
	/**
	 * Static, so it is shared by every caller and loaded once.
	 */
	public static Properties kafkaIds = null;
	
	private Map<String,Map<String,Map<String,String>>> customRoleGrpConfigMap = null;
	
	private boolean roleGroups_enabled = false;
	
	/**
	 * Static, so the instance setter changes the value for every caller.
	 */
	public static List<String> svcTobeMigrated = null;
	
	public static boolean dry_run = false;
	
	/**
	 * The init order matters: userProp loads first because later steps copy it, and configMap
	 * loads next because most init methods read its sections. The Ambari-to-CM service map must
	 * exist before initServicesList renames services. servicesList must exist before either
	 * mapping file is parsed, since parseConfigMappingINI reads it. The custom mapping must load
	 * before initconfigMappingMap merges it, and configMappingMap must exist before
	 * initSafetyValMappings reads it.
	 */
	private Cache() {
		sourceVersion = Utils.sourceVersion;
		initUserinputProperties();
		initMigrationconfigsMap();
		initServiceConfigTypeMappings();
		initComponentServiceMappings();
		initServiceNewRoleMappings();
		initComponentNoServiceMappings();
		initServiceComponentMappings();
		initAmbariToCMServiceMappings();
		initCMServiceComponentMappings();
		initCMCrdsProperties();
		initBpToCMComponentsMappings();
		initServiceDependencyMappings();
		initServicesList();
		initCustomConfigMappingMap();
		initconfigMappingMap();
		initSafetyValMappings();
		initServiceConfIgnoreconfigsMap();
		initCMServiceDisplayMappingsMappings();
		initUserConfInputs();
		initDefaultConfigMappings();
		initBrokerIds();
		initRoleGroups_enabled();
	}

	/**
	 * The single instance is created lazily on first call, running every init step.
	 */
	public static Cache getInstance() {
		if (cacheObj == null) {
			cacheObj = new Cache();
		}
		return cacheObj;
	}

	/**
	 * Replaces the whole mapping with the given reference.
	 */
	public void setGrpHostMapping(Map<String, List<String>> grpHostMapping) {
		this.GrpHostMapping = grpHostMapping;
	}

	/**
	 * initUserConfInputs method groups the user settings named
	 * SERVICE_<service>_<config> into a config map per service.
	 */
	public void initUserConfInputs() {
		// Keys look like SERVICE_<service>_<config>. The service name ends at the first '_' found
		// from index 9, so it has at least one character and no underscores, while the config part
		// may contain them. For example, "SERVICE_HDFS_dfs.replication" gives service "HDFS" and
		// config "dfs.replication".
		try {
			if (userConfInputs == null) {
				userConfInputs = new HashMap<String,HashMap<String,String>>();
				// This replaces cmUserConf with a fresh copy of userProp. If userProp is null the
				// copy throws, the error is only printed, and userConfInputs stays empty.
				cmUserConf = new HashMap(userProp);
				Map<String,String> tmpMap = cmUserConf;
				Set<String> keyset = tmpMap.keySet();
				HashMap<String,String> svcMap = null;
				for (String key : keyset) {
					if(StringUtils.startsWith(key, "SERVICE_")) {
						String serviceName = StringUtils.indexOf(key, "_", "SERVICE_".length()+1)+ "";
						serviceName = StringUtils.substring(key, "SERVICE_".length(), StringUtils.indexOf(key, "_", "SERVICE_".length()+1));
						String confKey = StringUtils.substring(key, ("SERVICE_"+serviceName).length()+1, key.length());
						String confVal = tmpMap.get(key);
						svcMap = userConfInputs.get(serviceName);
						if(svcMap == null) {
							svcMap = new HashMap<String,String>();
						}
						svcMap.put(confKey, confVal);
						userConfInputs.put(serviceName, svcMap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * initServiceConfigTypeMappings method will save all the configuration type
	 * mapping to a service which will used to get the configuration in the
	 * tool.
	 */
	public void initServiceConfigTypeMappings() {
		if (serviceConfigTyepMap == null) {
			serviceConfigTyepMap = new HashMap<String, List<String>>();
			Map<String, String> srcConfigTypeMappings = configMap.get("SERVICE-CONFIGTYPE-MAPPINGS");
			Set<String> keyset = srcConfigTypeMappings.keySet();
			String val = null;
			
			for (String mappingKey : keyset) {
				val = srcConfigTypeMappings.get(mappingKey);
				// Values are split on "," without trimming, and the list is a mutable ArrayList.
				serviceConfigTyepMap.put(mappingKey, new ArrayList<String>(Arrays.asList(val.split(","))));
			}

			LOGGER.debug(" serviceConfigTyepMap initialized : " + serviceConfigTyepMap.values());
		}
	}

	/**
	 * initServiceDependencyMappings - will initialize the service dependency
	 * list per service.
	 */
	public void initServiceDependencyMappings() {
		if (serviceDepMap == null) {
			serviceDepMap = new HashMap<String, List<String>>();
			Map<String, String> srcConfigTypeMappings = configMap.get("SERVICE-DEPENDENCY-MAPPINGS");
			Set<String> keyset = srcConfigTypeMappings.keySet();
			String val = null;
			for (String mappingKey : keyset) {
				val = srcConfigTypeMappings.get(mappingKey);
				serviceDepMap.put(mappingKey, new ArrayList<String>(Arrays.asList(val.split(","))));
			}

			LOGGER.debug(" serviceConfigTyepMap initialized : " + serviceConfigTyepMap.values());
		}
	}

	/**
	 * initComponentServiceMappings method will save all the components mapped
	 * to a service
	 */
	public void initComponentServiceMappings() {
		if (componentServiceMap == null) {
			componentServiceMap = new HashMap<String, String>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			// A component listed under two services maps to whichever service is iterated last.
			// HashMap order decides which one that is.
			for (String mappingKey : keyset) {
				val = srcSrvComMappings.get(mappingKey);
				String[] componentArr = val.split(",");
				for (String component : componentArr) {
					componentServiceMap.put(component, mappingKey);
				}
			}
		}
	}
	
	/**
	 * initServiceNewRoleMappings method will save the roles to be added per
	 * service
	 */
	public void initServiceNewRoleMappings() {
		if (serviceNewRoleMap == null) {
			serviceNewRoleMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvNewRoleMappings = configMap.get("SERVICE-ADD-ROLE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvNewRoleMappings.keySet();
			String val = null;
			for (String mappingKey : keyset) {
				val = srcSrvNewRoleMappings.get(mappingKey);
				String[] roleArr = val.split(",");
				// Arrays.asList gives a fixed-size list, so roles can't be added or removed in
				// place.
				serviceNewRoleMap.put(mappingKey, Arrays.asList(roleArr));
			}
		}
	}
	
	/**
	 * initComponentNoServiceMappings method will save all the components mapped
	 * to a not supported service
	 */
	public void initComponentNoServiceMappings() {
		if (componentNoServiceMap == null) {
			componentNoServiceMap = new HashMap<String, String>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS-NOTSUPPORTED");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String mappingKey : keyset) {
				val = srcSrvComMappings.get(mappingKey);
				String[] componentArr = val.split(",");
				for (String component : componentArr) {
					componentNoServiceMap.put(component, mappingKey);
				}
			}
		}
	}

	/**
	 * initAmbariToCMServiceMappings method will save the Service
	 * Renamed mappings to the ambari_cm_service_Map
	 */
	public void initAmbariToCMServiceMappings() {
		if (ambari_cm_service_Map == null) {
			ambari_cm_service_Map = new HashMap<String, String>();
			Map<String, String> srcSrvMappings = configMap.get("SERVICE-MAPPINGS");
			// This holds the configMap section itself, not a copy, so changes through either map
			// are shared.
			ambari_cm_service_Map = srcSrvMappings;
		}
		LOGGER.debug(
				"ambari_cm_service_Map initialized : " + ambari_cm_service_Map.values());
	}

	/**
	 * initCMServiceDisplayMappingsMappings method will save the CM service
	 * display name mappings to the cmSerDisplay_Map
	 */
	public void initCMServiceDisplayMappingsMappings() {
		if (cmSerDisplay_Map == null) {
			cmSerDisplay_Map = new HashMap<String, String>();
			// Like ambari_cm_service_Map, this is the configMap section itself.
			cmSerDisplay_Map = configMap.get("SERVICE-DISPLAYNAME-MAPPINGS");
		}
	}

	@Deprecated
	public Map<String, List<String>> updateServiceComponentMapWithCMServiceName(Map<String, List<String>> srcMap) {
		Set<String> srcMapKeys = srcMap.keySet();
		HashMap<String, List<String>> destMap = new HashMap<String, List<String>>();
		destMap.putAll(srcMap);

		for (String tmpSvcName : srcMapKeys) {
			if (ambari_cm_service_Map.containsKey(tmpSvcName)) {
				List<String> obj = destMap.remove(tmpSvcName);
				destMap.put(ambari_cm_service_Map.get(tmpSvcName), obj);
			}
		}
		srcMap = destMap;
		return srcMap;
	}

	@Deprecated
	public Map<String, String> updateComponentServiceMapWithCMServiceName(Map<String, String> srcMap) {
		Set<String> srcMapKeys = srcMap.keySet();
		Map<String, String> destMap = new HashMap<String, String>();
		destMap.putAll(srcMap);
		for (String tmpComponentName : srcMapKeys) {
			String tmpSvcName = srcMap.get(tmpComponentName);
			if (ambari_cm_service_Map.containsKey(tmpSvcName)) {
				String obj = destMap.remove(tmpComponentName);
				destMap.put(tmpComponentName, ambari_cm_service_Map.get(tmpSvcName));
			}
		}
		srcMap = destMap;
		return srcMap;
	}

	/**
	 * Entries are iterated from srcList and removed from a copy, so the loop never modifies the
	 * list it walks. Renamed services move to the end: [A, B, C] with B renamed to D becomes [A,
	 * C, D].
	 */
	public List<String> updateServiceListWithCMServiceName(List<String> srcList) {
		List<String> destList = new ArrayList<String>();
		destList.addAll(srcList);
		for (String serviceName : srcList) {
			if (ambari_cm_service_Map.containsKey(serviceName)) {
				destList.remove(serviceName);
				destList.add(ambari_cm_service_Map.get(serviceName));
			}
		}
		srcList = destList;
		return srcList;
	}

	@Deprecated
	public Map<String, List<String>> updateServiceConfigTyepMapWithCMServiceName(Map<String, List<String>> srcMap) {
		Set<String> srcMapKeys = srcMap.keySet();
		HashMap<String, List<String>> destMap = new HashMap<String, List<String>>();
		destMap.putAll(srcMap);

		for (String tmpSvcName : srcMapKeys) {
			if (ambari_cm_service_Map.containsKey(tmpSvcName)) {
				List<String> obj = destMap.remove(tmpSvcName);
				destMap.put(ambari_cm_service_Map.get(tmpSvcName), obj);
			}
		}
		srcMap = destMap;
		return srcMap;
	}

	/**
	 * initBpToCMComponentsMappings method will save the Components like Role or
	 * config groups mapped to Cdh
	 */
	public void initBpToCMComponentsMappings() {
		if (componentsMapping == null) {
			componentsMapping = new HashMap<String, String>();
			// The field is the configMap section itself, not a copy.
			componentsMapping = configMap.get("COMPONENT-MAPPINGS");
		}
	}

	/**
	 * initServiceComponentMappings method will save all the components mapped
	 * to a service. i.e for service-> YARN, components will be
	 * resourcemanager,nodemgr,historyserver.
	 */
	public void initServiceComponentMappings() {
		if (serviceComponentMap == null) {
			serviceComponentMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String mappingKey : keyset) {
				val = srcSrvComMappings.get(mappingKey);
				String[] componentArr = val.split(",");
				// Arrays.asList gives a fixed-size list, unlike the ArrayList used for config
				// types.
				serviceComponentMap.put(mappingKey, Arrays.asList(componentArr));
			}
		}
	}

	/**
	 * initCMServiceComponentMappings method will save all the components mapped
	 * to a CM service. i.e for service->YARN, components will be
	 * NODEMANAGER,RESOURCEMANAGER.
	 */
	public void initCMServiceComponentMappings() {
		if (cmServiceComponentMap == null) {
			cmServiceComponentMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-CMCOMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String mappingKey : keyset) {
				val = srcSrvComMappings.get(mappingKey);
				String[] componentArr = val.split(",");
				cmServiceComponentMap.put(mappingKey, Arrays.asList(componentArr));
			}

		}
	}

	/**
	 * initServicesList method will save the list of Services which should be
	 * migrated, with renamed Ambari services replaced by their CM names. It
	 * also saves the services to be added with their components.
	 * 
	 */
	public void initServicesList() {
		// Service names come from the SERVICE-COMPONENT-MAPPINGS keys, in HashMap order, before
		// renamed services are swapped to their CM names.
		if (servicesList == null) {
			servicesList = new ArrayList<String>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			// get ServiceList
			for (String mappingKey : keyset) {
				servicesList.add(mappingKey);
			}
			servicesList = updateServiceListWithCMServiceName(servicesList);
		}
		
		if (servicesAddMap == null) {
			servicesAddMap = new HashMap<String, List<String>>();
			Map<String, String> tmpservicesAddMap = configMap.get("ADD-SERVICE-COMPONENT-MAPPINGS");
			
			for (Map.Entry<String, String> entry : tmpservicesAddMap.entrySet()) {
				// Each value becomes a fixed-size list, split on "," without trimming.
				servicesAddMap.put(entry.getKey(), Arrays.asList(entry.getValue().split(",")));
			}
			
		}
		
		if (servicesAddCompMap == null) {
			// The field is the configMap section itself, not a copy.
			servicesAddCompMap = configMap.get("ADD-SERVICE-COMPONENT-COMPONENT-MAPPINGS");
			
		}
	}

	/**
	 * initCMCrdsProperties method will save the CM credentials and CM settings
	 * given by user in the dictionary format.
	 */
	public void initCMCrdsProperties() {
		if (cmUserConf == null) {
			try {
				cmUserConf = new HashMap(userProp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * initCMHostItems method will get all the Hosts configured in the cluster
	 * from the CM API and store them in the cmHostItems.
	 */
	@Deprecated
	public void initCMHostItems() {
		// Only the exact value "true" for migration.offline skips the CM API call. Otherwise every
		// host returned by CM is stored under its hostname.
		if (!StringUtils.equals(cmUserConf.get("migration.offline"), "true")) {
			if (cmHostItems == null) {
				cmHostItems = new HashMap<String, HostItem>();
			}
			LOGGER.info("cm_web_address" + cmUserConf.get("cm_web_address"));
			List<HostItem> hostItemList = new CMAPIClient().getCM_Hosts(cmUserConf.get("cm_admin_user"),
					cmUserConf.get("cm_admin_password"), cmUserConf.get("cm_web_address")).getItems();
			for (HostItem hostItem : hostItemList) {
				cmHostItems.put(hostItem.getHostname(), hostItem);
			}
		} else {
			LOGGER.warn("Tool generates dummy IP/Hashids");
		}

	}

	@Deprecated
	public void addDummyHostItems(String hostname, String hostIp, String hostId) {
		if (cmHostItems == null) {
			cmHostItems = new HashMap<String, HostItem>();
		}

		HostItem item = new HostItem();
		item.setHostname(hostname);
		item.setIpAddress(hostIp);
		item.setHostId(hostId);

		cmHostItems.put(hostname, item);

	}

	/**
	 * initconfigMappingMap method will save the configuration mapping between
	 * BP to CM for all the components in BP for the corresponding CM service.
	 * This generated default mapping will be used if no custom configuration
	 * mapping is provided by user in the CMTEMPLATE_CONFIG_MAPPING_CUSTOM
	 * ini_files. In case custom configuration mapping is provided then the
	 * custom mapping will override this default configuration mapping.
	 * 
	 */
	public void initconfigMappingMap() {
		// get configMappingMap
		if (configMappingMap == null) {
			Map<String, HashMap<String, String>> configMappingMaplocal = new HashMap<String, HashMap<String, String>>();
			try (Reader reader = new FileReader(
					new File(Cache.class.getClassLoader().getResource(CMTEMPLATE_CONFIG_MAPPING).getFile()))) {
				Map<String, Properties> configMap = parseConfigMappingINI(reader);

				Set<String> keyset = configMap.keySet();
				for (String key : keyset) {
					Properties properties = configMap.get(key);
					configMappingMaplocal.put(key, new HashMap(properties));
				}

				// Custom configMapping override the default
				// cm-config-mapping.ini
				Set<String> sectionNames = configMappingMaplocal.keySet();
				Map<String, HashMap<String, String>> configMappingMaptmp = new HashMap<String, HashMap<String, String>>();
				for (String sectionName : sectionNames) {
					HashMap<String, String> newMap = configMappingMaplocal.get(sectionName);
					HashMap<String, String> newMap1 = customConfigMappingMap.get(sectionName);

					if (newMap1 != null) {
						Set<String> settingNames = newMap1.keySet();
						for (String settingName : settingNames) {
							newMap.put(settingName, newMap1.get(settingName));
						}
					}
					configMappingMaptmp.put(sectionName, newMap);
				}

				// adding sections without service mapping
				sectionNames = customConfigMappingMap.keySet();
				for (String sectionName : sectionNames) {
					if (!configMappingMaptmp.containsKey(sectionName) && !StringUtils.startsWith(sectionName, "ADD-")) {
						configMappingMaptmp.put(sectionName, customConfigMappingMap.get(sectionName));
					}
				}

				Set<String> customSectionNames = customConfigMappingMap.keySet();

				for (String sectionName : customSectionNames) {
					if (StringUtils.startsWith(sectionName, "ADD-")) {
						if (addConfigMapping == null)
							addConfigMapping = new HashMap<String, HashMap<String, String>>();
						// Every "ADD-" in the section name is removed, so "ADD-HDFS-x" is stored
						// as "HDFS-x". addConfigMapping stays null when the custom file has no
						// such section.
						addConfigMapping.put(StringUtils.replace(sectionName, "ADD-", ""),
								customConfigMappingMap.get(sectionName));
					}
				}

				// configMappingMap is assigned only after all merging succeeds. If an earlier step
				// throws, it stays null and a later call retries the whole load.
				configMappingMap = new HashMap<String, Multimap<String, String>>();
				sectionNames = configMappingMaptmp.keySet();
				for (String sectionName : sectionNames) {
					Multimap<String, String> tmpMap = Utils.reverse(configMappingMaptmp.get(sectionName));
					configMappingMap.put(sectionName, tmpMap);
				}

				LOGGER.info(CMTEMPLATE_CONFIG_MAPPING + " map initialized.");
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}
	}

	/**
	 * initCustomConfigMappingMap method will save the CUSTOM configuration mapping between
	 * BP to CM for all the components in BP for the corresponding CM service.
	 * 
	 * Used when the users want to override the default generated CDH
	 * configuration mapping by giving their own mapping. i.e
	 * cm-config-mapping-custom-hdp2.ini or cm-config-mapping-custom-hdp3.ini
	 * depending on the source version.
	 * 
	 */
	public void initCustomConfigMappingMap() {
		if (customConfigMappingMap == null) {
			customConfigMappingMap = new HashMap<String, HashMap<String, String>>();

			// Any source version other than "hdp2", ignoring case and including null, selects the
			// hdp3 file. The static name is shared by every user of the class.
			if (StringUtils.equalsIgnoreCase(sourceVersion, "hdp2")) {
				CMTEMPLATE_CONFIG_MAPPING_CUSTOM = "cm-config-mapping-custom-hdp2.ini";
			} else {
				CMTEMPLATE_CONFIG_MAPPING_CUSTOM = "cm-config-mapping-custom-hdp3.ini";
			}
			
			LOGGER.info("Using cm-config-mapping-custom-hdpxx.ini: "+CMTEMPLATE_CONFIG_MAPPING_CUSTOM);
			try (Reader reader = new FileReader(
					new File(Cache.class.getClassLoader().getResource(CMTEMPLATE_CONFIG_MAPPING_CUSTOM).getFile()))) {
				Map<String, Properties> configMap = parseConfigMappingINI(reader);

				Set<String> keyset = configMap.keySet();
				for (String key : keyset) {
					Properties properties = configMap.get(key);
					customConfigMappingMap.put(key, new HashMap(properties));
				}

				LOGGER.info(CMTEMPLATE_CONFIG_MAPPING_CUSTOM + " map initialized.");
			} catch (Exception e) {
				LOGGER.error(e);
			}

		}
	}
	
	public void initSafetyValMappings() {
		try {
		if (safetyValMapping == null) {
			safetyValMapping = new HashMap<String, HashMap<String,String>>();
			
			Set<String> keyset = configMappingMap.keySet();
			HashMap<String, String> tmpMap = null;
			for (String key : keyset) {
				// Only sections whose name contains SAFETY_VALVE are kept. For each key only the
				// first value from the Multimap is stored, so any further values are dropped.
				if(key.contains("SAFETY_VALVE")) {
					Multimap tmpMapLocal = configMappingMap.get(key);
					tmpMap = new HashMap<String,String>();

					Set<String> keyset2 = tmpMapLocal.keySet();
					for (String key2 : keyset2) {
						tmpMap.put(key2, tmpMapLocal.get(key2).iterator().next().toString());
					}

					// The map key loses every "SAFETY_VALVE-" and every '.' in the whole name, not
					// just a prefix.
					key = StringUtils.replace(key, "SAFETY_VALVE-", "").replace(".", "");
					safetyValMapping.put(key.trim(), tmpMap);
				}
			}
		}
		} catch(Exception e) {
			LOGGER.error(e);
		}
	}

	/**
	 * initMigrationconfigsMap method will save the configurations defined for
	 * the dependent services. Reads from the service-config.ini
	 */
	public void initMigrationconfigsMap() {
		// The local configMap below shadows the field. The field is assigned only at the end, from
		// configMapNew.
		if (configMap == null) {
			configMap = new HashMap<String, HashMap<String, String>>();
			Map<String, HashMap<String, String>> configMapNew = new HashMap<String, HashMap<String, String>>();
			try {
				File file = new File(Cache.class.getClassLoader().getResource(MIGRATION_CONFIG).getFile());

				FileReader reader = new FileReader(file);
				Map<String, Properties> configMap = Cache.parseMigrationConfigFileIni(reader);

				Set<String> keyset = configMap.keySet();
				for (String key : keyset) {
					Properties properties = configMap.get(key);
					configMapNew.put(key, new HashMap(properties));
				}

			} catch (Exception e) {
				LOGGER.error(e);
			}
			// On failure the field is still set, to an empty map. Every later section lookup then
			// returns null.
			configMap = configMapNew;
		}
		LOGGER.info(MIGRATION_CONFIG + " map initialized.");
	}

	/**
	 * initDefaultConfigMappings method will save the default configurations
	 * provided for the services to be migrated. Reads values from
	 * service-default-config.ini
	 */
	public void initDefaultConfigMappings() {
		if (defaultConfigMap == null) {
			defaultConfigMap = new HashMap<String, HashMap<String, String>>();
			try {
				File file = new File(Cache.class.getClassLoader().getResource(MIGRATION_DEFAULT_CONFIG).getFile());

				FileReader reader = new FileReader(file);
				Map<String, Properties> configMap = Cache.parseMigrationConfigFileIni(reader);

				Set<String> keyset = configMap.keySet();
				String val = null;
				for (String key : keyset) {
					Properties properties = configMap.get(key);
					HashMap<String, String> configs = new HashMap<String, String>();

					for (String name : properties.stringPropertyNames()) {
						// Names and values are trimmed, and every double quote is removed from the
						// value, so "\"a b\"" becomes "a b".
						val = StringUtils.trim(properties.getProperty(name));
						val = val.replace("\"", "");
						configs.put(StringUtils.trim(name), val);
					}

					defaultConfigMap.put(key, configs);
				}
			} catch (Exception e) {
				LOGGER.error(e);
			}
		}
		LOGGER.info("initDefaultConfigMappings  map initialized.");
	}
	
	

	/**
	 * Reads MIGRATION_CONFIG again and keeps only the SERVICE-CONFIG-IGNORE-MAPPINGS section,
	 * matched ignoring case.
	 */
	public void initServiceConfIgnoreconfigsMap() {
		if (serviceConfIgnoreMap == null) {
			serviceConfIgnoreMap = new HashMap<String, List<String>>();
			try {
				File file = new File(Cache.class.getClassLoader().getResource(MIGRATION_CONFIG).getFile());

				FileReader reader = new FileReader(file);
				Map<String, Properties> configMap = Cache.parseMigrationConfigFileIni(reader);

				Set<String> keyset = configMap.keySet();
				for (String key : keyset) {
					if (key != null && key.equalsIgnoreCase("SERVICE-CONFIG-IGNORE-MAPPINGS")) {
						Properties properties = configMap.get(key);
						for (String name : properties.stringPropertyNames()) {
							String[] configs = properties.getProperty(name).split(",");
							List<String> asLst = new ArrayList<String>(Arrays.asList(configs));
							// Empty entries are dropped: "a,,b" gives [a, b], and an empty value
							// gives an empty list instead of [""].
							asLst.removeAll(Collections.singleton(""));
							serviceConfIgnoreMap.put(name, asLst);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		LOGGER.info("initServiceConfIgnoreconfigsMap  map initialized.");
	}
	
	

	public static void main(String[] args) {
		try {
			HashMap<String, List<String>> confSummary = new HashMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * parseConfigMappingINI method used for parsing the BP to CM configuration
	 * mapping ini file.
	 */
	public Map<String, Properties> parseConfigMappingINI(Reader reader) throws IOException {
		final Map<String, Properties> result = new HashMap<String, Properties>();
		Properties properties = new Properties() {
			private Properties section;
			private String service;
			private String service_sv = null;

			// Properties.load calls put once per line, in file order. This override uses that to
			// split the file into sections: a header line opens a new section in result, and every
			// other line goes into the current section. A line is split at its first whitespace,
			// so the header text is rebuilt as key + " " + value.
			public Object put(Object key, Object value) {
				String header = (key + " " + value).trim();
				String headerKey = null;
				if (header.contains("Role param specs for")) {
					headerKey = header.substring("Role param specs for".length(), header.length() - 1).trim();

				} else if (header.contains("Printing param specs for")) {
					headerKey = header.substring("Printing param specs for".length(), header.length()).trim();
					service = headerKey;
				}

				else if (header.contains("Printing additional param specs for")) {
					headerKey = header.substring("Printing additional param specs for".length(), header.length())
							.trim();
					headerKey = "ADD-" + service + "-" + headerKey;

				}

				else if (header.contains("Safety valves for")) {
					headerKey = StringUtils.substring(header, "Safety valves for".length(), header.length() - 1).trim();
					// servicesList is read here, so it must be initialized before any mapping file
					// is parsed.
					if (Cache.this.servicesList.contains(headerKey)) {
						service_sv = headerKey;
					}
					headerKey = "SAFETY_VALVE-" + headerKey;
				}

				// Role sections are prefixed with the service of the most recent "Printing param
				// specs for" header. So a service header must come before its role headers. For
				// example, "Printing param specs for HDFS" opens "HDFS-HDFS", and a following
				// "Role param specs for DATANODE:" opens "HDFS-DATANODE", with its last character
				// dropped. A repeated header replaces the earlier section.
				if (header.startsWith("Printing param specs for ") || header.startsWith("Role param specs for ")) {
					return result.put(service + "-" + headerKey, section = new Properties());
				} else if (header.startsWith("Printing additional param specs for ")) {
					return result.put(headerKey, section = new Properties());
				} else if (header.startsWith("Safety valves for ")) {
					return result.put(service + "-" + headerKey, section = new Properties());
				}

				else {
					// Settings must follow a section header, because section is null until the
					// first one. Entries whose value is exactly "NOT FOUND" are dropped. Otherwise
					// the value is cut before its first "(" and trimmed, so "dfs.x (int)" stores
					// "dfs.x".
					if (!"NOT FOUND".equals(value)) {

						String value1 = StringUtils.substringBefore(value.toString(), "(").trim();
						return section.put(key, value1);
					} else {
						return null;
					}
				}
			}
		};
		properties.load(reader);
		return result;
	}

	/**
	 * parseMigrationConfigFileIni method used for parsing the
	 * service-config.ini configurations given by user for each service.
	 */
	public static Map<String, Properties> parseMigrationConfigFileIni(FileReader reader) {
		final Map<String, Properties> result = new HashMap<String, Properties>();
		try {
			File file = null;
			// A null reader falls back to MIGRATION_CONFIG. The reader is always closed in
			// finally, and on error the sections parsed so far are returned.
			if (reader == null) {
				file = new File(Cache.class.getClassLoader().getResource(MIGRATION_CONFIG).getFile());
				reader = new FileReader(file);
			}
			Properties properties = new Properties() {
				private Properties section;

				// A line containing "CONFIGS-" opens a section named by the text between
				// "CONFIGS-" and the last character. The text must have exactly one character
				// before "CONFIGS-": "[CONFIGS-SERVICE-MAPPINGS]" gives "SERVICE-MAPPINGS".
				// Settings before the first header have no section to go into.
				public Object put(Object key, Object value) {
					String header = (key + " " + value).trim();
					String headerKey = null;

					if (header.contains("CONFIGS-")) {
						headerKey = header.substring(("CONFIGS-").length() + 1, header.length() - 1);
						return result.put(headerKey.trim(), section = new Properties());
					} else {
						return section.put(key, value);
					}

				}
			};
			properties.load(reader);
		} catch (Exception e) {
			LOGGER.error("Error Occurred while performing " + MIGRATION_CONFIG + " Parsing. ", e);
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
			}

		}
		return result;
	}

	/**
	 * initUserinputProperties method will save the CM credentials and CM
	 * settings given by user in input property format.
	 */
	public Properties initUserinputProperties() {
		InputStream input = null;
		// userProp is created before load, so a failed load can leave it empty but not null. If
		// the resource lookup itself fails, userProp stays null.
		if (userProp == null) {
			try {
				File file = new File(Cache.class.getClassLoader().getResource(USER_SETTING_CONFIG).getFile());
				input = new FileInputStream(file);
				userProp = new Properties();

				userProp.load(input);
				LOGGER.info(USER_SETTING_CONFIG + "settings initialized.");
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						LOGGER.error("Error Occurred while performing " + USER_SETTING_CONFIG + " Parsing. ", e);
					}
				}
			}
		}

		return userProp;
	}

	public Properties initBrokerIds() {
		InputStream input = null;
		// kafkaIds is static, so it loads once per process, and its values are trimmed. If loading
		// fails after kafkaIds is created, it stays empty and no retry happens.
		if (kafkaIds == null) {
			try {
				File file = new File(Cache.class.getClassLoader().getResource(KAFKA_BROKER_IDS).getFile());
				input = new FileInputStream(file);
				kafkaIds = new Properties();
				Properties tempProp = new Properties();
				tempProp.load(input);
				
				String val = null;
				for (String key : tempProp.stringPropertyNames()) {
					val = StringUtils.trim(tempProp.getProperty(key));
					kafkaIds.put(key, StringUtils.trim(val));
				}
				
				LOGGER.info(KAFKA_BROKER_IDS + "settings initialized.");
				input.close();
			} catch (Exception e) {
				LOGGER.error("Exception is parsing: "+" + "+KAFKA_BROKER_IDS);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						LOGGER.error("Error Occurred while performing " + KAFKA_BROKER_IDS + " Parsing. ", e);
					}
				}
			}
		}

		return kafkaIds;
	}
	
	public Map<String, List<String>> getServiceConfIgnoreMap() {
		return serviceConfIgnoreMap;
	}

	public Map<String, List<String>> getServiceConfigTyepMap() {
		return serviceConfigTyepMap;
	}

	public Map<String, String> getComponentServiceMap() {
		return componentServiceMap;
	}

	public Map<String, List<String>> getServiceComponentMap() {
		return serviceComponentMap;
	}

	public List<String> getServicesList() {
		return servicesList;
	}

	public Map<String, HostItem> getCmHostItems() {
		return cmHostItems;
	}

	public Map<String, Multimap<String, String>> getConfigMappingMap() {
		return configMappingMap;
	}

	public Map<String, String> getComponentsMapping() {
		return componentsMapping;
	}
	
	public Map<String, HashMap<String,String>> getSafetyValMapping() {
		return safetyValMapping;
	}

	public Map<String, List<String>> getGrpHostMapping() {
		return GrpHostMapping;
	}

	public Map<String, List<String>> getServiceDepMap() {
		return serviceDepMap;
	}

	public Map<String, HashMap<String, List<String>>> getConfSummary() {
		return confSummary;
	}

	public Properties getUserProp() {
		return userProp;
	}

	public Map<String, List<String>> getCmServiceComponentMap() {
		return cmServiceComponentMap;
	}

	public Map<String, String> getAmbari_cm_service_Map() {
		return ambari_cm_service_Map;
	}

	public void setAmbari_cm_service_Map(Map<String, String> ambari_cm_service_Map) {
		this.ambari_cm_service_Map = ambari_cm_service_Map;
	}

	public Map<String, String> getCmSerDisplay_Map() {
		return cmSerDisplay_Map;
	}

	public Map<String, HashMap<String,String>> getAddConfigMapping() {
		return addConfigMapping;
	}

	public Map<String, String> getComponentNoServiceMap() {
		return componentNoServiceMap;
	}

	public Map<String, HashMap<String, String>> getDefaultConfigMap() {
		return defaultConfigMap;
	}

	public Map<String, List<String>> getServicesAddMap() {
		return servicesAddMap;
	}

	public Map<String, String> getServicesAddCompMap() {
		return servicesAddCompMap;
	}

	public Map<String, Map<String, String>> getBpconfigsTypeMap() {
		return bpconfigsTypeMap;
	}

	public void setBpconfigsTypeMap(Map<String, Map<String, String>> bpconfigsTypeMap) {
		this.bpconfigsTypeMap = bpconfigsTypeMap;
	}

	public String getSourceVersion() {
		return sourceVersion;
	}

	public void setSourceVersion(String sourceVersion) {
		this.sourceVersion = sourceVersion;
	}

	public Map<String,Map<String,Map<String,String>>> getCustomRoleGrpConfigMap() {
		// Created on first access, so this getter never returns null unless null was set.
		if(customRoleGrpConfigMap == null) {
			customRoleGrpConfigMap = new HashMap<String,Map<String,Map<String,String>>>();
		}
		return customRoleGrpConfigMap;
	}

	public void setCustomRoleGrpConfigMap(Map<String,Map<String,Map<String,String>>> customRoleGrpConfigMap) {
		this.customRoleGrpConfigMap = customRoleGrpConfigMap;
	}
	
	
	public void initRoleGroups_enabled() {
		// Only the exact, case-sensitive value "true" enables role groups. With no userProp the
		// flag keeps its current value.
		if(userProp != null) {
			String roleGroups_enabledStr = userProp.getProperty("cm.rolegroups.enable");
			if (StringUtils.equals(roleGroups_enabledStr, "true")) {
				roleGroups_enabled = true;
			} else {
				roleGroups_enabled = false;
			}
		}
	}


	public boolean getRoleGroups_enabled() {
		return roleGroups_enabled;
	}

	public List<String> getSvcTobeMigrated() {
		return svcTobeMigrated;
	}

	/**
	 * Writes the static field shared by every caller.
	 */
	public void setSvcTobeMigrated(List<String> svcTobeMigrated) {
		Cache.svcTobeMigrated = svcTobeMigrated;
	}

	public Map<String, List<String>> getServiceNewRoleMap() {
		return serviceNewRoleMap;
	}

	public void setServiceNewRoleMap(Map<String, List<String>> serviceNewRoleMap) {
		this.serviceNewRoleMap = serviceNewRoleMap;
	}
	
	
	
}
