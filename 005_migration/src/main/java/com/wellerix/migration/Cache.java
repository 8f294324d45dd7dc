/*
 * Loads the migration tool's settings once and keeps them in a single shared instance. The
 * constructor reads the user settings file, parses service-config.ini into named sections, and
 * builds from those sections the lookup maps that the getters hand out. The init steps use each
 * other's results, so their order matters: user properties first, then the section map, the
 * service rename map before the service list, and the service list before the config mapping and
 * safety valve maps. INI sections come from parseMigrationConfigFileIni, which splits a
 * properties-style file at header lines containing CONFIGS-.
 */
package com.wellerix.migration;

import com.wellerix.migration.client.CMAPIClient;
import com.wellerix.migration.client.HostItem;
import com.wellerix.migration.processors.ConfigMappingProcessor;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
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

public class Cache {
	final static Logger LOGGER = LogManager.getLogger(Cache.class);
	/**
	 * Key read by initConfigMappingMap to choose the target release; initUserinputProperties
	 * overwrites it when Utils.targetVersion is set.
	 */
	public final static String CLUSTER_FULLVERSION = "cluster.fullversion";
	/**
	 * Each resource name is resolved through the class loader and then opened as a File, so the
	 * resource must resolve to a file on disk.
	 */
	public static String MIGRATION_DEFAULT_CONFIG = "service-default-config.ini"; // service-default-config.ini
	public static String MIGRATION_CONFIG = "service-config.ini"; // service-config.ini
	public static String USER_SETTING_CONFIG = "user-settings.ini"; // user-settings.ini
	public static String KAFKA_BROKER_IDS = "kafka-broker-ids.ini";
	/**
	 * The single instance built by getInstance and dropped by cleanup.
	 */
	private static Cache cacheObj = null;
	/**
	 * Package-visible and not filled by any init step; it stays null until setBpconfigsTypeMap is
	 * called.
	 */
	Map<String, Map<String, String>> bpconfigsTypeMap = null;
	private Map<String, List<String>> serviceConfigTyepMap = null;
	private Map<String, String> componentServiceMap = null;
	private Map<String, String> componentNoServiceMap = null;
	private Map<String, List<String>> serviceComponentMap = null;
	private Map<String, List<String>> serviceNewRoleMap = null;
	private Map<String, List<String>> cmServiceComponentMap = null;
	private Map<String, String> ambari_cm_service_Map = null;
	private Map<String, String> cmSerDisplay_Map = null;
	private List<String> servicesList = null;
	private Map<String, List<String>> servicesAddMap = null;
	private Map<String, String> servicesAddCompMap = null;
	private Map<String, String> cmUserConf = null;
	private Map<String, HashMap<String, String>> configMap = null;
	private Map<String, HashMap<String, String>> defaultConfigMap = null;
	private Map<String, HostItem> cmHostItems = null;
	private Map<String, Multimap<String, String>> configMappingMap = null;
	private Map<String, String> componentsMapping = null;
	private Map<String, HashMap<String, String>> safetyValMapping = null;
	private Map<String, Map<String, String>> addConfigMapping = null;
	/**
	 * Starts as an empty map rather than null, so the getter returns a usable map before any
	 * setter call; the setter stores the caller's map itself.
	 */
	private Map<String, List<String>> GrpHostMapping = new HashMap<String, List<String>>();
	private Map<String, List<String>> serviceDepMap = null;
	private Map<String, List<String>> serviceConfIgnoreMap = null;
	/**
	 * Nothing in this class adds to it; callers fill the map they get from getConfSummary.
	 */
	private Map<String, HashMap<String, List<String>>> confSummary = new HashMap<String, HashMap<String, List<String>>>();
	private Map<String, HashMap<String, String>> userConfInputs = null;
	private String sourceVersion = null;
	private Properties userProp = null;
	/**
	 * Static, so it outlives cleanup() and initBrokerIds will not reread the file for a rebuilt
	 * instance.
	 */
	public static Properties kafkaIds = null;
	private Map<String, Map<String, Map<String, String>>> customRoleGrpConfigMap = null;
	private boolean roleGroups_enabled = false;
	/**
	 * Static, so every instance shares it, and the instance setter below writes this shared field.
	 */
	public static List<String> svcTobeMigrated = null;
	public static boolean dry_run = false;

