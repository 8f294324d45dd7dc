/*
 * Builds one shared instance that loads migration rules from INI files under CONFIG_PATH and from
 * the user settings, and turns them into lookup maps that other code reads through the getters.
 * These maps include service to component, component to service, config types, dependencies,
 * safety valves, ignored configs and defaults. Static fields hold run options that callers must
 * set before the first getInstance, because the constructor reads CONFIG_PATH, targetRelease,
 * sourceVersion, MIGRATION_TYPE and roleGroupsEnabled. Order matters inside the constructor: user
 * properties come first, then configMap, which most init methods read, then servicesList before
 * the config mappings, and configMappingMap before the safety valves. cleanup drops the instance
 * so the next getInstance rebuilds everything from the current static options.
 */
package com.wellerix.migration.common;

import com.wellerix.migration.common.configsummary.model.ConfigSummary;
import com.wellerix.migration.common.mappings.ConfigMappingProcessor;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Cache {

	static final Logger LOGGER=LogManager.getLogger(Cache.class);
	/**
	 * Keys that initUserInputProperties writes into the user properties. The role-groups key is
	 * also read back by initRoleGroupsEnabled.
	 */
	public final static String PROPERTY_CLUSTER_VERSION = "cluster.version";
	public final static String PROPERTY_CLUSTER_FULLVERSION = "cluster.fullversion";
	public static final String PROPERTY_CM_ROLE_GROUPS_ENABLE = "cm.rolegroups.enable";
	
	/**
	 * File name resolved against CONFIG_PATH when the broker ids are loaded; cleanup restores both
	 * names.
	 */
	public static String USER_SETTING_CONFIG = "user-settings.ini";
	public static String KAFKA_BROKER_IDS = "kafka-broker-ids.ini";

	public static String cmTemplatePath = "CMDeploymentTemplate.json";
	public static String blueprintPath = "blueprint.json";
	public static boolean run_silent = false;
	/**
	 * sourceVersion and targetRelease must be set before the first getInstance. The constructor
	 * passes both to ConfigMappingProcessor, and targetRelease also chooses the dependency and
	 * ignore-config file names.
	 */
	public static String sourceVersion = null;
	public static String targetVersion = null;
	public static TargetRelease targetRelease=null;
	public static boolean developerMode = false;
	public static TemplateFormat cmTemplateFormat=TemplateFormat.DEPLOYMENT;
	/**
	 * When this is SAAS, initServiceConfIgnoreConfigsMap looks for an ignore file whose name ends
	 * in "-saas".
	 */
	public static MigrationType MIGRATION_TYPE=MigrationType.INPLACE;
	public static boolean skip_pre_upgrade = false;
	public static boolean only_pre_upgrade = false;
	
	/**
	 * cleanup resets these connection settings to the same literal defaults, so a change here must
	 * be made there too.
	 */
	public static boolean shouldAttemptCmUpload = false;
	public static String cmServer;
	public static int cmPort = 7180;
	public static String cmProtocol = "http";
	public static String cmUsername = "admin";
	public static String cmPassword = "admin";

	public static boolean shouldAttemptBlueprintDownload = false;
	public static String ambariServer;
	public static int ambariPort = 8080;
	public static String ambariProtocol = "http";
	public static String ambariUsername = "admin";
	public static String ambariPassword = "admin";
	public static String ambariClusterName = "cl1";
	public static String blueprintFormat = "blueprint_with_hosts";
	
	/**
	 * Directory holding service-config.ini, the dependency, default and ignore INI files, and the
	 * broker id file. It is read only while the instance is built, so set it before the first
	 * getInstance.
	 */
	public static String CONFIG_PATH = "/conf";
	
	public static boolean EXPORT_CONFIG_SUMMARY=false;
	public static boolean WITH_HDFS_COMPATIBILITY=false;  


	private static Cache cacheObj = null;

	/**
	 * Nothing in this class fills this map or hostGroupsMap. They stay null until their setters
	 * are called.
	 */
	Map<String, Map<String, String>> bpConfigsTypeMap = null ;
	Map<String, HashSet<String>> hostGroupsMap = null;
	private Map<String,List<String>> serviceConfigTyepMap=null;
	private Map<String, String> componentServiceMap = null;
	private Map<String, String> componentNoServiceMap = null;
	private Map<String, List<String>> serviceComponentMap = null;
	private Map<String, Map<String, List<String>>> newRoleMap = null;
	private Map<String, List<String>> cmServiceComponentMap = null;
	private Map<String, String> ambari_cm_service_Map = null;
	private Map<String, String> cmSerDisplay_Map = null;
	private List<String> servicesList = null;
	private Map<String, List<String>> servicesAddMap = null;
	
	private Map<String,String> cmUserConf=null;
	private Map<String, HashMap<String, String>> configMap=null;
	private Map<String, HashMap<String, String>> defaultConfigMap=null;
	private Map<String, Multimap<String, String>> configMappingMap=null;
	private Map<String, String> componentsMapping=null;
	private Map<String, HashMap<String,String>> safetyValMapping = null;
	private Map<String, Map<String,String>> addConfigMapping = null;
	private Map<String, Map<String,String>> overrideConfigMapping = null;
	private Map<String, Map<String,Map<String,String>>> safetyValveOverrideConfigMapping= null;
	private Map<String, Map<String,Map<String,String>>> safetyValveAdditionalConfigMapping= null;
	
	/**
	 * Unlike most maps here, this starts as an empty map, and the setter replaces it as a whole.
	 */
	private Map<String, List<String>> GrpHostMapping = new HashMap<String, List<String>>();
	private Map<String,List<String>> serviceDepMap = null;
	private Map<String,List<String>> serviceConfIgnoreMap = null;
	/**
	 * Returned as the live list, so callers add summaries straight into the shared instance.
	 */
	private List<ConfigSummary> confSummary = new ArrayList<ConfigSummary>();
	private Map<String,HashMap<String,String>> userConfInputs = null;
	
	private Properties userProp = null;
	
	/**
	 * Static and loaded once per JVM. cleanup does not reset it, so a rebuilt instance reuses the
	 * loaded ids.
	 */
	public static Properties kafkaIds = null;
	private Map<String, Map<String, Map<String, String>>> customRoleGrpConfigMap;
	/**
	 * Null means not decided yet. A value set before construction is copied into the user
	 * properties, and initRoleGroupsEnabled fills it only when it is still null.
	 */
	public static Boolean roleGroupsEnabled = null;

	/**
	 * Like dry_run, WITH_HDFS_COMPATIBILITY, kafkaIds and roleGroupsEnabled, this is not reset by
	 * cleanup, so its value carries over to a rebuilt instance.
	 */
	public static List<String> svcTobeMigrated = null;

	public static boolean dry_run = false;
	
	/**
	 * Each init step guards itself with a null check, so the order below is what gives each step
	 * its inputs. configMap must exist before the mapping steps, servicesList before
	 * initConfigMappingMap, and configMappingMap before initSafetyValMappings. A missing required
	 * section throws NullPointerException out of this constructor.
	 */
	private Cache(){
		initUserInputProperties();
		initMigrationConfigsMap();
		
		initServiceConfigTypeMappings();
		
		initComponentServiceMappings();
		initNewRoleMappings();
		initComponentNoServiceMappings();
		initServiceComponentMappings();
		initAmbariToCMServiceMappings();
		initCMServiceComponentMappings();
		initCMCrdsProperties();
		initBpToCMComponentsMappings();
		initServiceDependencyMappings();
		initServicesList();
		initConfigMappingMap();
		initSafetyValMappings();
		
		initServiceConfIgnoreConfigsMap();
		initCMServiceDisplayMappingsMappings();
		initUserConfInputs();
		initDefaultConfigMappings();
		initBrokerIds();
		initRoleGroupsEnabled();
	}
	/**
	 * The instance is created on the first call. Later calls return it until cleanup sets it back
	 * to null.
	 */
	public static Cache getInstance(){
		if(cacheObj==null){
			cacheObj=new Cache();
		}
		return cacheObj;
	}
	/**
	 * Putting cacheObj to null is what forces the next getInstance to reread every INI file with
	 * the restored defaults.
	 */
	public static void cleanup(){
	  cmTemplatePath = "CMDeploymentTemplate.json";
	  blueprintPath = "blueprint.json";
	  run_silent = false;
	  sourceVersion = null;
	  targetVersion = null;
	  targetRelease=null;
	  developerMode = false;
	  cmTemplateFormat=TemplateFormat.DEPLOYMENT;
	  MIGRATION_TYPE=MigrationType.INPLACE;
	  skip_pre_upgrade = false;
	  only_pre_upgrade = false;
	  
	  shouldAttemptCmUpload = false;
	  cmServer = null;
	  cmPort = 7180;
	  cmProtocol = "http";
	  cmUsername = "admin";
	  cmPassword = "admin";

	  shouldAttemptBlueprintDownload = false;
	  ambariServer = null;
	  ambariPort = 8080;
	  ambariProtocol = "http";
	  ambariUsername = "admin";
	  ambariPassword = "admin";
	  ambariClusterName = "cl1";
	  blueprintFormat = "blueprint_with_hosts";
		
	  CONFIG_PATH = "/conf";
		
	  EXPORT_CONFIG_SUMMARY=false;
			
      USER_SETTING_CONFIG = "user-settings.ini";
      KAFKA_BROKER_IDS = "kafka-broker-ids.ini";
      cacheObj = null;
	}
	public void setGrpHostMapping(Map<String, List<String>> _GrpHostMapping) {
		this.GrpHostMapping = _GrpHostMapping;
	}
	
	/**
	 * Picks the user settings whose keys look like SERVICE_<service>_<config> and groups them per
	 * service. For example, "SERVICE_ABC_x.y=1" gives userConfInputs {ABC: {x.y: 1}}.
	 */
	public void initUserConfInputs(){
		try{
			if(userConfInputs==null){
				userConfInputs = new HashMap<String, HashMap<String,String>>();
				// This also fills cmUserConf, so the later initCMCrdsProperties finds it set. If
				// userProp is null the copy throws, the exception is printed, and userConfInputs
				// stays an empty map.
				Map tmpMap = cmUserConf = new HashMap<String, String>((Map)userProp);
				final String SERVICE_PREFIX = "SERVICE_";
				Set<String> keyset = tmpMap.keySet();
				HashMap<String, String> svcMap = null;
				for (String key : keyset) {
					if(StringUtils.startsWith(key,SERVICE_PREFIX)){
						// The search for the closing underscore starts one character past the
						// prefix, so a service name has at least one character. In
						// "SERVICE_ABC_x.y" the underscore is found at index 11, which gives
						// "ABC".
						String serviceName = StringUtils.substring(key, 
								SERVICE_PREFIX.length(), 
								StringUtils.indexOf(key, "_",SERVICE_PREFIX.length()+1 ));
						
						// The config name starts just after "SERVICE_" plus the service name and
						// one more underscore. It may itself contain underscores.
						String confKey = StringUtils.substring(key, (SERVICE_PREFIX+serviceName).length()+1, key.length());
						String confVal = (String)tmpMap.get(key);
						svcMap = userConfInputs.get(serviceName);
						if(svcMap==null){
							svcMap = new HashMap<String, String>();
						}
						svcMap.put(confKey, confVal);
						userConfInputs.put(serviceName, svcMap);
					}
				}
			}
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Splits each comma list into a mutable ArrayList keyed by service. The
	 * SERVICE-CONFIGTYPE-MAPPINGS section must exist, or keySet throws.
	 */
	public void initServiceConfigTypeMappings(){
		if(serviceConfigTyepMap==null){			
			serviceConfigTyepMap=new HashMap<String, List<String>>();
			Map<String, String> srcConfigTypeMappings = configMap.get("SERVICE-CONFIGTYPE-MAPPINGS");
			Set<String> keyset = srcConfigTypeMappings.keySet();
			String val;
			for (String st1 : keyset) {
				val = srcConfigTypeMappings.get(st1);
				serviceConfigTyepMap.put(st1, new ArrayList<String>( Arrays.asList(val.split(","))));
			}
			LOGGER.debug(" serviceConfigTyepMap initialized : " + serviceConfigTyepMap.values());
		}
	}

	/**
	 * The SERVICE-DEPENDENCY-MAPPINGS section can come from service-config.ini or from the
	 * dependency file that initDependenciesConfigsMap merges over it.
	 */
	public void initServiceDependencyMappings(){
		if(serviceDepMap==null){			
			serviceDepMap=new HashMap<String, List<String>>();
			Map<String, String> srcConfigTypeMappings = configMap.get("SERVICE-DEPENDENCY-MAPPINGS");
			Set<String> keyset = srcConfigTypeMappings.keySet();
			String val = null;
			for (String st1 : keyset) {
				val = srcConfigTypeMappings.get(st1);
				serviceDepMap.put(st1, new ArrayList<String>( Arrays.asList(val.split(","))));
			}
			LOGGER.debug(" serviceConfigTyepMap initialized : " + serviceConfigTyepMap.values());
		}
	}

	
	/**
	 * Inverts the service to component lists. If a component is listed under two services, the one
	 * iterated last in HashMap order wins.
	 */
	public void initComponentServiceMappings(){
		if(componentServiceMap==null){
			componentServiceMap = new HashMap<String, String>();
			Map<String, String> srcSrvComMappings= configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String st1 : keyset) {
				val = srcSrvComMappings.get(st1);
				//Multiple components for the same service
				String[] componentArr = val.split(",");
				for(String component: componentArr){
					componentServiceMap.put(component, st1);
				}				
			}
		}
	}
	
	/**
	 * Keys must look like service##component, and values must contain "##". Each value is stored
	 * whole, not split. For example, "S1##C1 = A##B" gives {S1: {C1: ["A##B"]}}. A missing section
	 * leaves the map empty, and an entry without "##" on either side is only logged.
	 */
	public void initNewRoleMappings(){
		if(newRoleMap==null){
			Map<String, String> temp = configMap.get("ADD-ROLE-MAPPINGS");
			newRoleMap = new HashMap<String, Map<String, List<String>>>();
			if(temp != null){
			for(Entry<String, String> entry : temp.entrySet()){
				if(entry.getKey().contains("##") && entry.getValue().contains("##")){
					String[] parts = entry.getKey().split("##");
					String serviceNameToAdd = parts[0];
					String componentNameToAdd = parts[1];
					Map<String, List<String>> serviceRoles = newRoleMap.get(serviceNameToAdd);
					if(serviceRoles==null){
						serviceRoles = new HashMap<String, List<String>>();
					}
					List<String> whereToAdd = serviceRoles.get(componentNameToAdd);
					if(whereToAdd==null){
						whereToAdd = new ArrayList<String>();
					}
					
					whereToAdd.add(entry.getValue());
					serviceRoles.put(componentNameToAdd, whereToAdd);
					newRoleMap.put(serviceNameToAdd, serviceRoles);
					
				} else {
					LOGGER.error(String.format("Wrong new role config: %s = %s", entry.getKey(), entry.getValue()));
				}
			}
			}
		}
	}
	
	/**
	 * Same inversion as initComponentServiceMappings, but over components whose service is not
	 * supported. Here too, a duplicate component keeps the last service iterated.
	 */
	public void initComponentNoServiceMappings(){
		if(componentNoServiceMap==null){
			componentNoServiceMap = new HashMap<String, String>();
			Map<String, String> srcSrvComMappings= configMap.get("SERVICE-COMPONENT-MAPPINGS-NOTSUPPORTED");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String st1 : keyset) {
				val = srcSrvComMappings.get(st1);
				//Multiple components for the same service
				String[] componentArr = val.split(",");
				for(String component: componentArr){
					componentNoServiceMap.put(component, st1);
				}				
			}
		}
	}
	
	/**
	 * The field ends up as the very map stored in configMap for SERVICE-MAPPINGS, so edits through
	 * it also change configMap. A missing section leaves it null, and the debug line then throws.
	 */
	public void initAmbariToCMServiceMappings(){
		if(ambari_cm_service_Map==null){
			ambari_cm_service_Map = new HashMap<String, String>();
			Map<String, String> srcSrvMappings = configMap.get("SERVICE-MAPPINGS");
			ambari_cm_service_Map =srcSrvMappings;
		}
		LOGGER.debug("ambari_cm_service_Map initialized : " + ambari_cm_service_Map.values());

	}
	
	
	/**
	 * Like the service mappings, this points at the section map itself and is null when the
	 * section is missing.
	 */
	public void initCMServiceDisplayMappingsMappings(){
		if(cmSerDisplay_Map==null){
			cmSerDisplay_Map = new HashMap<String, String>();
			cmSerDisplay_Map = configMap.get("SERVICE-DISPLAYNAME-MAPPINGS");
		}
	}
	
	
	/**
	 * Returns a copy whose service keys are renamed through ambari_cm_service_Map, and leaves
	 * srcMap unchanged. For example, {A:[x]} with A→B gives {B:[x]}. If two keys rename to the
	 * same name, the later one overwrites the earlier.
	 */
	@Deprecated
	public Map<String, List<String>> updateServiceComponentMapWithCMServiceName(Map<String, List<String>> srcMap){
		Set<String> srcMapKeys= srcMap.keySet();
		String tmpSvcName;
		HashMap<String, List<String>> destMap = new HashMap<String, List<String>>();
		destMap.putAll(srcMap);
		for(String tmpSvcName1:srcMapKeys){
			tmpSvcName=tmpSvcName1;
			if(ambari_cm_service_Map.containsKey(tmpSvcName)){
				List<String> obj = destMap.remove(tmpSvcName);
				destMap.put(ambari_cm_service_Map.get(tmpSvcName), obj);
			}
		}
		srcMap = destMap;
		return srcMap;
	}
	
	@Deprecated
	public Map<String, String> updateComponentServiceMapWithCMServiceName(Map<String, String> srcMap){
		Set<String> srcMapKeys= srcMap.keySet();
		String tmpSvcName;
		String tmpComponentName;
		Map<String, String> destMap = new HashMap<String, String>();
		destMap.putAll(srcMap);
		for(String tmpComponentName1:srcMapKeys){
			tmpComponentName = tmpComponentName1;
			tmpSvcName = srcMap.get(tmpComponentName);
			if(ambari_cm_service_Map.containsKey(tmpSvcName)){
				String obj = destMap.remove(tmpComponentName);
				destMap.put(tmpComponentName,	ambari_cm_service_Map.get(tmpSvcName));
			}
		}
		srcMap = destMap;
		return srcMap;
	}
	
	/**
	 * A renamed service is removed from its place and appended, so order changes. For example,
	 * [A,B,C] with B→Y gives [A,C,Y]. remove drops only the first equal entry.
	 */
	public List<String> updateServiceListWithCMServiceName(List<String> srcList){
		List<String> destList = new ArrayList<String>();
		destList.addAll(srcList);
		for(String serviceName : srcList){
			if(ambari_cm_service_Map.containsKey(serviceName)){
				destList.remove(serviceName);
				destList.add(ambari_cm_service_Map.get(serviceName));
			}
		}
		srcList = destList;
		return srcList;
	}
	/**
	 * Same key renaming as updateServiceComponentMapWithCMServiceName, applied to service to
	 * config-type lists.
	 */
	@Deprecated
	public Map<String, List<String>> updateServiceConfigTyepMapWithCMServiceName(Map<String, List<String>> srcMap){
		Set<String> srcMapKeys= srcMap.keySet();
		String tmpSvcName;
		HashMap<String, List<String>> destMap = new HashMap<String, List<String>>();
		destMap.putAll(srcMap);
		for(String tmpSvcName1:srcMapKeys){
			tmpSvcName=tmpSvcName1;
			if(ambari_cm_service_Map.containsKey(tmpSvcName)){
				List<String> obj = destMap.remove(tmpSvcName);
				destMap.put(ambari_cm_service_Map.get(tmpSvcName), obj);
			}
		}
		srcMap = destMap;
		return srcMap;
	}

	/**
	 * Points at the COMPONENT-MAPPINGS section map itself, and is null if that section is missing.
	 */
	public void initBpToCMComponentsMappings(){
		if(componentsMapping==null){
			componentsMapping =new HashMap<String, String>();
			componentsMapping=configMap.get("COMPONENT-MAPPINGS");
		}
	}
	/**
	 * Keys keep the raw names from SERVICE-COMPONENT-MAPPINGS, unlike servicesList. Values are
	 * fixed-size Arrays.asList lists, so add or remove on them throws
	 * UnsupportedOperationException.
	 */
	public void initServiceComponentMappings(){
		if(serviceComponentMap==null){
			serviceComponentMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvComMappings= configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String st1 : keyset) {
			  val = srcSrvComMappings.get(st1);
			  String[] componentArr = val.split(",");
			  serviceComponentMap.put(st1, Arrays.asList(componentArr));
			}
		}
	}
	
	/**
	 * Same layout as serviceComponentMap, but read from SERVICE-CMCOMPONENT-MAPPINGS. The lists
	 * are fixed-size here as well.
	 */
	public void initCMServiceComponentMappings(){
		if(cmServiceComponentMap==null){
			cmServiceComponentMap = new HashMap<String, List<String>>();
			Map<String, String> srcSrvComMappings= configMap.get("SERVICE-CMCOMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			String val = null;
			for (String st1 : keyset) {
			  val = srcSrvComMappings.get(st1);
			  String[] componentArr = val.split(",");
			  cmServiceComponentMap.put(st1, Arrays.asList(componentArr));
			}
		}
	}
	
	/**
	 * servicesList holds the section's service names after renaming to CM names, in HashMap order.
	 * ConfigMappingProcessor receives it, so this must run first. ADD-SERVICE-COMPONENT-MAPPINGS
	 * must exist, and its value lists are fixed-size.
	 */
	public void initServicesList(){
		if(servicesList==null){
			servicesList =new ArrayList<String>();
			Map<String, String> srcSrvComMappings= configMap.get("SERVICE-COMPONENT-MAPPINGS");
			Set<String> keyset = srcSrvComMappings.keySet();
			for (String st1 : keyset) {
				servicesList.add(st1);
			}
			servicesList = updateServiceListWithCMServiceName(servicesList);
		}
		if(servicesAddMap==null){
			servicesAddMap =new HashMap<String, List<String>>();
			Map<String, String> tmpservicesAddMap= configMap.get("ADD-SERVICE-COMPONENT-MAPPINGS");
			for(Entry<String, String> entry : tmpservicesAddMap.entrySet()){
				servicesAddMap.put(entry.getKey(), Arrays.asList(entry.getValue().split(",")));
			}
		}
	}
	
	/**
	 * Usually finds cmUserConf already set by initUserConfInputs. Either way the map is a snapshot
	 * copy, so later puts into userProp do not reach it.
	 */
	public void initCMCrdsProperties(){
		if(cmUserConf==null){
			try {				
				cmUserConf =  new HashMap<String, String>((Map)userProp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the static sourceVersion and targetRelease. All five mapping fields come from the same
	 * processor in a single pass.
	 */
	public void initConfigMappingMap() {
		
		if(configMappingMap==null){
			ConfigMappingProcessor configMappingProcessor = new ConfigMappingProcessor(servicesList, sourceVersion, targetRelease);
			configMappingMap=configMappingProcessor.loadConfigMaps();
			addConfigMapping = configMappingProcessor.getAdditionalConfigs();
			overrideConfigMapping = configMappingProcessor.getOverrideConfigs();
			safetyValveOverrideConfigMapping = configMappingProcessor.getSafetyValvesOverrideConfigs();
			safetyValveAdditionalConfigMapping = configMappingProcessor.getAdditionalSafetyValvesConfigs();
		}
	}
	/**
	 * For each mapping section whose name contains SAFETY_VALVE, keeps the first value of each
	 * multimap key. The new key has "SAFETY_VALVE-" removed and every dot stripped, so
	 * "SAFETY_VALVE-a.b" becomes "ab". Any exception is logged and leaves the map partly filled.
	 */
	public void initSafetyValMappings(){
		try{
			if(safetyValMapping==null){
				safetyValMapping = new HashMap<String, HashMap<String,String>>();
				Set<String> keyset = configMappingMap.keySet();
				HashMap<String,String> tmpMap = null;
				for (String key : keyset) {
					if(key.contains("SAFETY_VALVE")){
						tmpMap = new HashMap<String, String>();
						Multimap tmpMapLocal = configMappingMap.get(key);
						Set<String> keyset2 = tmpMapLocal.keySet();
						for (String key2 : keyset2) {
							tmpMap.put(key2, tmpMapLocal.get(key2).iterator().next().toString());
						}
						String tmpkey = StringUtils.replace(key, "SAFETY_VALVE-", "").replace(".", "");
						safetyValMapping.put(tmpkey.trim(), tmpMap);
					}
				}
			}
		}catch(Exception e){ LOGGER.error(e);}
	}
 
	/**
	 * The parser logs errors and returns an empty map, so an empty result means the file was
	 * missing or had no sections, and this throws CacheException. The dependency merge runs on
	 * every call, even when configMap already exists.
	 */
	public void initMigrationConfigsMap(){
		if(this.configMap==null){
			this.configMap = new HashMap<String, HashMap<String,String>>();
			Map<String, HashMap<String,String>> configMapNew = new HashMap<String, HashMap<String,String>>();
			try{

				File file = new File( CONFIG_PATH + "/" + "service-config.ini");
				// This local configMap hides the field until the loop ends and the field is
				// assigned below.
				Map<String,Properties> configMap= parseMigrationConfigFileIni(file);
                Set<String> keyset = configMap.keySet();
                for (String key : keyset) {
					Properties properties = configMap.get(key);
					configMapNew.put(key, new HashMap<String, String>( (Map)properties));
				}

			}catch(Exception e){ LOGGER.error(e); }
			if (configMapNew.isEmpty()) {
				throw new CacheException("service-config.ini could not be read from " + CONFIG_PATH, null);
			}
			this.configMap = configMapNew;
		}
		LOGGER.info("service-config.ini map initialized.");

		initDependenciesConfigsMap();
	}

	/**
	 * Sections from the dependency file replace any same-named sections from service-config.ini.
	 * targetRelease must be non-null, or building the file name throws. A missing file parses to
	 * an empty map and merges nothing.
	 */
	private void initDependenciesConfigsMap(){
	 	if (configMap == null) {
			 configMap = new HashMap<String, HashMap<String, String>>();
		}
		File dependencyConfigFile = getConfigFileFromBasename("service-dependencies-config%s" + ".ini");
		LOGGER.info(String.format("Loading dependency configs from %s file", dependencyConfigFile.getAbsolutePath()));
		Map<String,Properties> dependencies = parseMigrationConfigFileIni(dependencyConfigFile);
		dependencies.forEach( (key, value) -> configMap.put(key, new HashMap<String, String>( (Map)value)));
		LOGGER.info(dependencyConfigFile.getName() + " map initialized.");
	}

	/**
	 * baseName holds one %s. If getVersionWithoutColons returns "V1",
	 * "service-dependencies-config%s.ini" becomes "service-dependencies-config-V1.ini". When that
	 * file is absent the plain name is returned, whether or not it exists.
	 */
	private File getConfigFileFromBasename(String baseName) {
		String customIniPostfix = "-" + targetRelease.getVersionWithoutColons();
		String customIniFile = String.format(baseName, customIniPostfix);
		File file = Paths.get(CONFIG_PATH, customIniFile).toFile();
		if(!file.exists()) {
			file = Paths.get(CONFIG_PATH, String.format(baseName, "")).toFile();
		}
		return file;
	}
	
	/**
	 * Trims names and values and strips every double quote from values, so `k = "abc"` is stored
	 * as abc. Read failures are logged and leave the map empty or partly filled.
	 */
	public void initDefaultConfigMappings(){
		if(defaultConfigMap==null){
			defaultConfigMap = new HashMap<String, HashMap<String,String>>();
			try{
				File file = new File( CONFIG_PATH + "/" + "service-default-config.ini");
				Map<String,Properties> configMap= parseMigrationConfigFileIni(file);
				Set<String> keyset = configMap.keySet();
				String val = null;
				for (String key : keyset) {
					Properties properties = configMap.get(key);
					HashMap<String, String> configs = new HashMap<String, String>();
					for (String name: properties.stringPropertyNames()) {
						val = StringUtils.trim(properties.getProperty(name));
						val = val.replace("\"", "");
						configs.put(StringUtils.trim(name), val);
					}
					defaultConfigMap.put(key, configs);
				}
			}catch(Exception e){ LOGGER.error(e);}
		}
		LOGGER.info("initDefaultConfigMappings  map initialized.");
	}
	
	public void initServiceConfIgnoreConfigsMap(){
		if(serviceConfIgnoreMap==null){
			serviceConfIgnoreMap = new HashMap<String, List<String>>();
			try{
			
				// Gives "service-ignore-config-<version>.ini", or "...-<version>-saas.ini" for
				// SAAS, falling back to service-ignore-config.ini. A null targetRelease throws
				// here, and the catch below logs it and leaves the map empty.
				String customIniPostfix = targetRelease.getVersionWithoutColons();
				if(MIGRATION_TYPE == MigrationType.SAAS){
					customIniPostfix += "-saas";
				}
				
				final String ignoreConfigCustomIniFile = String.format("service-ignore-config-%s.ini", customIniPostfix);
				File file = Paths.get(CONFIG_PATH, ignoreConfigCustomIniFile).toFile(); 
					if(!file.exists()){
						file=Paths.get(CONFIG_PATH, "service-ignore-config.ini").toFile(); 
					}
				LOGGER.info(String.format("Loading ignored configs from %s file", file.getAbsolutePath()));
				Map<String,Properties> configMap= parseMigrationConfigFileIni(file);
				Set<String> keyset = configMap.keySet();
				for (String key : keyset) {
					// Only the SERVICE-CONFIG-IGNORE-MAPPINGS section, matched without regard to
					// case, is used. Any other section in the file is skipped.
					if(key!=null && key.equalsIgnoreCase("SERVICE-CONFIG-IGNORE-MAPPINGS")){
						Properties properties = configMap.get(key);
						for (String confName: properties.stringPropertyNames()) {
							// Entries are split on commas and are not trimmed. Empty entries are
							// removed, so "a,,b," becomes [a,b].
							String[] configs = (properties.getProperty(confName)).split(",");
							List asLst = new ArrayList<String>(Arrays.asList(configs));
							asLst.removeAll(Collections.singleton(""));
							serviceConfIgnoreMap.put(confName,asLst);								
						}
					}
				}
			}catch(Exception e){
				LOGGER.error("An error occurred while loading the ignored configs!", e);
			}
		}
		LOGGER.info("initServiceConfIgnoreConfigsMap  map initialized.");
	}
	public static void main(String[] args) {
		try{
			HashMap<String, String> user = new HashMap<String, String>();
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Uses Properties.load as a line parser and overrides put to route entries into sections. A
	 * header line "[CONFIGS-NAME]" has no separator, so it arrives as key "[CONFIGS-NAME]" with an
	 * empty value. Any later entry goes into the current section.
	 */
	public static Map<String,Properties> parseMigrationConfigFileIni(File file ) {
		Map<String,Properties> result = new HashMap<>();
		try (FileReader reader = new FileReader(file)) {
			new Properties() {
				private Properties section;

				@Override
				public Object put(Object key, Object value) {
					// Any entry whose key or value contains "CONFIGS-" is taken as a header. The
					// substring skips "[" plus the prefix and the closing bracket: from index 9 to
					// length-1 in "[CONFIGS-NAME]" gives "NAME".
					String header = ((String) key + " " + value).trim();

					if(header.contains("CONFIGS-")){
						String headerKey = header.substring("CONFIGS-".length()+1, header.length()-1);
						// A repeated header replaces the earlier section with a new, empty one, so
						// its earlier entries are lost.
						return result.put(headerKey.trim(),section = new Properties());
					}else{
						// An entry before the first header finds section null and throws. Like a
						// missing file, that ends the parse, and the sections read so far are
						// returned.
						return section.put(key, value);
					}
				}
			}.load(reader);
		} catch (Exception e) {
			LOGGER.error("Error Occurred while performing service-config.ini Parsing. ", e);
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Version properties are added only when targetRelease is set. The role-groups flag is added
	 * when roleGroupsEnabled is set, and it is stored as a Boolean, for which getProperty
	 * returns null.
	 */
	public Properties initUserInputProperties(){
		// Loads once. If the loader returns null, userProp stays null, nothing is added, and a
		// later call tries again.
		if(userProp==null){
			UserSettingLoader userSettingLoader=new UserSettingLoader();
			userProp=userSettingLoader.load();
			if(userProp != null) {
				if(targetRelease != null) {
					// Added before initUserConfInputs copies userProp in the constructor, so the
					// copies in cmUserConf include these keys.
					userProp.put(PROPERTY_CLUSTER_VERSION, targetRelease.version);
					userProp.put(PROPERTY_CLUSTER_FULLVERSION, targetRelease.getFullVersion());
				}
				if(roleGroupsEnabled != null){
					userProp.put(PROPERTY_CM_ROLE_GROUPS_ENABLE, roleGroupsEnabled);					
				}
			}
			LOGGER.info(USER_SETTING_CONFIG + "settings initialized.");
			}
		return userProp;
	}
	
	
	/**
	 * The stream opens before kafkaIds is assigned. So a missing file leaves kafkaIds null, this
	 * returns null, and a later call retries. A failure during load instead leaves an empty
	 * Properties, which is not retried.
	 */
	public Properties initBrokerIds(){
		if(kafkaIds==null){
			try (InputStream input = new FileInputStream(Paths.get(CONFIG_PATH, KAFKA_BROKER_IDS).toString())) {
				kafkaIds = new Properties();
				Properties tempProp = new Properties();
				
				String val;
				tempProp.load(input);
				for (String key : tempProp.stringPropertyNames()) {
					val=StringUtils.trim(tempProp.getProperty(key));
					kafkaIds.put(key,StringUtils.trim(val));
				}
				LOGGER.info(KAFKA_BROKER_IDS + "settings initialized.");
			} catch (Exception e) {
				LOGGER.error("Exception is parsing:  + " + KAFKA_BROKER_IDS);
			}
		}

		return kafkaIds;
	}
	
//Getter Methods	
	public Map<String, List<String>> getServiceConfIgnoreMap() {
		return serviceConfIgnoreMap;
	}
	
	public Map<String,List<String>> getServiceConfigTyepMap(){
		return serviceConfigTyepMap;
	}
	public Map<String,String> getComponentServiceMap(){
		return componentServiceMap;
	}
	public Map<String,List<String>> getServiceComponentMap(){
		return serviceComponentMap;
	}
	public List<String> getServicesList() {
		return servicesList;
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
	 
	/**
	 * Returns the live map, so callers' edits show up in the shared instance.
	 */
	public Map<String, List<String>> getGrpHostMapping() {
		return this.GrpHostMapping;
	}
	public Map<String, List<String>> getServiceDepMap() {
		return serviceDepMap;
	}
	
	public List<ConfigSummary> getConfSummary() {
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
	public Map<String, Map<String, String>> getOverrideConfigMapping() {
		return overrideConfigMapping;
	}
	
	public Map<String, Map<String, Map<String, String>>> getSafetyValveOverrideConfigMapping() {
		return safetyValveOverrideConfigMapping;
	}
	
	public Map<String, Map<String, Map<String, String>>> getSafetyValveAdditionalConfigMapping() {
		return safetyValveAdditionalConfigMapping;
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

	public Map<String, Map<String, String>> getBpConfigsTypeMap() {
		return bpConfigsTypeMap;
	}
	public void setBpConfigsTypeMap(Map<String, Map<String, String>> bpConfigsTypeMap) {
		this.bpConfigsTypeMap = bpConfigsTypeMap;
	}

	public Map<String, HashSet<String>> getHostGroupsMap() {
		return hostGroupsMap;
	}
	public void setHostGroupsMap(Map<String, HashSet<String>> hostGroupsMap) {
		this.hostGroupsMap = hostGroupsMap;
	}
	
	/**
	 * Created empty on first access so callers can add to it without a null check.
	 */
	public Map<String, Map<String, Map<String, String>>> getCustomRoleGrpConfigMap() {
		if (this.customRoleGrpConfigMap == null) {
			this.customRoleGrpConfigMap = new HashMap<>();
		}
		return customRoleGrpConfigMap;
	}
	
	public void setCustomRoleGrpConfigMap(Map<String, Map<String, Map<String, String>>> customRoleGrpConfigMap) {
		this.customRoleGrpConfigMap = customRoleGrpConfigMap;
	}
	
	public void initRoleGroupsEnabled(){
		if (roleGroupsEnabled == null) {		
			// Runs last in the constructor, after userProp is loaded. A missing key or non-string
			// value parses as false, and a null userProp also gives false.
			roleGroupsEnabled = userProp != null && Boolean.parseBoolean(userProp.getProperty(PROPERTY_CM_ROLE_GROUPS_ENABLE));
		}
	}
	
	public Map<String, Map<String, List<String>>> getNewRoleMap() {
		return newRoleMap;
	}
	
	public void setNewRoleMap(Map<String, Map<String, List<String>>> newRoleMap) {
		this.newRoleMap = newRoleMap;
	}
	public void setUserConfInputs(Map<String,HashMap<String,String>> userConfInputs) {
		this.userConfInputs = userConfInputs;
	}
}