	/**
	 * Every init step below checks its own field for null, so calling one again later returns
	 * early without rereading anything.
	 */
	private Cache() {
		// Captured once; a later setSourceVersion does not rebuild configMappingMap, which was
		// built with this value.
		this.sourceVersion=Utils.sourceVersion;

		// Runs first because initCMCrdsProperties, initConfigMappingMap, initUserConfInputs and
		// initRoleGroups_enabled all read userProp.
		initUserinputProperties();
		// Every mapping step after this reads a section of configMap, so it must come before them.
		initMigrationconfigsMap();
		initServiceConfigTypeMappings();
		initComponentServiceMappings();
		initServiceNewRoleMappings();
		initComponentNoServiceMappings();
		initServiceComponentMappings();
		// Must precede initServicesList, which renames services through ambari_cm_service_Map.
		initAmbariToCMServiceMappings();
		initCMServiceComponentMappings();
		initCMCrdsProperties();
		initBpToCMComponentsMappings();
		initServiceDependencyMappings();
		initServicesList();
		// Needs servicesList from the step before, and must itself run before
		// initSafetyValMappings, which reads configMappingMap.
		initConfigMappingMap();
		initSafetyValMappings();
		initServiceConfIgnoreconfigsMap();
		initCMServiceDisplayMappingsMappings();
		initUserConfInputs();
		initDefaultConfigMappings();
		initBrokerIds();
		initRoleGroups_enabled();
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards; if any init step
	 * throws, cacheObj stays null and the next call tries again.
	 */
	public static Cache getInstance() {
		if (cacheObj == null) {
			cacheObj = new Cache();
		}
		return cacheObj;
	}
	/**
	 * The next getInstance rebuilds every instance map from the files; static fields such as
	 * kafkaIds and svcTobeMigrated keep their values.
	 */
	public static void cleanup() {
		cacheObj = null;
	}
	public void setGrpHostMapping(Map<String, List<String>> _GrpHostMapping) {
		GrpHostMapping = _GrpHostMapping;
	}
	public void initUserConfInputs() {

		try {
			if (userConfInputs == null) {
				userConfInputs = new HashMap<String, HashMap<String, String>>();
				// Replaces the copy made by initCMCrdsProperties with a fresh copy of all user
				// properties.
				cmUserConf = new HashMap<String, String>((Map) userProp);
				Map<String, String> tmpMap = cmUserConf;
				Set<String> keyset = tmpMap.keySet();
				HashMap<String, String> svcMap = null;
				for (String key : keyset) {
					// Keys must have the form SERVICE_<name>_<config>; the name ends at the first
					// underscore found after it, so a service name cannot itself contain an
					// underscore.
					if (StringUtils.startsWith(key, "SERVICE_")) {
						String serviceName = StringUtils.substring(key, "SERVICE_".length(),
								StringUtils.indexOf(key, "_", "SERVICE_".length() + 1));
						String confKey = StringUtils.substring(key, ("SERVICE_" + serviceName).length() + 1, key.length());
						String confVal = tmpMap.get(key);
						svcMap = userConfInputs.get(serviceName);
						if (svcMap == null) {
							svcMap = new HashMap<String, String>();
						}
						svcMap.put(confKey, confVal);
						// Putting the map back on every pass is what stores a newly created
						// per-service map; for an existing one it is a no-op.
						userConfInputs.put(serviceName, svcMap);
					}
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so a failure leaves userConfInputs partly filled and
			// non-null, and it is not rebuilt.
			e.printStackTrace();
		}
	}

	public void initServiceConfigTypeMappings() {
		if (serviceConfigTyepMap == null) {
			serviceConfigTyepMap = new HashMap<String, List<String>>();
			// The section must exist in service-config.ini; a missing one returns null here and
			// keySet throws, which aborts construction.
			Map<String, String> srcConfigTypeMappings = configMap.get("SERVICE-CONFIGTYPE-MAPPINGS");
			Set<String> keyset = srcConfigTypeMappings.keySet();
			String val = null;
			for (String key : keyset) {
				val = srcConfigTypeMappings.get(key);
				// Wrapped in an ArrayList, so callers can add to or remove from these lists; split
				// keeps spaces, so "a, b" gives "a" and " b".
				serviceConfigTyepMap.put(key, new ArrayList<String>(Arrays.asList(val.split(","))));
			}
			LOGGER.debug(" serviceConfigTyepMap initialized : " + serviceConfigTyepMap.values());
		}

	}
	/**
	 * Same shape as the config type map: each service key maps to a mutable list of the
	 * comma-separated names in its value.
	 */
	public void initServiceDependencyMappings() {
		if (serviceDepMap == null) {
			serviceDepMap = new HashMap<String, List<String>>();
			Map<String, String> srcConfigTypeMappings = configMap.get("SERVICE-DEPENDENCY-MAPPINGS");
			Set<String> keyset = srcConfigTypeMappings.keySet();
			String val = null;
			for (String key : keyset) {
				val = srcConfigTypeMappings.get(key);
				serviceDepMap.put(key, new ArrayList<String>(Arrays.asList(val.split(","))));
			}
			LOGGER.debug(" serviceConfigTyepMap initialized : " + serviceConfigTyepMap.values());
		}
	}
	/**
	 * Inverts the section so each component points to its service; "HDFS=NAMENODE,DATANODE" yields
	 * NAMENODE to HDFS and DATANODE to HDFS. A component listed under two services keeps whichever
	 * the HashMap iterates last.
	 */
	public void initComponentServiceMappings() {
		if (componentServiceMap == null) {
			componentServiceMap = new HashMap<String, String>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String key : keyset) {
				val = srcSrvComMappings.get(key);
				String[] componentArr = val.split(",");
				for (String component : componentArr) {
					componentServiceMap.put(component, key);
				}
			}

		}

	}
	/**
	 * Arrays.asList gives fixed-size lists here, so callers can replace elements but cannot add or
	 * remove them.
	 */
	public void initServiceNewRoleMappings() {
		if (serviceNewRoleMap == null) {
			serviceNewRoleMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvNewRoleMappings = configMap.get("SERVICE-ADD-ROLE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvNewRoleMappings.keySet();
			String val = null;
			for (String key : keyset) {
				val = srcSrvNewRoleMappings.get(key);
				String[] roleArr = val.split(",");
				serviceNewRoleMap.put(key, Arrays.asList(roleArr));
			}

		}

	}
	/**
	 * Same inversion as initComponentServiceMappings, but over the section of components that are
	 * not supported.
	 */
	public void initComponentNoServiceMappings() {
		if (componentNoServiceMap == null) {
			componentNoServiceMap = new HashMap<String, String>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS-NOTSUPPORTED");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String key : keyset) {
				val = srcSrvComMappings.get(key);
				String[] componentArr = val.split(",");
				for (String component : componentArr) {
					componentNoServiceMap.put(component, key);
				}
			}

		}

	}
	/**
	 * The empty map made on the next line is discarded; the field ends up as the very map stored
	 * in configMap, so changes through either one show in both.
	 */
	public void initAmbariToCMServiceMappings() {
		if (ambari_cm_service_Map == null) {
			ambari_cm_service_Map = new HashMap<String, String>();
			Map<String, String> srcSrvMappings = configMap.get("SERVICE-MAPPINGS");
			ambari_cm_service_Map = srcSrvMappings;
		}
		// Logs on every call, including when the map was already set.
		LOGGER.debug("ambari_cm_service_Map initialized : " + ambari_cm_service_Map.values());
	}
	/**
	 * As with the service mappings, the field becomes the configMap section itself rather than a
	 * copy.
	 */
	public void initCMServiceDisplayMappingsMappings() {
		if (cmSerDisplay_Map == null) {
			cmSerDisplay_Map = new HashMap<String, String>();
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
	 * List.remove drops the first match and add appends, so renamed services move to the end:
	 * [HDFS, HIVE] with HDFS mapped to X becomes [HIVE, X]. The loop walks the original list, so a
	 * mapped name is never renamed a second time.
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
	 * Like the service mappings, the field becomes the COMPONENT-MAPPINGS section itself, not a
	 * copy.
	 */
	public void initBpToCMComponentsMappings() {
		if (componentsMapping == null) {
			componentsMapping = new HashMap<String, String>();
			componentsMapping = configMap.get("COMPONENT-MAPPINGS");
		}
	}
	/**
	 * Reads the same section as initComponentServiceMappings but keeps it service to component
	 * list, with fixed-size lists.
	 */
	public void initServiceComponentMappings() {
		if (serviceComponentMap == null) {
			serviceComponentMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String key : keyset) {
				val = srcSrvComMappings.get(key);
				String[] componentArr = val.split(",");
				serviceComponentMap.put(key, Arrays.asList(componentArr));
			}
		}

	}
	/**
	 * Same shape as serviceComponentMap, read from the section that lists each service's
	 * target-side components.
	 */
	public void initCMServiceComponentMappings() {
		if (cmServiceComponentMap == null) {
			cmServiceComponentMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-CMCOMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String key : keyset) {
				val = srcSrvComMappings.get(key);
				String[] componentArr = val.split(",");
				cmServiceComponentMap.put(key, Arrays.asList(componentArr));
			}
		}
	}
	/**
	 * Builds three values; each is guarded on its own, so one already set does not stop the
	 * others.
	 */
	public void initServicesList() {
		if (servicesList == null) {
			servicesList = new ArrayList<String>();
			Map<String, String> srcSrvComMappings = configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			for (String key : keyset) {
				servicesList.add(key);
			}
			// Service names come from the HashMap key order and are then renamed, so the list
			// order is not the order in the file.
			servicesList = updateServiceListWithCMServiceName(servicesList);
		}
		if (servicesAddMap == null) {
			servicesAddMap = new HashMap<String, List<String>>();
			Map<String, String> tmpservicesAddMap = configMap.get("ADD-SERVICE-COMPONENT-MAPPINGS");
			for (Map.Entry<String, String> entry : tmpservicesAddMap.entrySet()) {
				// Fixed-size lists, as produced by Arrays.asList.
				servicesAddMap.put(entry.getKey(), Arrays.asList(entry.getValue().split(",")));
			}
		}
		if (servicesAddCompMap == null) {
			// Holds the configMap section itself, with no splitting of values.
			servicesAddCompMap = configMap.get("ADD-SERVICE-COMPONENT-COMPONENT-MAPPINGS");
		}
	}
	/**
	 * Copies every user property into a String map; initUserConfInputs later replaces this copy
	 * with a new one.
	 */
	public void initCMCrdsProperties() {
		if (cmUserConf == null) {
			try {
				cmUserConf = new HashMap<String, String>((Map) userProp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Deprecated
	public void initCMHostItems() {
		if (StringUtils.equals(cmUserConf.get("migration.offline"), "true")) {
			LOGGER.warn("Tool generates dummy IP/Hashids");
		} else {
			if (cmHostItems == null) {
				cmHostItems = new HashMap<String, HostItem>();
			}
			LOGGER.info("cmUserConf" + cmUserConf.keySet());
			List<HostItem> hostItemList = new CMAPIClient().getCM_Hosts(cmUserConf.get("cm_admin_user"),
					cmUserConf.get("cm_admin_password"), cmUserConf.get("cm_web_address")).getItems();
			for (HostItem hostItem : hostItemList) {
				cmHostItems.put(hostItem.getHostname(), hostItem);
			}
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
	public void initConfigMappingMap() {
		if (configMappingMap == null) {
			// Reads cluster.fullversion after initUserinputProperties may have replaced it with
			// Utils.targetVersion.
			TargetRelease targetRelease = TargetRelease.getTargetRelease(userProp.getProperty(CLUSTER_FULLVERSION));
			ConfigMappingProcessor configMappingProcessor = new ConfigMappingProcessor(servicesList, sourceVersion,
					targetRelease);
			configMappingMap = configMappingProcessor.loadConfigMaps();
			// Both maps come from the same processor instance built for servicesList,
			// sourceVersion and the target release.
			addConfigMapping = configMappingProcessor.getAdditionalConfigs();

		}
	}
	public void initSafetyValMappings() {

		try {
			if (safetyValMapping == null) {
				safetyValMapping = new HashMap<String, HashMap<String, String>>();
				Set<String> keyset = configMappingMap.keySet();
				HashMap<String, String> tmpMap = null;
				for (String key : keyset) {
					// Only sections whose name contains SAFETY_VALVE are copied; all other
					// configMappingMap entries are skipped.
					if (key.contains("SAFETY_VALVE")) {
						Multimap<String, String> tmpMapLocal = configMappingMap.get(key);
						tmpMap = new HashMap<String, String>();
						Set<String> keyset2 = tmpMapLocal.keySet();
						for (String key2 : keyset2) {
							// Keeps only the first value the multimap yields for each key; any
							// further values are dropped.
							tmpMap.put(key2, tmpMapLocal.get(key2).iterator().next().toString());
						}
						// The prefix is removed and every dot stripped, so SAFETY_VALVE-hdfs.site
						// becomes hdfssite.
						String tmpkey = StringUtils.replace(key, "SAFETY_VALVE-", "").replace(".", "");
						safetyValMapping.put(tmpkey.trim(), tmpMap);
					}
				}

			}
		} catch (Exception e) {
			// Errors are logged only, so the map may be partly filled and, being non-null, is not
			// rebuilt.
			LOGGER.error(e);
		}
	}

	public void initMigrationconfigsMap() {
		if (this.configMap == null) {
			this.configMap = new HashMap<String, HashMap<String, String>>();
			Map<String, HashMap<String, String>> configMapNew = new HashMap<String, HashMap<String, String>>();
			try {
				// A missing resource throws here and is rethrown below as IllegalStateException,
				// which stops construction.
				File file = new File(Cache.class.getClassLoader().getResource(MIGRATION_CONFIG).getFile());
				Map<String, Properties> configMap = parseMigrationConfigFileIni(new FileReader(file));
				Set<String> keyset = configMap.keySet();
				for (String key : keyset) {
					Properties properties = configMap.get(key);
					// Values are copied as written, without the trimming and quote removal applied
					// to the default configs.
					configMapNew.put(key, new HashMap<String, String>((Map) properties));
				}

			} catch (Exception e) {
				LOGGER.error(e);
				throw new IllegalStateException(MIGRATION_CONFIG + " could not be read.", e);
			}

			// If reading fails, the exception propagates and configMap stays an empty map.
			this.configMap = configMapNew;
		}
		LOGGER.info(MIGRATION_CONFIG + " map initialized.");

	}
	public void initDefaultConfigMappings() {
		if (defaultConfigMap == null) {
			defaultConfigMap = new HashMap<String, HashMap<String, String>>();

			try {
				// Unlike initMigrationconfigsMap, a read failure here is only logged and leaves
				// the map empty or partly filled.
				File file = new File(Cache.class.getClassLoader().getResource(MIGRATION_DEFAULT_CONFIG).getFile());
				Map<String, Properties> configMap = parseMigrationConfigFileIni(new FileReader(file));
				Set<String> keyset = configMap.keySet();
				String val = null;
				for (String key : keyset) {
					Properties properties = configMap.get(key);
					HashMap<String, String> configs = new HashMap<String, String>();
					for (String name : properties.stringPropertyNames()) {
						val = properties.getProperty(name);
						val = StringUtils.trim(val);
						// Every double quote is removed, not only outer ones, so "a\"b" loses its
						// inner quote too; names and values are also trimmed.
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
	public void initServiceConfIgnoreconfigsMap() {
		if (serviceConfIgnoreMap == null) {
			serviceConfIgnoreMap = new HashMap<String, List<String>>();
			try {
				// Parses service-config.ini again instead of using configMap, and matches this
				// section name without regard to case.
				File file = new File(Cache.class.getClassLoader().getResource(MIGRATION_CONFIG).getFile());
				Map<String, Properties> configMap = parseMigrationConfigFileIni(new FileReader(file));
				Set<String> keyset = configMap.keySet();

				for (String key : keyset) {
					if (key != null && key.equalsIgnoreCase("SERVICE-CONFIG-IGNORE-MAPPINGS")) {
						Properties properties = configMap.get(key);
						for (String name : properties.stringPropertyNames()) {
							String value = properties.getProperty(name);
							String[] configs = value.split(",");
							List<String> asLst = new ArrayList<String>(Arrays.asList(configs));
							// Drops empty names, so "a,,b" gives [a, b] and an empty value gives
							// an empty list rather than [""].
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
			Map<String, HashMap<String, String>> _configMap = new HashMap<String, HashMap<String, String>>();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns section name to Properties; entries before the first header line have no section and
	 * raise an exception, which is logged, and whatever was parsed so far is returned.
	 */
	public static Map<String, Properties> parseMigrationConfigFileIni(FileReader reader) {
		final Map<String, Properties> result = new HashMap<String, Properties>();
		FileReader fileReader = reader;
		try {
			Properties properties = null;
			File file = null;

			// With no reader, service-config.ini is opened here; a given reader is closed in
			// finally either way, so callers must not reuse it.
			if (reader == null) {
				file = new File(Cache.class.getClassLoader().getResource(MIGRATION_CONFIG).getFile());
				fileReader = new FileReader(file);
			}
			// Lines containing "CONFIGS-" open a new section; following entries go into that section
			properties = new Properties() {
				private Properties section;

				@Override
				public Object put(Object key, Object value) {
					// Properties.load splits each line into key and value, so the header is
					// rebuilt by joining them with a space before testing for CONFIGS-.
					String header = (key + " " + value).trim();
					String headerKey = null;
					if (header.contains("CONFIGS-")) {
						// Skips one character before CONFIGS- and one at the end; for
						// [CONFIGS-SERVICE-MAPPINGS] the substring runs from 9 to length minus 1,
						// giving SERVICE-MAPPINGS.
						headerKey = header.substring(("CONFIGS-").length() + 1, header.length() - 1);
						return result.put(headerKey.trim(), section = new Properties());
					} else {
						// Any other entry goes into the most recent section, so a repeated section
						// name replaces the earlier Properties in result.
						return section.put(key, value);
					}

				}
			};
			properties.load(fileReader);

		} catch (Exception e) {
			LOGGER.error("Error Occurred while performing " + MIGRATION_CONFIG + " Parsing. ", e);
			e.printStackTrace();
		} finally {
			try {
				fileReader.close();
			} catch (Exception e) {
			}
		}
		return result;
	}
	/**
	 * A missing or unreadable file throws IllegalStateException, which stops construction; once
	 * loaded, the same Properties object is returned on later calls.
	 */
	public Properties initUserinputProperties() {
		if (userProp == null) {
			InputStream input = null;
			try {
				File file = new File(Cache.class.getClassLoader().getResource(USER_SETTING_CONFIG).getFile());
				input = new FileInputStream(file);
				userProp = new Properties();
				userProp.load(input);
				LOGGER.info(USER_SETTING_CONFIG + "settings initialized.");
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new IllegalStateException(USER_SETTING_CONFIG + " could not be read.", e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						LOGGER.error("Error Occurred while performing " + USER_SETTING_CONFIG + " Parsing. ", e);
					}

				}
			}
			// A target version set in Utils overrides any cluster.fullversion in the user settings
			// file. This is reached only after a successful load.
			if(userProp != null && Utils.targetVersion != null)
			{
				userProp.put(CLUSTER_FULLVERSION, Utils.targetVersion);
			}
		}
		return userProp;
	}
	public Properties initBrokerIds() {
		if (kafkaIds == null) {
			InputStream input = null;
			try {
				File file = new File(Cache.class.getClassLoader().getResource(KAFKA_BROKER_IDS).getFile());
				input = new FileInputStream(file);
				// kafkaIds is set before loading, so a failure during load leaves it empty and
				// non-null and it is never retried; a missing resource fails earlier and leaves it
				// null.
				kafkaIds = new Properties();
				Properties tempProp = new Properties();
				tempProp.load(input);
				String val = null;
				for (String key : tempProp.stringPropertyNames()) { // trim
																	// values
					val = StringUtils.trim(tempProp.getProperty(key));
					// Values are trimmed before storing; keys are stored as loaded.
					kafkaIds.put(key, StringUtils.trim(val));
				}
				LOGGER.info(KAFKA_BROKER_IDS + "settings initialized.");
				input.close();

			} catch (Exception e) {
				LOGGER.error("Exception is parsing:  + " + KAFKA_BROKER_IDS);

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
	public Map<String, HashMap<String, String>> getSafetyValMapping() {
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
	public Map<String, Map<String, String>> getAddConfigMapping() {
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
	/**
	 * @return the customRoleGrpConfigMap
	 */
	public Map<String, Map<String, Map<String, String>>> getCustomRoleGrpConfigMap() {
		// Created on first access, so callers always get a map they can fill and the next call
		// returns the same map.
		if (customRoleGrpConfigMap == null) {
			customRoleGrpConfigMap = new HashMap<String, Map<String, Map<String, String>>>();
		}
		return customRoleGrpConfigMap;
	}
	/**
	 * @param customRoleGrpConfigMap
	 *            the customRoleGrpConfigMap to set
	 */
	public void setCustomRoleGrpConfigMap(Map<String, Map<String, Map<String, String>>> customRoleGrpConfigMap) {
		this.customRoleGrpConfigMap = customRoleGrpConfigMap;
	}
	/**
	 * Only the exact lowercase string true enables role groups; if userProp is null the flag keeps
	 * its current value.
	 */
	public void initRoleGroups_enabled() {
		if (userProp != null) {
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
	public void setSvcTobeMigrated(List<String> svcTobeMigrated) {
		// Writes the static field, so the value is seen through every instance and survives
		// cleanup().
		Cache.svcTobeMigrated = svcTobeMigrated;
	}
	public Map<String, List<String>> getServiceNewRoleMap() {
		return serviceNewRoleMap;
	}
	public void setServiceNewRoleMap(Map<String, List<String>> serviceNewRoleMap) {
		this.serviceNewRoleMap = serviceNewRoleMap;
	}
}
