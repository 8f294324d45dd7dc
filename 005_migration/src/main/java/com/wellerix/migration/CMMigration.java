/*
 * Converts a blueprint, read as untyped Gson maps, into a deployment template describing one
 * cluster with its services, roles, role config groups, config items and hosts. generateCMTemplate
 * drives the run. It flattens the blueprint's top-level configurations into a map from config type
 * to properties, rebuilds the host groups as typed objects, and records group-to-host lists in the
 * Cache singleton, where value translation later looks them up. For each service it builds
 * per-host roles, base role config groups and service-level configs by passing every blueprint key
 * through Cache tables: each key becomes a mapped key, a safety-valve entry, a dropped default or
 * an added property. Each decision is also written to a per-service config summary held in the
 * Cache.
 */
package com.wellerix.migration;

import com.wellerix.migration.blueprints.AmbariBlueprint;
import com.wellerix.migration.blueprints.Component;
import com.wellerix.migration.blueprints.ConfigTypeValues;
import com.wellerix.migration.blueprints.Configuration;
import com.wellerix.migration.blueprints.Host;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.blueprints.TrickConfig;
import com.wellerix.migration.cmtemplate.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.Cluster;
import com.wellerix.migration.cmtemplate.Config;
import com.wellerix.migration.cmtemplate.HostRef;
import com.wellerix.migration.cmtemplate.Item;
import com.wellerix.migration.cmtemplate.Role;
import com.wellerix.migration.cmtemplate.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.RoleConfigGroupRef;
import com.wellerix.migration.cmtemplate.Service;
import com.wellerix.migration.cmtemplate.ServiceRef;
import com.wellerix.migration.cmtemplate.Tags;
import com.wellerix.migration.services.ServiceFactory;
import com.google.common.collect.Multimap;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.StringMap;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Has no instance state apart from what Utils keeps. All lookup tables, the flattened blueprint
 * configs and the config summary are read from and written to the shared Cache singleton.
 */
public class CMMigration {
  /**
   * Receives the per-service config summary lines, while LOGGER gets progress messages, warnings
   * and errors.
   */
  static final Logger LOGGERCONF = LogManager.getLogger("configs");
  static final Logger LOGGER = LogManager.getLogger("migration");

  /**
   * Any exception from argument handling or generation is logged and swallowed here, so the
   * process does not end with a thrown exception even when the run fails.
   */
  public static void main(String args[]) {
    try {
      CMMigration cmMigration = new CMMigration(args);
      LOGGER.info("CMMigration Started Using [am2cm-" + Utils.get_Am2CM_Version() + "]");
      cmMigration.generateCMTemplate();
    } catch (Exception e) {
      LOGGER.error("Exception ", e);
    }
  }

  /**
   * Only hands the arguments to Utils.collectCommandLineArguments; the instance keeps nothing of
   * its own.
   */
  public CMMigration(String args[]) {
    Utils.collectCommandLineArguments(args);
  }

  /**
   * The steps run in a fixed order. Flattened blueprint configs and group-to-host lists go into
   * the Cache before any role or value translation. A first pass fixes the list of migrated
   * services before a second pass builds the services, because the dependency items read that
   * list. Services added from the add map are processed last. Most exceptions inside are caught,
   * logged and printed to the console.
   */
  public void generateCMTemplate() throws JsonSyntaxException, JsonIOException, FileNotFoundException {
    Utils.logToConsole("Starting blueprint to CM Template migration");
    Utils utilsObj = new Utils();
    utilsObj.inputSourceVersion();
    Cache cache = Cache.getInstance();
    Map<String, Map<String, String>> bpconfigsTypeMap = null;

    try {
      // Only the top-level "configurations" entry is read here. If the blueprint has none,
      // bpconfigsTypeMap stays null and is cached as null.
      Map<String, Object> bpmap = Utils.getBlueprint();
      // extract the configurations tag..
      for (Map.Entry<String, Object> entry : bpmap.entrySet()) {

        if (entry.getKey().equals("configurations")) {
          @SuppressWarnings("unchecked")
          ArrayList<Object> arrayList = (ArrayList<Object>) entry.getValue();
          bpconfigsTypeMap = getBPConfigsAsMap(arrayList);
        }
      }

      LOGGER.trace("**** bpconfigsTypeMap = " + bpconfigsTypeMap);

      // Cached before any role is built, because getServiceReponame reads ranger-env from this
      // cached map rather than from a parameter.
      cache.setBpconfigsTypeMap(bpconfigsTypeMap);

      // parseAndGetHostGroupsObj throws ToolException when host groups or hosts are missing,
      // unless this is a dry run. In that case each host group gets one synthetic host.
      List<HostGroup> host_groupsNew = parseAndGetHostGroupsObj(bpmap);

      // Has to run before any role or config generation: translateToCMVal replaces host-group
      // placeholders in values with hostnames from the group-to-hosts map that this call fills.
      updateGrpHostMappingCache(host_groupsNew);

      AmbariBlueprint ambariBlueprint = new AmbariBlueprint();
      ambariBlueprint.setHostGroups(host_groupsNew);

      // A service counts as unsupported when one of its blueprint components appears in the
      // component-without-service table. proceedConfirmation is called only when at least one such
      // service is found.
      List<String> unSupportedSvcs = getUnSupportedServices(ambariBlueprint);

      if (unSupportedSvcs != null && unSupportedSvcs.size() > 0) {
        new Utils().proceedConfirmation(unSupportedSvcs);
      }

      CMDeploymentTemplate cmdt = new CMDeploymentTemplate();
      List<Cluster> clusters = new ArrayList<Cluster>();
      Cluster cluster = new Cluster();

      // Cluster identity (name, display name, full version and originating source) comes entirely
      // from the user properties held in the Cache. The cluster name is then reused in every
      // ServiceRef built for the role config groups.
      Properties properties = cache.getUserProp();
      cluster.setName((String) properties.get("cluster.name"));
      cluster.setDisplayName((String) properties.get("cluster.displayname"));
      cluster.setFullVersion((String) properties.get("cluster.fullversion"));
      
      Tags tags = new Tags();
      tags.setName("ORIGINATING_SOURCE");
      tags.setValue((String) properties.get("cluster.originating_source"));
      
      // The double-brace initializer creates an anonymous ArrayList subclass that holds the single
      // ORIGINATING_SOURCE tag.
      cluster.setTags(new ArrayList<Tags>(){{add(tags);}});
      
      cluster.setParcels(Utils.generatedParcelsFromProperties());
      List<Service> serviceList = new ArrayList<Service>();
      List<String> servicesToMigrateLst = cache.getServicesList();

      List<String> svcTobeMigrated = new ArrayList<String>();
      List<Role> roles = null;

      // First pass: it only decides which services have at least one role and keeps them under
      // lowercased names. The roles it builds are thrown away, and generatedRolesFromBP is used
      // here whether or not role groups are enabled.
      for (String serviceNameTmp : servicesToMigrateLst) {
        roles = generatedRolesFromBP(ambariBlueprint.getHostGroups(), serviceNameTmp);
        if (roles != null && roles.size() > 0) {
          svcTobeMigrated.add(serviceNameTmp.toLowerCase());
        }        
      }
      
      // Names from the add map are added as written, not lowercased. For that reason
      // getDependentServiceConfigs checks each dependency name both as written and in uppercase.
      svcTobeMigrated.addAll(cache.getServicesAddMap().keySet());
      
      // Has to be stored before the second loop: generatedConfigsAtServiceLevel calls
      // getDependentServiceConfigs, which keeps only dependencies found in this list.
      cache.setSvcTobeMigrated(svcTobeMigrated);
      
      List<RoleConfigGroup> rolesConfigGroups = null;
      for (String serviceNameTmp : servicesToMigrateLst) {
        Utils.logToConsole("Processing: " + serviceNameTmp);
        roles = null;
        rolesConfigGroups = null;
        List<RoleConfigGroup> customRolesConfigGroups = null;

        // With role groups enabled, the roles come first because they fill the cache's custom role
        // group map. getCustomRolesConfigGroups then copies the base groups made by
        // generatedRolesConfigGroupsFromBP and appends the custom groups to the same list.
        if (cache.getRoleGroups_enabled()) {
          roles = generatedRolesFromBP_roleGroups(ambariBlueprint.getHostGroups(), serviceNameTmp);
          rolesConfigGroups = generatedRolesConfigGroupsFromBP(bpconfigsTypeMap, serviceNameTmp, cluster.getName());
          customRolesConfigGroups =  getCustomRolesConfigGroups(rolesConfigGroups, roles,serviceNameTmp);
          rolesConfigGroups.addAll(customRolesConfigGroups);
        } else {
          roles = generatedRolesFromBP(ambariBlueprint.getHostGroups(), serviceNameTmp);
          rolesConfigGroups = generatedRolesConfigGroupsFromBP(bpconfigsTypeMap, serviceNameTmp, cluster.getName());
        }
        
        // check if roles are available
        if (roles == null || roles.size() <= 0) {
          LOGGER.warn("No components/roles to map with " + serviceNameTmp);
          continue;
        }
        
        Service service = new Service();
        service.setName(serviceNameTmp.toLowerCase());
        service.setType(serviceNameTmp);

        // The display name is set only when the mapping table has a non-empty entry for this
        // service type. Otherwise the template leaves it unset.
        if (StringUtils.isNotEmpty(cache.getCmSerDisplay_Map().get(serviceNameTmp))) {
          service.setDisplayName(cache.getCmSerDisplay_Map().get(serviceNameTmp));
        }
        service.setRoles(roles);

        Config config = generatedConfigsAtServiceLevel(bpconfigsTypeMap, serviceNameTmp);
        service.setConfig(config);
        service.setRoleConfigGroups(rolesConfigGroups);
        serviceList.add(service);
      }

      List<String> servicesToAddLst = new ArrayList<String>(cache.getServicesAddMap().keySet());

      for (String serviceNameTmp : servicesToAddLst) {
        Utils.logToConsole("Adding: " + serviceNameTmp);
        // addRolesForNewSvc returns null for CORE_SETTINGS when an hdfs service is already in
        // serviceList. The null check below then skips that service.
        roles = addRolesForNewSvc(ambariBlueprint.getHostGroups(), serviceList, serviceNameTmp);
        rolesConfigGroups = generatedRolesConfigGroupsFromBP(bpconfigsTypeMap, serviceNameTmp, cluster.getName());

        // check if roles are available
        if (roles == null || roles.size() <= 0) {
          LOGGER.warn("No components/roles to map with " + serviceNameTmp);
          continue;
        }

        Service service = new Service();
        service.setName(serviceNameTmp.toLowerCase());
        service.setType(serviceNameTmp);

        if (StringUtils.isNotEmpty(cache.getCmSerDisplay_Map().get(serviceNameTmp))) {
          service.setDisplayName(cache.getCmSerDisplay_Map().get(serviceNameTmp));
        }

        service.setRoles(roles);
        Config config = generatedConfigsAtServiceLevel(bpconfigsTypeMap, serviceNameTmp);
        service.setConfig(config);
        service.setRoleConfigGroups(rolesConfigGroups);
        serviceList.add(service);
      }

      cluster.setServices(serviceList);
      clusters.add(cluster);
      cmdt.setClusters(clusters);
      // Hosts are listed from every host group, including the synthetic dry-run hosts, and each
      // host appears once per group it belongs to.
      cmdt.setHosts(generateHostsFromBP(ambariBlueprint.getHostGroups()));

      LOGGER.info("Total current memory: " + Runtime.getRuntime().totalMemory() / (1024 * 1024) + "MB");
      
      ConfigSummaryLogging.logConfigSummary();

      // The summary is logged before the template is written. The Kerberos summary step then reads
      // the same finished template object.
      Utils.generateDeploymentTemplate(cmdt);
      LOGGER.info("Successfully generated the template");
      
      new KerberosSummary().generatePrinciplesAndKeytabFiles(cmdt);
      Utils.logToConsole("Successfully completed");
    } catch (Exception e) {
      LOGGER.error("Exception is generating CM Template", e);
      Utils.logToConsole("Failed to generated CM Template, reason: " + e.getMessage());
    }

  }

  /**
   * Builds one base role config group per component of the service, named "<service
   * lowercased>-<component>-BASE". For example, HDFS with NAMENODE gives "hdfs-NAMENODE-BASE".
   * Each group's items come from the cluster-level blueprint configs through
   * getComponentSpecificConfigs with roles set to false, so unmapped keys are placed through
   * addInSafetyValve's checks.
   */
  private List<RoleConfigGroup> generatedRolesConfigGroupsFromBP(Map<String, Map<String, String>> bpconfigTypeMap, String serviceName, String clusterName) {
    Cache cacheObj = Cache.getInstance();
    List<RoleConfigGroup> roleConfigGroupList = new ArrayList<RoleConfigGroup>();
    RoleConfigGroup roleConfigGroup = null;
    List<String> serviceConfigTypes = cacheObj.getServiceConfigTyepMap().get(serviceName);
    List<String> serviceComponents = cacheObj.getServiceComponentMap().get(serviceName);

    String configType = null;
    ServiceRef serviceRef = new ServiceRef();
    serviceRef.setServiceName(serviceName.toLowerCase());
    serviceRef.setClusterName(clusterName);

    // Services that exist only in the add map have no blueprint component list, so their added
    // component names are used instead.
    if (serviceComponents == null) {
      serviceComponents = cacheObj.getServicesAddMap().get(serviceName);
    }
    String componentTmp = null;

    for (String component : serviceComponents) {
      // The component is renamed through componentsMapping before it is used in group names.
      // generatedRolesFromBP applies the same mapping, so a role's "-BASE" reference matches the
      // group built here.
      componentTmp = cacheObj.getComponentsMapping().get(component);

      if (componentTmp != null) {
        component = componentTmp;
      }
      component = component.trim();
      serviceName = serviceName.trim();
      LOGGER.info("--------------- ");
      LOGGER.info(String.format("Processing rolesConfig groups for : %s  ", serviceName.toLowerCase() + "-" + component + "-BASE"));
      roleConfigGroup = new RoleConfigGroup();
      roleConfigGroup.setRoleType(component);
      roleConfigGroup.setBase(true);
      roleConfigGroup.setDisplayName(serviceName.toLowerCase() + "-" + component);
      roleConfigGroup.setName(serviceName.toLowerCase() + "-" + component + "-BASE");
      roleConfigGroup.setServiceRef(serviceRef);
      Config config = new Config();
      List<Item> itemList = null;

      // check for Safety valve for component
      Map<String, String> bpserviceconfigs = getComponentSpecificConfigs(component, serviceConfigTypes, bpconfigTypeMap, serviceName, false);
      itemList = getAsItemList(bpserviceconfigs);
      config.setItems(itemList);
      roleConfigGroup.setConfig(config);
      roleConfigGroupList.add(roleConfigGroup);
    }
    return roleConfigGroupList;
  }

  /**
   * Service-level items are the keys mapped under "<service>-<service>", safety-valve entries and
   * added properties, followed by one item for each dependent service that is also being migrated.
   */
  private Config generatedConfigsAtServiceLevel(Map<String, Map<String, String>> bpconfigTypeMap, String serviceName) {
    LOGGER.info("--------------- ");
    LOGGER.info(String.format("Processing service level configs for  : %s  ", serviceName));

    List<String> serviceConfigTypes = Cache.getInstance().getServiceConfigTyepMap().get(serviceName);

    Map<String, String> cmTemplconfigs = getServiceLevelSpecificConfigs(serviceName, serviceConfigTypes, bpconfigTypeMap);
    List<Item> itemList = getAsItemList(cmTemplconfigs);
    // Dependency items are appended after the mapped items without checking for duplicate names.
    itemList.addAll(getDependentServiceConfigs(serviceName));
    Config config = new Config();
    config.setItems(itemList);
    return config;
  }

  /**
   * Collects target key/value pairs for one component from the given config-type map. That map is
   * either the cluster-level blueprint configs or a host group's own configs. Mapped keys are
   * translated directly. Unmapped keys may go into a safety valve for their config type, or are
   * recorded as ignored. Properties from the add-config table are then computed. Every outcome is
   * recorded in the summary under "<service>-<component>".
   */
  private Map<String, String> getComponentSpecificConfigs(String componentName, List<String> serviceConfigTypes, Map<String, Map<String, String>> bpconfigTypeMap, String serviceName,
      boolean roles) {
    Map<String, String> cmTemplateConfigs = new HashMap<String, String>();
    Cache cacheObj = Cache.getInstance();
    // All the Cache tables read below are keyed by the same "<service>-<component>" string. The
    // "<service>-<service>" entry holds the service-level safety-valve map.
    String configsKey = serviceName + "-" + componentName;
    Multimap<String, String> configMappingMap = cacheObj.getConfigMappingMap().get(configsKey);
    HashMap<String, String> safetyValMap = (HashMap) cacheObj.getSafetyValMapping().get(configsKey);
    HashMap<String, String> safetyValServiceMap = (HashMap) cacheObj.getSafetyValMapping().get(serviceName + "-" + serviceName);
    List<String> ignoreConfigs = cacheObj.getServiceConfIgnoreMap().get(serviceName);

    Map<String, String> addConfMap = cacheObj.getAddConfigMapping().get(serviceName + "-" + componentName);
    List<String> svcCMComponents = getCMComponentsOfSvc(serviceName);

    LOGGER.info(String.format("Processing configs of : %s    - Component %s", serviceName, componentName));
    String bpConfKey = null;
    String bpConfVal = null;
    String cmConfKey = null;
    String cmConfVal = null;

    // When there is no mapping table for this component, or no config types for the service, no
    // blueprint key is taken over. The added properties further down are still applied.
    if (configMappingMap != null) {
      if (serviceConfigTypes != null) {
        List configTypeLst = null;
        for (String configTypeTmp : serviceConfigTypes) {
          // For host-group calls this drops config types that are not registered for the service.
          // For the cluster-level call the list is the same one being iterated, so nothing is
          // dropped.
          configTypeLst = cacheObj.getServiceConfigTyepMap().get(serviceName);
          if (configTypeLst != null && !configTypeLst.contains(configTypeTmp)) {
            continue;
          }
          Map<String, String> bpconfigs = bpconfigTypeMap.get(configTypeTmp);
          if (bpconfigs != null) {
            Map.Entry<String, String> entry;
            Set set = bpconfigs.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
              boolean ignored = false;
              entry = (Map.Entry) iterator.next();
              bpConfKey = (String) entry.getKey(); // blueprint config key
              bpConfVal = (String) entry.getValue();
              // Keys are translated per service before the mapping lookup, so the mapping table
              // has to be keyed by translated names. The service-level method has no such step.
              bpConfKey = translateToCMKey(bpConfKey, serviceName);

              // A Multimap lets one blueprint key fan out to several target keys. Each one gets
              // its own translated value and its own MAPPED summary entry.
              Collection<String> cmConfKeys = configMappingMap.get(bpConfKey);

              if (cmConfKeys != null && cmConfKeys.size() > 0) {
                for (String cmConfKeyTmp : cmConfKeys) {
                  cmConfVal = translateToCMVal(cmConfKeyTmp, bpConfVal, serviceName, ignoreConfigs);
                  // cmConfKey is still null at this point, so isDefaultValue looks up the default
                  // under the blueprint key. A default value is blanked and not stored, but it is
                  // still recorded as MAPPED.
                  if (isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)) {
                    cmConfVal = "";
                  }

                  if (!StringUtils.isBlank(cmConfVal)) {
                    cmTemplateConfigs.put(cmConfKeyTmp, cmConfVal);
                  }
                  updateConfigSummary(serviceName + "-" + componentName, bpConfKey + " ( " + cmConfKeyTmp + " ) ", bpConfVal, cmConfVal, "MAPPED");
                }

              } else { // check for Safety valve for component

                // Unmapped keys are considered only when this component has a safety-valve mapping
                // at all. Without one they record nothing and are not added.
                if (safetyValMap != null) {
                  cmConfVal = translateToCMVal(bpConfKey, bpConfVal, serviceName, ignoreConfigs);

                  // A default value is recorded under the service-level summary key
                  // "<service>-<service>", not under the component key.
                  if (isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)) {
                    updateConfigSummary(serviceName + "-" + serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED-DEFAULT");
                    continue;
                  }

                  // True when any component of the service, or the service level itself, maps this
                  // key. In that case the key is left to that mapping instead of going into a
                  // valve.
                  boolean existInOtrRole = isConfigExistInOthercomponents(serviceName, svcCMComponents, bpConfKey);

                  if (StringUtils.isBlank(cmConfVal) && !existInOtrRole) {
                    updateConfigSummary(serviceName + "-" + componentName, bpConfKey, bpConfVal, cmConfVal, "IGNORED");
                    continue;
                  }
                  // Config types whose name contains "-env" never go into a safety valve here, and
                  // blank values are not added either.
                  if (!configTypeTmp.contains("-env") && !StringUtils.isBlank(cmConfVal)) {
                    if (existInOtrRole) {
                      continue;
                    }

                    boolean added = false;
                    // For host-group role configs (roles true), any component except GATEWAY
                    // writes straight into the valve named for the config type and skips
                    // addInSafetyValve's checks. If the component has no valve for that type,
                    // addSafetyValveEntries gets a null key and returns false.
                    if (roles && !StringUtils.equals(componentName, "GATEWAY")) {
                      added = true;
                      LOGGER.info("Adding config group config to a SafetyValve" + bpConfKey + " " + (getConfigTypeExt(configTypeTmp)));
                      added = addSafetyValveEntries(safetyValMap.get(getConfigTypeExt(configTypeTmp)), configTypeTmp, cmTemplateConfigs, bpConfKey, bpConfVal, serviceName);
                    } else {
                      added = addInSafetyValve(safetyValMap, safetyValServiceMap, cmTemplateConfigs, bpConfKey, cmConfVal, componentName, serviceName, configTypeTmp);
                    }

                    // The summary tag includes the name of the valve property, looked up through
                    // the same config-type extension.
                    if (added) {
                      updateConfigSummary(serviceName + "-" + componentName, bpConfKey, bpConfVal, cmConfVal, "SAFETY-VALVE-(" + safetyValMap.get(getConfigTypeExt(configTypeTmp)) + ")");
                      ignored = false;
                    } else {
                      // When the entry was not added, the key counts as ignored only if the
                      // service-level valve map does not cover this type. If it does, the
                      // service-level pass is expected to handle the key.
                      String configTypeExt = getConfigTypeExt(configTypeTmp);
                      if (safetyValServiceMap == null || !safetyValServiceMap.containsKey(configTypeExt)) {
                        ignored = true;
                      }
                    }
                  }

                }

                // An ignored key gets a NO-SAFETY-VALVE summary entry only when no component and
                // no service-level map has a valve for its type, and only for types without
                // "-env".
                if (ignored) {

                  String configTypeExt = getConfigTypeExt(configTypeTmp);

                  if (!isSVExistsInOtherroles(serviceName, svcCMComponents, configTypeExt)) {

                    if (!configTypeTmp.contains("-env")) {
                      updateConfigSummary(serviceName + "-" + componentName, bpConfKey, bpConfVal, cmConfVal, "NO-SAFETY-VALVE-IGNORED( " + configTypeTmp + " )");
                    }

                  }
                }
              }
            }
          }
        }
      }
    }
    // updating additional properties
    String updatedValue;
    // Added properties are computed only when the given map contains a cluster-env type. The value
    // for each key is chosen by the key's name, either by a helper that writes into
    // cmTemplateConfigs itself or by producing updatedValue.
    if (addConfMap != null) {
      if (bpconfigTypeMap.get("cluster-env") != null) {
        Set<String> addSet = addConfMap.keySet();
        for (String addConfKey : addSet) {
          updatedValue = null;

          // The configured value has the form "VAR=NAME=SOURCE". For example, "A=B=FIXED_INPUT::c"
          // splits into svKey "A" and valKey "B=FIXED_INPUT::c". valKey splits into ["B",
          // "FIXED_INPUT::c"], the source translates to "c", and the stored value is "A=B=c". Any
          // other number of "=" parts gives no value.
          if (StringUtils.contains(addConfKey, "role_env_safety_valve")) {
            String svKey = getSVKeyVal(addConfMap.get(addConfKey), "KEY");
            String valKey = getSVKeyVal(addConfMap.get(addConfKey), "VALUE");
            if (StringUtils.isNotEmpty(svKey) && StringUtils.isNotEmpty(valKey)) {
              List<String> valVal = Arrays.asList(StringUtils.split(valKey, "="));
              if (valVal != null && valVal.size() == 2) {
                updatedValue = getCMTranslatedValue(valVal.get(0), valVal.get(1), serviceName, bpconfigTypeMap);
                if (StringUtils.isNotBlank(updatedValue)) {
                  updatedValue = svKey + "=" + valVal.get(0) + "=" + updatedValue;
                }
              }
            }
          } else {
            // Ensures the Ranger plugin service-name entry is present in this security safety
            // valve.
            if (StringUtils.contains(addConfKey, "security.xml_role_safety_valve")) {
              updateRangerServicePolicyname(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            } else if (StringUtils.contains(addConfKey, "security.xml_role_safety_valve")) {
              updateRangerServicePolicyname(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            } else if (StringUtils.equalsIgnoreCase(addConfKey, "conf/ranger-admin-site.xml_role_safety_valve")) {
            }  else if (StringUtils.equalsIgnoreCase(addConfKey, "conf/atlas-application.properties_role_safety_valve")) {
              addCustomConfigs(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            }else if (StringUtils.equals(addConfKey, "atlas-conf/atlas-client.properties_client_config_safety_valve")) {
              addCustomConfigs(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            } else if (StringUtils.equalsIgnoreCase(addConfKey, "conf/kms-site.xml_role_safety_valve")) {
              updateRangerKMSHAConfigs(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            } else if ((StringUtils.equalsIgnoreCase(addConfKey, "oozie_java_opts")) && StringUtils.equals(componentName, "OOZIE_SERVER")) {
              updateOozieJavaopts(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            } else if (StringUtils.equalsIgnoreCase(addConfKey, "mapreduce_client_config_safety_valve") || StringUtils.equalsIgnoreCase(addConfKey, "yarn_client_config_safety_valve")) {
              addCustomConfigs(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
              
            }  else if (StringUtils.equalsIgnoreCase(addConfKey, "kafka.properties_role_safety_valve")) {
              addCustomConfigs(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            }   else if (StringUtils.equalsIgnoreCase(addConfKey, "spark_lineage_enabled")) {
              addCustomConfigs(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            }  else if (StringUtils.equalsIgnoreCase(addConfKey, "conf/ranger-tagsync-site.xml_role_safety_valve")) {
              addCustomConfigs(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName); 
            } else if (StringUtils.equalsIgnoreCase(addConfKey, "hdfs_client_config_safety_valve")) {
              addMultiplenameservices(cmTemplateConfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
            } else if (StringUtils.equalsIgnoreCase(addConfKey, "livy_admin_users")) {
              String knoxUser = getCMTranslatedValue(addConfKey, addConfMap.get(addConfKey), serviceName, bpconfigTypeMap);
              if (StringUtils.isNotEmpty(knoxUser)) {
                updatedValue = cmTemplateConfigs.get(addConfKey) != null ? cmTemplateConfigs.get(addConfKey) + "," : "";
                updatedValue = updatedValue + knoxUser;
              }
            } else if (StringUtils.equalsIgnoreCase(addConfKey, "ranger.audit.solr.max.shards.per.node")) {
              
              String mapVal = Optional.ofNullable(addConfMap.get(addConfKey)).orElse(""); //Null check for addConfMap.get(addConfKey)
              updatedValue =
		      Arrays.stream(mapVal.split(","))
                      .map(key -> getCMTranslatedValue(addConfKey, key, serviceName, bpconfigTypeMap))
                      .filter(Objects::nonNull)
                      .map(Integer::valueOf)
                      .reduce(1, (x, y) -> (x) * (y)).toString();

            } else {
              // Any other key gets the value produced by getCMTranslatedValue's INPUT,
              // FIXED_INPUT, BP or plain-value rules.
              updatedValue = getCMTranslatedValue(addConfKey, addConfMap.get(addConfKey), serviceName, bpconfigTypeMap);
            }

          }

          // The helper branches above write into cmTemplateConfigs themselves and leave
          // updatedValue null, so nothing is overwritten here for them.
          if (StringUtils.isNotEmpty(updatedValue)) {
            cmTemplateConfigs.put(addConfKey, updatedValue);
          }
        }
      }

    }

    return cmTemplateConfigs;
  }

  /**
   * Returns true and records IGNORED-DEFAULT under the service-level summary key when the value is
   * one of the listed defaults for the key. Nothing else is checked.
   */
  public boolean doSkipConfig(String bpConfKey, String cmConfKey, String bpConfVal, String cmConfVal, String serviceName, String componentName, String configTypeTmp) {
    if (isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)) {
      updateConfigSummary(serviceName + "-" + serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED-DEFAULT");
      return true;
    }

    return false;
  }

  /**
   * Reports whether any component of the service, or the service level, has a safety valve for the
   * given config-type extension, such as "hdfs-site.xml".
   */
  private boolean isSVExistsInOtherroles(String serviceName, List<String> svcCMComponents, String configTypeExt) {

    String configsKey = null;
    HashMap<String, String> safetyValMap = null;

    for (String componet : svcCMComponents) {
      configsKey = serviceName + "-" + (componet);
      safetyValMap = (HashMap) Cache.getInstance().getSafetyValMapping().get(configsKey);
      if (safetyValMap != null && safetyValMap.containsKey(configTypeExt)) {

        return true;
      }
    }
    configsKey = serviceName + "-" + serviceName;
    safetyValMap = (HashMap) Cache.getInstance().getSafetyValMapping().get(configsKey);
    if (safetyValMap != null && safetyValMap.containsKey(configTypeExt)) {
      return true;
    }

    return false;
  }

  /**
   * Resolves an added-property source string. The order of the checks matters.
   * "ambari.cluster.name" is tested first because "INPUT::ambari.cluster.name" would otherwise
   * reach the INPUT branch and be read as a SERVICE_ property. "FIXED_INPUT::" is tested before
   * "INPUT::" because the former contains the latter. Any other string is returned unchanged.
   */
  private String getCMTranslatedValue(String cmConfKey, String confVal, String serviceName, Map<String, Map<String, String>> bpconfigTypeMap) {
    String updatedValue = null;
    if (StringUtils.contains(confVal, "ambari.cluster.name")) {
      String key = StringUtils.replace(confVal, "INPUT::", "");
      updatedValue = Cache.getInstance().getUserProp().getProperty(key);
    } else if (StringUtils.contains(confVal, "FIXED_INPUT::")) {
      updatedValue = StringUtils.replace(confVal, "FIXED_INPUT::", "");
    } else if (StringUtils.contains(confVal, "INPUT::")) {
      String key = StringUtils.replace(confVal, "INPUT::", "");
      // User input is looked up per service. For example, service HIVE with source "INPUT::x"
      // reads the property "SERVICE_HIVE_x" and then translates it like a blueprint value.
      updatedValue = Cache.getInstance().getUserProp().getProperty("SERVICE_" + serviceName + "_" + key);
      updatedValue = translateToCMVal(cmConfKey, updatedValue, serviceName, null);
      // A property left at the literal "JDBC_URL" is treated as not provided.
      if (StringUtils.equals(updatedValue, "JDBC_URL")) {
        updatedValue = null;
      }
    } else if (StringUtils.contains(confVal, "BP::")) {
      // For "BP::zookeeper-env::zk_user" the first "::" is at index 2, so configType is the text
      // between index 4 and the next "::", which is "zookeeper-env". configKey is everything after
      // that type and its "::", which is "zk_user".
      String configType = StringUtils.substring(confVal, StringUtils.indexOf(confVal, "::") + 2, StringUtils.indexOf(confVal, "::", StringUtils.indexOf(confVal, "::") + 2));
      String configKey = StringUtils.substring(confVal, StringUtils.indexOf(confVal, configType) + configType.length() + 2, confVal.length());
      Map<String, String> bpConfigs = bpconfigTypeMap.get(configType);

      if (bpConfigs != null) {
        updatedValue = translateToCMVal(cmConfKey, bpConfigs.get(configKey), serviceName, null);

        // Only one KMS port is kept, depending on ranger-kms-site SSL: the HTTP port is blanked
        // when SSL is "true" and the HTTPS port when it is "false". Both branches expect
        // ranger-kms-site to be present.
        if (StringUtils.equals(cmConfKey, "ranger_kms_http_port")) {
          if (StringUtils.equalsIgnoreCase(bpconfigTypeMap.get("ranger-kms-site").get("ranger.service.https.attrib.ssl.enabled"), "true")) {
            updatedValue = "";
          }
        } else if (StringUtils.equals(cmConfKey, "ranger_kms_https_port")) {
          if (StringUtils.equalsIgnoreCase(bpconfigTypeMap.get("ranger-kms-site").get("ranger.service.https.attrib.ssl.enabled"), "false")) {
            updatedValue = "";
          }
        } else if (StringUtils.equals(cmConfKey, "hadoop_kms_authentication_signer_secret_provider")) {
          if (ServiceFactory.getService(serviceName).isKMSHAEnabled(bpconfigTypeMap)) {
            updatedValue = "zookeeper";
          }
        } else if (StringUtils.equals(cmConfKey, "hadoop_kms_authentication_signer_secret_provider_zookeeper_auth_type")) {
          if (ServiceFactory.getService(serviceName).isKerberosEnabledKMS(bpconfigTypeMap)) {
            updatedValue = "sasl";
          }

        }
      }
    } else {
      updatedValue = confVal;
    }
    return updatedValue;
  }

  /**
   * Builds service-level pairs from the "<service>-<service>" mapping. It works like the component
   * method but does not translate keys. It also writes to a valve only when that valve exists for
   * the config type, and it adds properties without requiring cluster-env.
   */
  private Map<String, String> getServiceLevelSpecificConfigs(String serviceName, List<String> serviceConfigTypes, Map<String, Map<String, String>> bpconfigTypeMap) {
    Map<String, String> cmTemplconfigs = new HashMap<String, String>();
    Cache cacheObj = Cache.getInstance();
    String configsKey = serviceName + "-" + serviceName;
    Multimap<String, String> serviceMappingMap = cacheObj.getConfigMappingMap().get(configsKey);
    List<String> ignoreConfigs = cacheObj.getServiceConfIgnoreMap().get(serviceName);

    Map<String, String> addConfMap = cacheObj.getAddConfigMapping().get(serviceName + "-" + serviceName);
    List<String> svcCMComponents = getCMComponentsOfSvc(serviceName);

    String bpConfKey = null;
    String bpConfVal = null;
    String cmConfKey = null;
    String cmConfVal = null;

    if (serviceMappingMap != null) {
      if (serviceConfigTypes != null) {
        for (String configTypeTmp : serviceConfigTypes) {
          Map<String, String> bpconfigs = (Map<String, String>) bpconfigTypeMap.get(configTypeTmp);
          if (bpconfigs != null) {
            Set set = bpconfigs.entrySet();
            Iterator iterator = set.iterator();

            Map<String, String> safetyValMap = (Map<String, String>) cacheObj.getSafetyValMapping().get(configsKey);

            while (iterator.hasNext()) {
              boolean ignored = false;
              Map.Entry<String, String> entry = (Map.Entry) iterator.next();
              bpConfKey = (String) entry.getKey();
              bpConfVal = (String) entry.getValue();
              // Blueprint keys are looked up exactly as they appear, without the per-service key
              // translation used at component level.
              Collection<String> cmConfKeys = serviceMappingMap.get(bpConfKey);

              if (cmConfKeys != null && cmConfKeys.size() > 0) {
                for (String cmConfKeyTmp : cmConfKeys) {
                  cmConfVal = translateToCMVal(cmConfKeyTmp, bpConfVal, serviceName, ignoreConfigs);

                  // cmConfKey is null here too, so the default lookup uses the blueprint key. A
                  // default value is not stored but is still recorded as MAPPED.
                  if (isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)) {
                    cmConfVal = "";
                  }

                  if (!StringUtils.isBlank(cmConfVal)) {
                    cmTemplconfigs.put(cmConfKeyTmp, cmConfVal);
                  }

                  updateConfigSummary(serviceName + "-" + serviceName, bpConfKey + " ( " + cmConfKeyTmp + " ) ", bpConfVal, cmConfVal, "MAPPED");
                }
              } else { // check for Safety valve for service
                if (safetyValMap != null) {
                  cmConfVal = translateToCMVal(bpConfKey, bpConfVal, serviceName, ignoreConfigs);

                  if (isDefaultValue(bpConfKey, cmConfKey, cmConfVal, serviceName)) {
                    updateConfigSummary(serviceName + "-" + serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED-DEFAULT");
                    continue;
                  }

                  boolean existInOtrRole = isConfigExistInOthercomponents(serviceName, svcCMComponents, bpConfKey);
                  if (StringUtils.isBlank(cmConfVal) && !existInOtrRole) {
                    updateConfigSummary(serviceName + "-" + serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED");
                    continue;
                  }
                  // This is null when the service-level map has no valve for the config type. In
                  // that case the key can only be recorded as not placed.
                  String safetyValKey = (String) safetyValMap.get(getConfigTypeExt(configTypeTmp));

                  if (!configTypeTmp.contains("-env")) {
                    if (safetyValKey != null) {

                      if (existInOtrRole) {
                        continue;
                      }

                      // Passing serviceName as the component selects addInSafetyValve's
                      // service-level branch. That branch refuses keys that a component other than
                      // NAMENODE maps, or that any mapped target-side component maps.
                      boolean added = addInSafetyValve(safetyValMap, null, cmTemplconfigs, bpConfKey, cmConfVal, serviceName, serviceName, configTypeTmp);
                      if (added) {
                        updateConfigSummary(serviceName + "-" + serviceName, bpConfKey, bpConfVal, cmConfVal, "SAFETY-VALVE-(" + safetyValKey + ")");
                      } else {
                        ignored = true;
                      }
                    } else if (!existInOtrRole) {
                      if (!isSVExistsInOtherroles(serviceName, svcCMComponents, getConfigTypeExt(configTypeTmp))) {
                        updateConfigSummary(serviceName + "-" + serviceName, bpConfKey, bpConfVal, cmConfVal, "NO-SAFETY-VALVE-IGNORED( " + configTypeTmp + " )");
                      }
                    }
                  }

                  if (ignored) {
                    updateConfigSummary(serviceName + "-" + serviceName, bpConfKey, bpConfVal, cmConfVal, "IGNORED");
                  }
                }
              }
            }
          }
        }
      }
    }

    // Added service-level properties follow the same source rules as the component ones. Any key
    // whose value ends up blank is logged as a missing input, including keys whose helper wrote
    // the value directly.
    if (addConfMap != null) {
      Set<String> addSet = addConfMap.keySet();
      for (String addConfKey : addSet) {
        String updatedValue = null;

        if (StringUtils.contains(addConfKey, "role_env_safety_valve")) {
          String svKey = getSVKeyVal(addConfMap.get(addConfKey), "KEY");
          String valKey = getSVKeyVal(addConfMap.get(addConfKey), "VALUE");
          if (StringUtils.isNotEmpty(svKey) && StringUtils.isNotEmpty(valKey)) {
            List<String> valVal = Arrays.asList(StringUtils.split(valKey, "="));
            if (valVal != null && valVal.size() == 2) {
              updatedValue = getCMTranslatedValue(valVal.get(0), valVal.get(1), serviceName, bpconfigTypeMap);
              if (StringUtils.isNotBlank(updatedValue)) {
                updatedValue = svKey + "=" + valVal.get(0) + "=" + updatedValue;
              }
            }
          }
        } else if (StringUtils.contains(addConfKey, "ranger_security_safety_valve")) {
          updateRangerServicePolicyname(cmTemplconfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
        } else if (StringUtils.contains(addConfKey, "atlas_service") && StringUtils.contains(serviceName, "SPARK_ON_YARN")) {
          addCustomConfigs(cmTemplconfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
        } else if (StringUtils.equalsIgnoreCase(addConfKey, "application_properties_safety_valve") || StringUtils.equalsIgnoreCase(addConfKey, "conf/atlas-application.properties_role_safety_valve")) {
          addCustomConfigs(cmTemplconfigs, bpconfigTypeMap, addConfKey, addConfMap, serviceName);
        } else {
          updatedValue = getCMTranslatedValue(addConfKey, addConfMap.get(addConfKey), serviceName, bpconfigTypeMap);
        }

        if (StringUtils.isNotBlank(updatedValue)) {
          cmTemplconfigs.put(addConfKey, updatedValue);
        } else {
          LOGGER.warn("Inputs not defined - hence ignoring.. " + addConfMap.get(addConfKey));
        }
      }

    }
    return cmTemplconfigs;
  }

  /**
   * Splits at the first "=". For example, "A=B=c" gives "A" for KEY and "B=c" for any other type.
   */
  private String getSVKeyVal(String input, String type) {
    String output;
    if (StringUtils.contains(type, "KEY")) {
      output = StringUtils.substring(input, 0, StringUtils.indexOf(input, "="));
    } else {
      output = StringUtils.substring(input, StringUtils.indexOf(input, "=") + 1);
    }
    return output;
  }

  /**
   * Adds "ranger.plugin.<name>.service.name=<cluster>_<key>" to the valve only when the entry is
   * not there yet. For example, cluster "c1" and HDFS give "ranger.plugin.hdfs.service.name" with
   * "c1_hadoop". RANGER_KMS uses "kms" and HIVE_ON_TEZ uses "hive" for both the name and the key.
   */
  private void updateRangerServicePolicyname(Map<String, String> cmTemplconfigs, Map<String, Map<String, String>> bpconfigTypeMap, String addConfKey, Map<String, String> addConfMap,
      String serviceName) {
    String clusterName = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
    String safetyValEntry = cmTemplconfigs.get(addConfKey);
    String serviceKey = serviceName.toLowerCase();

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
      configName = ("ranger.plugin." + serviceName.toLowerCase() + ".service.name");
    }

    // An entry that already mentions the property name is left as it is, so values placed earlier
    // in the valve take precedence.
    if (safetyValEntry == null || !StringUtils.contains(safetyValEntry, configName)) {
      String configVal = clusterName + "_" + serviceKey;
      String updateVal = ServiceFactory.getService("").getUpdatedSafetyEntries(addConfKey, safetyValEntry, configName, configVal);
      cmTemplconfigs.put(addConfKey, updateVal);
    }
  }

  /**
   * Acts only when KMS HA is enabled. Each property name in the comma list gets a derived value:
   * ZooKeeper delegation-token settings, a connection string from core-site's ha.zookeeper.quorum,
   * and a Kerberos auth type and keytab that depend on kms-site's authentication type.
   */
  private void updateRangerKMSHAConfigs(Map<String, String> cmTemplconfigs, Map<String, Map<String, String>> bpconfigTypeMap, String addConfKey, Map<String, String> addConfMap, String serviceName) {
    boolean isKMSHAenabled = ServiceFactory.getService(serviceName).isKMSHAEnabled(bpconfigTypeMap);
    if (isKMSHAenabled) {
      String authType = bpconfigTypeMap.get("kms-site").get("hadoop.kms.authentication.type");
      String configs = addConfMap.get(addConfKey);
      List<String> confLst = Arrays.asList(StringUtils.split(configs, ","));

      String val = null;
      for (String entry : confLst) {
        if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.enable")) {
          val = "true";
        } else if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.znodeWorkingPath")) {
          val = "kms-zkdtsm";
        } else if (StringUtils.equals(entry, "hadoop.kms.authentication.zk-dt-secret-manager.zkConnectionString")) {
          // The quorum is translated as a RANGER_KMS value, so host-group placeholders in it
          // become real hostnames.
          val = bpconfigTypeMap.get("core-site").get("ha.zookeeper.quorum");
          val = translateToCMVal(entry, val, "RANGER_KMS", null);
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

        // Empty values are not merged, for example the keytab entry when authentication is not
        // Kerberos.
        if (StringUtils.isNotEmpty(val)) {
          val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, cmTemplconfigs.get(addConfKey), entry, val);
          cmTemplconfigs.put(addConfKey, val);
        }
      }
    }
  }

  /**
   * A "{{repo_name}}" value becomes "<cluster>_<plugin>", where the plugin is taken from the key.
   * For example, "ranger.plugin.hive.service.name" with cluster "c1" gives "c1_hive", and hdfs
   * gives "c1_hadoop". The result is then dropped unless ranger-env enables that plugin.
   */
  private String getServiceReponame(String key, String val, String serviceName) {
    if (StringUtils.contains(val, "{{repo_name}}")) {
      String clusterName = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
      Pattern pattern = Pattern.compile("ranger.plugin.(.*?).service.name");
      Matcher matcher = pattern.matcher(key);
      if (matcher.find()) {
        val = matcher.group(1);
        if (StringUtils.equals(val, "hdfs")) {
          val = clusterName + "_hadoop";
        } else {
          val = clusterName + "_" + val;
        }
      }
    }

    Map<String, String> configTypeMap = Cache.getInstance().getBpconfigsTypeMap().get("ranger-env");

    String flag = null;
    if (configTypeMap != null) {
      // The service name is uppercased before the switch. Services without a case, or a missing
      // ranger-env, leave flag null, and the value is then cleared. RANGER_KMS always counts as
      // enabled when ranger-env exists.
      switch (serviceName.toUpperCase()) {
        case ("HDFS"):
          flag = configTypeMap.get("ranger-hdfs-plugin-enabled");
          break;
        case ("YARN"):
          flag = configTypeMap.get("ranger-yarn-plugin-enabled");
          break;
        case ("HBASE"):
          flag = configTypeMap.get("ranger-hbase-plugin-enabled");
          break;
        case ("KNOX"):
          flag = configTypeMap.get("ranger-knox-plugin-enabled");
          break;
        case ("KAFKA"):
          flag = configTypeMap.get("ranger-kafka-plugin-enabled");
          break;
        case ("ATLAS"):
          flag = configTypeMap.get("ranger-atlas-plugin-enabled");
          break;
        case ("HIVE"):
        case ("HIVE_ON_TEZ"):
          flag = configTypeMap.get("ranger-hive-plugin-enabled");
          break;
        case ("RANGER_KMS"):
          flag = "Yes";
          break;

      }
    }
    
    // Only the exact flag "Yes" keeps the value. Any other flag sets the repo name to null, and
    // the caller then drops it.
    if (!(StringUtils.equals(flag, "Yes"))) {
      val = null;
      LOGGER.info("Ranger Plugin is not enabled for: " + serviceName + " , not setting the repo name");
    }

    return val;
  }

  /**
   * Handles a comma-separated list of property names for one added key. Each recognised name adds
   * a derived entry through the service's getUpdatedSafetyEntries or sets the key directly.
   * Unrecognised names add nothing.
   */
  private void addCustomConfigs(Map<String, String> cmTemplconfigs, Map<String, Map<String, String>> bpconfigTypeMap, String addConfKey, Map<String, String> addConfMap, String serviceName) {
    String configs = addConfMap.get(addConfKey);
    List<String> confLst = Arrays.asList(StringUtils.split(configs, ","));

    String val = null;
    for (String entry : confLst) {
      // The Atlas namespace comes from application-properties' atlas.cluster.name. The
      // "{{cluster_name}}" placeholder is replaced with the cluster name from user properties.
      if (StringUtils.equals(entry, "atlas.metadata.namespace") && bpconfigTypeMap.get("application-properties") != null) {
        String key = entry;
        val = bpconfigTypeMap.get("application-properties").get("atlas.cluster.name");
        if (StringUtils.equals(val, "{{cluster_name}}")) {
          val = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
        }

        val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, cmTemplconfigs.get(addConfKey), key, val);
        cmTemplconfigs.put(addConfKey, val);

      } else if (StringUtils.equals(entry, "atlas.migration.mode.hdp.to.cdp") && bpconfigTypeMap.get("application-properties") != null) {
        String key;
        key = entry;
        val = "true";
        val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, cmTemplconfigs.get(addConfKey), key, val);
        cmTemplconfigs.put(addConfKey, val);
      } else if ((StringUtils.equals(entry, "mapreduce.jobhistory.intermediate-done-dir") || StringUtils.equals(entry, "mapreduce.jobhistory.done-dir")) && bpconfigTypeMap.get("mapred-site") != null) {
        String key = entry;
        val = bpconfigTypeMap.get("mapred-site").get(key);
        val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, cmTemplconfigs.get(addConfKey), key, val);
        cmTemplconfigs.put(addConfKey, val);
      } else if (StringUtils.equals(entry, "broker.id.generation.enable")) {
    	  val = "true";
    	  val = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, cmTemplconfigs.get(addConfKey), entry, val);
          cmTemplconfigs.put(addConfKey, val);
      }else if (StringUtils.equals(addConfKey, "spark_lineage_enabled")) {
        val = getCMTranslatedValue(addConfKey, entry, serviceName, bpconfigTypeMap);
        if (StringUtils.equals(val, "true")) {
          cmTemplconfigs.put(addConfKey, val);
        } else {
          cmTemplconfigs.put(addConfKey, "false");
        }
      } else if (StringUtils.equals(addConfKey, "conf/ranger-tagsync-site.xml_role_safety_valve")) {
          String clusterName = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
          String updateVal = null;
          // The placeholder in the property name is replaced with the cluster name, and the value
          // is the HDFS Ranger repo name. That repo name may be null when the HDFS plugin is not
          // enabled.
          if (addConfKey != null && StringUtils.equals(entry, "ranger.tagsync.atlas.hdfs.instance.<ambari-cluster-name>.ranger.service")) {
              entry = StringUtils.replace(entry, "<ambari-cluster-name>", clusterName);  
              updateVal = ServiceFactory.getService("").getUpdatedSafetyEntries(addConfKey, cmTemplconfigs.get(addConfKey), entry, getHadoopRangerReponame(bpconfigTypeMap));
              cmTemplconfigs.put(addConfKey, updateVal);
          } 
      } else if (StringUtils.contains(addConfKey, "atlas_service") && StringUtils.contains(serviceName, "SPARK_ON_YARN")) {
          val = getCMTranslatedValue(addConfKey, entry, serviceName, bpconfigTypeMap);
          if (StringUtils.equals(val, "true")) {
            cmTemplconfigs.put(addConfKey, "atlas");
          }
      }  
    }
  }

  /**
   * Works only when hdfs-site has both dfs.nameservices and dfs.internal.nameservices and lists
   * more than one nameservice. For example, with "ns1,ns2" and internal "ns1", the valve gets both
   * lists and then, for ns2, the failover proxy provider, dfs.ha.namenodes.ns2 and the rpc,
   * servicerpc, http and https addresses of each NameNode id in that list.
   */
  private void addMultiplenameservices(Map<String, String> cmTemplconfigs, Map<String, Map<String, String>> bpconfigTypeMap, String addConfKey, Map<String, String> addConfMap, String serviceName) {
    final String BP_CONFIG_TYPE_HDFS_SITE = "hdfs-site";
    final String BP_CONFIG_KEY_DFS_NAMESERVICES = "dfs.nameservices";
    final String BP_CONFIG_KEY_DFS_INTERNAL_NAMESERVICES = "dfs.internal.nameservices";
    String nameServicesProp = getBpValueForConfig(bpconfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, BP_CONFIG_KEY_DFS_NAMESERVICES);
    String internalNameServicesProp = getBpValueForConfig(bpconfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, BP_CONFIG_KEY_DFS_INTERNAL_NAMESERVICES);
    if (StringUtils.isNotEmpty(nameServicesProp) && StringUtils.isNotEmpty(internalNameServicesProp)) {
      List<String> nameServices = Arrays.stream(nameServicesProp.split(",")).map(String::trim).collect(Collectors.toList());
      String configValue = null;
      if (nameServices.size() > 1) {
        String updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, cmTemplconfigs.get(addConfKey), BP_CONFIG_KEY_DFS_INTERNAL_NAMESERVICES, internalNameServicesProp);
        updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, updateVal, BP_CONFIG_KEY_DFS_NAMESERVICES, nameServicesProp);
        for (String nameService : nameServices) {
          // The internal nameservice gets no failover or address entries from this loop. It
          // appears only in the two list properties.
          if (StringUtils.equals(nameService, internalNameServicesProp)) continue;
          updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, updateVal, "dfs.client.failover.proxy.provider." + nameService, "org.apache.hadoop.hdfs.server.namenode.ha.ConfiguredFailoverProxyProvider");
          configValue = getBpValueForConfig(bpconfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.ha.namenodes." + nameService);
          // A nameservice without dfs.ha.namenodes gets only its failover proxy provider entry.
          if (StringUtils.isEmpty(configValue)) continue;
          updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, updateVal, "dfs.ha.namenodes." + nameService, configValue);
          List<String> nameNodeIds = Arrays.stream(configValue.split(",")).map(String::trim).collect(Collectors.toList());
          for (String nnx : nameNodeIds) {
            configValue = getBpValueForConfig(bpconfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.rpc-address." + nameService + "." + nnx);
            if (StringUtils.isNotEmpty(configValue)) {
              updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, updateVal, "dfs.namenode.rpc-address." + nameService + "." + nnx, configValue);
            }
            configValue = getBpValueForConfig(bpconfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.servicerpc-address." + nameService + "." + nnx);
            if (StringUtils.isNotEmpty(configValue)) {
              updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, updateVal, "dfs.namenode.servicerpc-address." + nameService + "." + nnx, configValue);
            }
            configValue = getBpValueForConfig(bpconfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.http-address." + nameService + "." + nnx);
            if (StringUtils.isNotEmpty(configValue)) {
              updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, updateVal, "dfs.namenode.http-address." + nameService + "." + nnx, configValue);
            }
            configValue = getBpValueForConfig(bpconfigTypeMap, BP_CONFIG_TYPE_HDFS_SITE, "dfs.namenode.https-address." + nameService + "." + nnx);
            if (StringUtils.isNotEmpty(configValue)) {
              updateVal = ServiceFactory.getService(serviceName).getUpdatedSafetyEntries(addConfKey, updateVal, "dfs.namenode.https-address." + nameService + "." + nnx, configValue);
            }
          }
        }
        // Written only in the multi-nameservice case, so a single-nameservice blueprint leaves the
        // key untouched.
        cmTemplconfigs.put(addConfKey, updateVal);
      }
    }

  }

  /**
   * Returns null when the config type or the key is missing, so callers can test with isEmpty.
   */
  private String getBpValueForConfig(Map<String, Map<String, String>> bpconfigTypeMap, String type, String config) {
    Map<String, String> hdfssiteMap = bpconfigTypeMap.get(type);
    if (hdfssiteMap != null) {
      return hdfssiteMap.get(config);
    }
    return null;
  }

  /**
   * The HDFS Ranger repo name, or null when ranger-hdfs-security is absent or the HDFS plugin is
   * not enabled in ranger-env.
   */
  private String getHadoopRangerReponame(Map<String, Map<String, String>> bpconfigTypeMap) {

    Map<String, String> rangerSecMap = (Map<String, String>) bpconfigTypeMap.get("ranger-hdfs-security");
    String reponame = null;
    if (rangerSecMap != null) {
      reponame = getServiceReponame("ranger.plugin.hdfs.service.name", rangerSecMap.get("ranger.plugin.hdfs.service.name"), "hdfs");
    }
    return reponame;
  }

  /**
   * Appends a SASL username option only when zookeeper-env's zk_user is not "zookeeper". For
   * example, zk_user "zk" gives "<configured opts> -Dzookeeper.sasl.client.username=zk".
   */
  private void updateOozieJavaopts(Map<String, String> cmTemplconfigs, Map<String, Map<String, String>> bpconfigTypeMap, String addConfKey, Map<String, String> addConfMap, String serviceName) {
    String zkPrinciple = getCMTranslatedValue(addConfKey, "BP::zookeeper-env::zk_user", serviceName, bpconfigTypeMap);
    if (!StringUtils.equals(zkPrinciple, "zookeeper")) {
      String value = addConfMap.get(addConfKey) + " -Dzookeeper.sasl.client.username=" + zkPrinciple;
      cmTemplconfigs.put(addConfKey, value);
    }
  }

  /**
   * Creates roles for a service listed in the add map. Each added component is placed on the first
   * host of a host group that contains its mapped blueprint component. For example, an added
   * component mapped to NAMENODE goes to the first host of the first group that has NAMENODE. At
   * most one role is kept per component type.
   */
  private List<Role> addRolesForNewSvc(List<HostGroup> hostGroups, List<Service> serviceList, String serviceName) {
    List<Role> roles = new ArrayList<Role>();
    Role role = null;
    HostRef hostRef = null;

    Cache cacheObj = Cache.getInstance();
    List<String> addSvcComLst = cacheObj.getServicesAddMap().get(serviceName);
    Map<String, String> addSvcCompMap = cacheObj.getServicesAddCompMap();

    List<String> addedRoles = new ArrayList<String>();
    // CORE_SETTINGS gets no roles when an hdfs service is already being built, and the caller
    // skips it.
    if ("CORE_SETTINGS".equals(serviceName)) {
      List<String> clusterServicesNames = new ArrayList<String>();
      for (Service svc : serviceList) {
        clusterServicesNames.add(svc.getName());
      }

      if (clusterServicesNames.contains("hdfs")) {
        return null;
      }
    }

    for (String svcComp : addSvcComLst) {
      String mappingComponent = StringUtils.trim(addSvcCompMap.get(svcComp));

      for (HostGroup hostGroup : hostGroups) {
        List<Component> componentList = hostGroup.getComponents();
        List<Host> hostList = hostGroup.getHosts();
        // Only the first host of each group is used. parseAndGetHostGroupsObj guarantees that each
        // group has at least one host.
        String hostname = hostList.get(0).getHostname();

        String roleName = null;
        for (Component com1 : componentList) {
          if (StringUtils.equals(com1.getName(), mappingComponent)) {
            role = new Role();
            roleName = serviceName.toLowerCase() + "-" + svcComp.toUpperCase() + "-" + DigestUtils.md5Hex(hostname);
            // A hex MD5 adds 32 characters. Names of 64 characters or more are cut to 64 only for
            // the two queue-manager types, using a fixed prefix for the webapp. Any other long
            // name is kept at full length.
            if (StringUtils.length(roleName) < 64) {
              role.setName(roleName);
            } else if (StringUtils.contains(roleName, "QUEUEMANAGER_WEBAPP")) {
              roleName = "queuc8af8526" + "-" + svcComp.toUpperCase() + "-" + DigestUtils.md5Hex(hostname);
              roleName = StringUtils.substring(roleName, 0, 64);
            } else if (StringUtils.contains(roleName, "QUEUEMANAGER_STORE")) {
              roleName = serviceName.toLowerCase() + "-" + svcComp.toUpperCase() + "-" + DigestUtils.md5Hex(hostname);
              roleName = StringUtils.substring(roleName, 0, 64);
            }

            role.setName(roleName);
            role.setType(svcComp.toUpperCase());
            hostRef = new HostRef();
            hostRef.setHostId(hostname);
            hostRef.setHostname(hostname);
            role.setHostRef(hostRef);
            RoleConfigGroupRef roleConfigGroupRef = new RoleConfigGroupRef();
            roleConfigGroupRef.setRoleConfigGroupName(serviceName.toLowerCase() + "-" + svcComp + "-BASE");
            role.setRoleConfigGroupRef(roleConfigGroupRef);

            // A role of the same type found in a later group is discarded, so each component type
            // yields one role.
            if (!addedRoles.contains(svcComp.toUpperCase())) {
              roles.add(role);
              addedRoles.add(svcComp.toUpperCase());
            }
            break;
          }
        }
      }
    }
    return roles;
  }

  /**
   * Creates one role per host for each blueprint component that belongs to the service, named
   * "<service>-<COMPONENT>-<md5 of hostname>". When role groups are disabled, the host group's own
   * configs become the role's config. Kafka brokers also get a broker.id item, and extra role
   * types are cloned from existing roles at the end.
   */
  private List<Role> generatedRolesFromBP(List<HostGroup> hostGroups, String serviceName) {
    List<Role> roles = new ArrayList<Role>();
    Role role = null;
    HostRef hostRef = null;

    Cache cacheObj = Cache.getInstance();
    for (HostGroup hostGroup : hostGroups) {
      List<Component> componentList = hostGroup.getComponents();
      List<Host> hostList = hostGroup.getHosts();

      // check for no host information
      if (hostList == null || hostList.size() == 0) {
        LOGGER.error("ERROR: Blueprint does not have host information.");
      }

      Map bpconfigGrpConfigsTypeMap = null;

      // extract configurations.
      if (hostGroup.getConfigurations() != null && hostGroup.getConfigurations().size() > 0) {
        bpconfigGrpConfigsTypeMap = getBPCustomConfigsAsMap(hostGroup.getConfigurations());
      } else {
        bpconfigGrpConfigsTypeMap = null;
      }

      String serviceNameTmp = null;

      for (Host host : hostList) {

        LOGGER.info("--------------- ");
        LOGGER.info(String.format("Processing roles for host: %s  ", host.getHostname()) + "  group of " + hostGroup.getName());

        for (Component component : componentList) {
          String componentName = component.getName();
          Config config = null;
          serviceNameTmp = cacheObj.getComponentServiceMap().get(componentName);

          // Components of other services are skipped. HIVE_CLIENT also produces HIVE_ON_TEZ roles,
          // whatever service the component table gives for it.
          if ((serviceNameTmp == null || !serviceName.equals(serviceNameTmp)) && !(StringUtils.equals(serviceName, "HIVE_ON_TEZ") && StringUtils.equals(componentName, "HIVE_CLIENT"))) {
            continue;
          }

          // The mapped name is used for the role type, the role name and the "-BASE" group
          // reference alike, so all three agree with generatedRolesConfigGroupsFromBP.
          if (cacheObj.getComponentsMapping().get(componentName) != null) {
            componentName = cacheObj.getComponentsMapping().get(componentName);
          }

          role = new Role();
          // For example, service HDFS and component NAMENODE give "hdfs-NAMENODE-" (14 characters)
          // plus 32 hex characters, which is 46 and well under 64.
          String roleName = serviceName.toLowerCase() + "-" + componentName.toUpperCase() + "-" + DigestUtils.md5Hex(host.getHostname());
          if (StringUtils.length(roleName) < 64) {
            role.setName(roleName);
          } else if (StringUtils.contains(roleName, "SPARK_YARN_HISTORY_SERVER")) {
            roleName = "spar40365358" + "-" + "SPARK_YARN_HISTORY_SERVER" + "-" + DigestUtils.md5Hex(host.getHostname());
            roleName = StringUtils.substring(roleName, 0, 64);
          }else if (StringUtils.contains(roleName, "NIFI_REGISTRY_SERVER")) {
            roleName = serviceName.toLowerCase() + "-" + componentName.toUpperCase() + "-" + DigestUtils.md5Hex(host.getHostname());
            roleName = StringUtils.substring(roleName, 0, 64);
          }

          role.setName(roleName);
          role.setType(componentName.toUpperCase());
          hostRef = new HostRef();
          hostRef.setHostId(host.getHostname());
          hostRef.setHostname(host.getHostname());
          role.setHostRef(hostRef);

          // Host group configurations are applied directly to the role when
          // role groups are disabled.
          if (bpconfigGrpConfigsTypeMap != null && bpconfigGrpConfigsTypeMap.size() > 0 && !cacheObj.getRoleGroups_enabled()) {
            Map<String, String> bpserviceconfigs = getComponentSpecificConfigs(componentName, new ArrayList<String>(bpconfigGrpConfigsTypeMap.keySet()), bpconfigGrpConfigsTypeMap, serviceName, true);
            List<Item> itemList = getAsItemList(bpserviceconfigs);
            config = new Config();
            config.setItems(itemList);
            role.setConfig(config);
          }

          // add kafka broker ids
          if (StringUtils.equalsIgnoreCase(componentName, "KAFKA_BROKER")) {
            config = addKafkaBrokerids(config, host);
          }
          role.setConfig(config);
          roles.add(role);

          RoleConfigGroupRef roleConfigGroupRef = new RoleConfigGroupRef();
          roleConfigGroupRef.setRoleConfigGroupName(serviceName.toLowerCase() + "-" + componentName + "-BASE");
          role.setRoleConfigGroupRef(roleConfigGroupRef);
        }
      }
    }

    // The extra roles are appended to the same list after every host has been processed, so they
    // can copy any of these roles.
    addNewRoles(roles, serviceName);
    return roles;
  }

  /**
   * The role-group variant of generatedRolesFromBP. When a host group's own configs produce any
   * component pairs, the role refers to a custom group named "<service>-<component>-<host group>".
   * Those pairs are stored in the cache's custom role group map under the component name, for
   * getCustomRolesConfigGroups to turn into real groups.
   */
  private List<Role> generatedRolesFromBP_roleGroups(List<HostGroup> hostGroups, String serviceName) {
    List<Role> roles = new ArrayList<Role>();
    List<Role> customRoles = new ArrayList<Role>();
    Role role = null;
    HostRef hostRef = null;
    
    // This map is shared through the Cache and filled across services. getCustomRolesConfigGroups
    // later reads every entry in it.
    Map<String, Map<String, Map<String, String>>> roleGrpConfigMap = Cache.getInstance().getCustomRoleGrpConfigMap();
    for (HostGroup hostGroup : hostGroups) {
      List<Component> componentList = hostGroup.getComponents();
      List<Host> hostList = hostGroup.getHosts();

      // check for no host information
      if (hostList == null || hostList.size() == 0) {
        LOGGER.error("ERROR: Blueprint does not have host information.");
      }

      Map bpconfigGrpConfigsTypeMap = null;

      // extract configurations.
      if (hostGroup.getConfigurations() != null && hostGroup.getConfigurations().size() > 0) {
        bpconfigGrpConfigsTypeMap = getBPCustomConfigsAsMap(hostGroup.getConfigurations());
      } else {
        bpconfigGrpConfigsTypeMap = null;
      }

      Cache cacheObj = Cache.getInstance();

      String serviceNameTmp = null;
      Map<String, Map<String, String>> roleGroupsEntries = null;
      for (Host host : hostList) {

        LOGGER.info("--------------- ");
        LOGGER.info(String.format("Processing roles for host: %s  ", host.getHostname()) + "  group of " + hostGroup.getName());

        for (Component component : componentList) {
          String componentName = component.getName();
          Config config = null;
          serviceNameTmp = cacheObj.getComponentServiceMap().get(componentName);

          if ((serviceNameTmp == null || !serviceName.equals(serviceNameTmp)) && !(StringUtils.equals(serviceName, "HIVE_ON_TEZ") && StringUtils.equals(componentName, "HIVE_CLIENT"))) {
            continue;
          }

          if (cacheObj.getComponentsMapping().get(componentName) != null) {
            componentName = cacheObj.getComponentsMapping().get(componentName);
          }

          role = new Role();
          String roleName = serviceName.toLowerCase() + "-" + componentName.toUpperCase() + "-" + DigestUtils.md5Hex(host.getHostname());

          if (StringUtils.length(roleName) < 64) {
            role.setName(roleName);
          } else if (StringUtils.contains(roleName, "SPARK_YARN_HISTORY_SERVER")) {
            roleName = "spar40365358" + "-" + "SPARK_YARN_HISTORY_SERVER" + "-" + DigestUtils.md5Hex(host.getHostname());
            roleName = StringUtils.substring(roleName, 0, 64);
          } else if (StringUtils.contains(roleName, "NIFI_REGISTRY_SERVER")) {
            roleName = serviceName.toLowerCase() + "-" + componentName.toUpperCase() + "-" + DigestUtils.md5Hex(host.getHostname());
            roleName = StringUtils.substring(roleName, 0, 64);
          }

          role.setName(roleName);
          role.setType(componentName.toUpperCase());
          hostRef = new HostRef();
          hostRef.setHostId(host.getHostname());
          hostRef.setHostname(host.getHostname());
          role.setHostRef(hostRef);

          // Roles refer to the base group by default. This changes only when the host group's
          // configs produce at least one pair.
          String roleConfigGroupname  = serviceName.toLowerCase() + "-" + componentName + "-BASE";
                 
          // Host group configurations get their own role config group.
          if (bpconfigGrpConfigsTypeMap != null && bpconfigGrpConfigsTypeMap.size() > 0) {
            Map<String, String> bpserviceconfigs = getComponentSpecificConfigs(componentName, new ArrayList<String>(bpconfigGrpConfigsTypeMap.keySet()), bpconfigGrpConfigsTypeMap, serviceName, true);
                     
            if(bpserviceconfigs != null && bpserviceconfigs.size() > 0){
            	
            	// For example, HDFS, DATANODE and host group "host_group_2" give
            	// "hdfs-DATANODE-host_group_2".
            	roleConfigGroupname = serviceName.toLowerCase() + "-" + componentName + "-" + hostGroup.getName();
            	
            	role.setCustomConfigGroup(true);
            	if(roleGrpConfigMap.containsKey(componentName)){
            		roleGroupsEntries = roleGrpConfigMap.get(componentName);
            	} else{
            		roleGroupsEntries = new HashMap<String, Map<String, String>>();
            	}

            	// Each host of the group puts the same group name again with pairs computed from
            	// the same group configs, so the entry is overwritten with equal content.
            	roleGroupsEntries.put(roleConfigGroupname, bpserviceconfigs);
            	roleGrpConfigMap.put(componentName, roleGroupsEntries);
            }
          }

          // add kafka broker ids
          if (StringUtils.equalsIgnoreCase(componentName, "KAFKA_BROKER")) {
            config = addKafkaBrokerids(config, host);
          }
                    
          role.setConfig(config);

          roles.add(role);

          RoleConfigGroupRef roleConfigGroupRef = new RoleConfigGroupRef();
          roleConfigGroupRef.setRoleConfigGroupName(roleConfigGroupname);
          role.setRoleConfigGroupRef(roleConfigGroupRef);
        }
      }
    }

    addNewRoles(roles, serviceName);
    return roles;
  }
  
  
  /**
   * Builds a BALANCER role from the first NAMENODE role that does not use a custom config group.
   * It replaces NAMENODE with BALANCER in both the role name and its group reference and reuses
   * the same host. It returns null when no such role exists.
   */
  private Role addBalancerRole(List<Role> roles){
    Role balancerRole = null;
    String replacedName = null;
    String balancerStr = "BALANCER"; 
    String namenodeStr = "NAMENODE"; 
    for (Role role : roles) {
      
      if(StringUtils.equals(role.getType(), namenodeStr) && !role.isCustomConfigGroup()){
        balancerRole = new Role();
        replacedName = StringUtils.replace(role.getName(), namenodeStr, balancerStr);
        balancerRole.setName(replacedName);
        balancerRole.setType(balancerStr);
        balancerRole.setHostRef(role.getHostRef());        
        replacedName = StringUtils.replace(role.getRoleConfigGroupRef().getRoleConfigGroupName(), namenodeStr, balancerStr);
        RoleConfigGroupRef rcg = new RoleConfigGroupRef();
        rcg.setRoleConfigGroupName(replacedName);
        balancerRole.setRoleConfigGroupRef(rcg);
        break;
      }
    }
    return balancerRole;
  }

  /**
   * Decides whether an unmapped key may go into the safety valve for its config type. At service
   * level, where service equals component, the key is refused when any component maps it. At
   * component level it is refused when this component has no valve for the type, or when the
   * service-level map already covers the type.
   */
  public boolean addInSafetyValve(Map<String, String> safetyValMap, HashMap<String, String> safetyValServiceMap, Map<String, String> cmTemplateConfigs, String confKey, String confVal,
      String componentName, String service, String configTypeTmp) {
    String configTypeExt = getConfigTypeExt(configTypeTmp);

    // The extension turns a config type into the valve map's key. For example, "hive-site" becomes
    // "hive-site.xml", and the map gives the name of the valve property.
    String safetyValKey = (String) safetyValMap.get(configTypeExt);

    boolean addflg = true;
    if (service.equals(componentName)) {
      Multimap<String, String> configMap = null;
      Cache cacheObj = Cache.getInstance();
      List<String> componets = getCMComponentsOfSvc(service);

      // check for repetition for other roles in service
      for (String compTmp : componets) {
        String configsKey = service + "-" + compTmp;
        configMap = cacheObj.getConfigMappingMap().get(configsKey);
        if (configMap != null && configMap.containsKey(confKey)) {
          // Only the first component found mapping the key decides. A NAMENODE mapping still
          // allows the service-level valve, while any other component blocks it.
          if (!compTmp.equals("NAMENODE")) {
            addflg = false;
          }
          break;
        }
      }

      componets = cacheObj.getCmServiceComponentMap().get(service);
      if (componets != null) {
        String serviceTemp = service;
        for (String compTmp : componets) {
          if (cacheObj.getComponentsMapping().get(compTmp) != null) {
            compTmp = cacheObj.getComponentsMapping().get(compTmp);
          }

          // Once a HIVE_LLAP component is seen, that component and every later one are looked up
          // under the HIVE_LLAP prefix instead of the service name.
          if (StringUtils.contains(compTmp, "HIVE_LLAP")) {
            serviceTemp = "HIVE_LLAP";
          }

          String configsKey = serviceTemp + "-" + compTmp;
          configMap = cacheObj.getConfigMappingMap().get(configsKey);
          if (configMap != null && configMap.containsKey(confKey)) {
            addflg = false;
            break;
          }
        }
      }

      if (addflg) {
        return addSafetyValveEntries((String) safetyValMap.get(configTypeExt), configTypeTmp, cmTemplateConfigs, confKey, confVal, service);
      } else {
        return false;
      }

    } else if (safetyValKey == null || safetyValKey.length() <= 0 || (safetyValServiceMap != null && safetyValServiceMap.containsKey(configTypeExt))) {
      return false;
    }

    return addSafetyValveEntries((String) safetyValMap.get(configTypeExt), configTypeTmp, cmTemplateConfigs, confKey, confVal, service);

  }

  /**
   * Merges key=val into the valve entry already stored under safetyValveKey, using the service's
   * getUpdatedSafetyEntries, and stores the result back. It returns false without changes when the
   * type, valve key or value is null.
   */
  public boolean addSafetyValveEntries(String safetyValveKey, String configTypeTmp, Map<String, String> cmTemplateConfigs, String key, String val, String service) {
    if (configTypeTmp != null && safetyValveKey != null && val != null) {

      LOGGER.debug(String.format("Adding to Safety valve: %s   -   to %s", safetyValveKey, key));

      String svEntry = cmTemplateConfigs.get(safetyValveKey);
      String updateVal = ServiceFactory.getService(service).getUpdatedSafetyEntries(safetyValveKey, svEntry, key, val);
      cmTemplateConfigs.put(safetyValveKey, updateVal);
      return true;
    }
    return false;
  }

  /**
   * Makes one item per dependency listed for the service. The value is the dependency name with
   * its "_service" suffix removed, for example "zookeeper_service" gives "zookeeper", with a few
   * names remapped. An item is kept only if that value is among the services being migrated.
   */
  private List<Item> getDependentServiceConfigs(String serviceName) {
    List<String> serviceLst = Cache.getInstance().getServiceDepMap().get(serviceName);

    List<Item> itemList = new ArrayList<Item>();
    List<String> svcList = Cache.getInstance().getSvcTobeMigrated();
    String val = null;
    if (serviceLst != null && serviceLst.size() > 0) {
      for (String depService : serviceLst) {

        Item item = new Item();
        item.setName(depService);
        // The value is cut at the last "_service". Names without the suffix get a value only
        // through the special cases below.
        if (StringUtils.contains(depService, "_service")) {
          val = StringUtils.substring(depService, 0, StringUtils.lastIndexOf(depService, "_service"));
          item.setValue(val);
        } else {
          val = depService;
        }

        if (StringUtils.equals(val, "mapreduce_yarn")) {
          item.setValue("yarn");
        } else if (StringUtils.equals(val, "hms_connector") || StringUtils.equals(depService, "hms_service")) {
          item.setValue("hive");
        } else if (StringUtils.equals(val, "queuemanager_service")) {
          item.setValue("queuemanager");  
        } else if (StringUtils.equals(val, "atlas_service")) {
          item.setValue("atlas");  
        } else if (StringUtils.equals(depService, "kms_service")) {
          item.setValue("ranger_kms");  
        }

        // hdfs_service points to powerscale instead of hdfs when powerscale is being migrated.
        if (StringUtils.equals(item.getName(), "hdfs_service")) {
          if (svcList.contains("powerscale")) {
            item.setValue("powerscale");
          }
        }

        // The uppercase check matches add-map service names, which are stored without lowercasing.
        if (svcList.contains(item.getValue()) || svcList.contains(item.getValue().toUpperCase())) {
          itemList.add(item);
        }
      }
    }
    return itemList;
  }

  /**
   * Gson delivers untyped StringMaps, so each group is rebuilt into typed objects. For a
   * component, the value of its "name" entry becomes the name.
   */
  public List<HostGroup> parseAndGetHostGroupsObj(Map<String, Object> bpmap) throws ToolException {
    List<HostGroup> host_groupsNew;
    host_groupsNew = new ArrayList<HostGroup>();
    // Gson leaves these lists untyped. Each element is really a StringMap, which the loops below
    // cast explicitly.
    List<HostGroup> host_groups = (List<HostGroup>) bpmap.get("host_groups");
    HostGroup hostGroup;
    ConfigTypeValues configTypeValues;

    if (host_groups == null) {
      throw new ToolException("Blueprint does not have host information");
    }
    for (Object hostGroupObj : host_groups) {
      StringMap hostGroupMap = (StringMap) hostGroupObj;
      hostGroup = new HostGroup();
      hostGroup.setName((String) hostGroupMap.get("name"));
      List<Component> componentLstNew = new ArrayList<Component>();
      List<Component> compLst = (List<Component>) hostGroupMap.get("components");

      for (Object componentObj : compLst) {
        StringMap componentMap = (StringMap) componentObj;
        Component component = new Component();

        // Only the "name" attribute is kept, and any other component attributes are dropped.
        Iterator it = componentMap.entrySet().iterator();

        while (it.hasNext()) {
          Map.Entry pairs = (Map.Entry) it.next();
          if (StringUtils.equals((String) pairs.getKey(), "name")) {
            component.setName((String) pairs.getValue());
          }
        }
        componentLstNew.add(component);
      }
      hostGroup.setComponents(componentLstNew);

      List<Host> hostGrpLstNew = new ArrayList<Host>();
      List<Host> hostLst = (List<Host>) hostGroupMap.get("hosts");

      if (hostLst != null && hostLst.size() > 0) {

        for (Object hostObj : hostLst) {
          StringMap hostMap = (StringMap) hostObj;
          Host host = new Host();

          Iterator it = hostMap.entrySet().iterator();

          // Only hostname, hostipaddress and rackid are kept. Other host attributes are ignored.
          while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            String key = (String) pairs.getKey();
            String value = (String) pairs.getValue();
            if (StringUtils.equals(key, "hostname")) {
              host.setHostname(value);
            } else if (StringUtils.equals(key, "hostipaddress")) {
              host.setHostip(value);
            } else if (StringUtils.equals(key, "rackid")) {
              host.setRackid(value);
            }
          }
          hostGrpLstNew.add(host);
        }
        hostGroup.setHosts(hostGrpLstNew);
      } else {
        // In a dry run a group without hosts gets one synthetic host named after the group, with a
        // random final address part. Otherwise a missing host list stops the run.
        if (Cache.dry_run) {
          Host host = new Host();
          host.setHostname("xxx-" + hostGroup.getName() + ".cluster.example");
          Random random = new Random();
          int nextId = random.nextInt();
          host.setHostip("172.26.64." + nextId);
          hostGrpLstNew.add(host);
          hostGroup.setHosts(hostGrpLstNew);
        } else {
          throw new ToolException("Blueprint does not have host information");
        }
      }
      List<Configuration> confGrpLstNew = new ArrayList<Configuration>();
      List<Configuration> confLst = (List<Configuration>) hostGroupMap.get("configurations");
      // Per-group configurations are optional, and their absence gives an empty list.
      if (confLst == null) {
        confLst = new ArrayList<Configuration>();
      }
      for (Object componentObj : confLst) {
        StringMap componentMap = (StringMap) componentObj;
        Configuration configuration = new Configuration();
        Iterator it = componentMap.entrySet().iterator();
        TrickConfig trickConfig = new TrickConfig();
        while (it.hasNext()) {//Assume only one key present in map
          Map.Entry configEntry = (Map.Entry) it.next();
          // If the map holds several config types, the later one replaces the earlier type and its
          // properties.
          trickConfig.setConfigType((String) configEntry.getKey());
          StringMap configProps = (StringMap) configEntry.getValue();
          Iterator propsIt = configProps.entrySet().iterator();
          configTypeValues = new ConfigTypeValues();
          Map<String, String> confMap = new HashMap<String, String>();
          while (propsIt.hasNext()) {
            Map.Entry propEntry = (Map.Entry) propsIt.next();
            LOGGER.trace("parseAndGetHostGroupsObj => pairs2 = " + propEntry);
            confMap.put((String) propEntry.getKey(), (String) propEntry.getValue());
          } //while end for property map
          configTypeValues.setFinalConfigProperties(confMap);
          trickConfig.setConfigTypeValues(configTypeValues);
        }
        configuration.setConfigType(trickConfig);
        confGrpLstNew.add(configuration);
      }
      hostGroup.setConfigurations(confGrpLstNew);
      host_groupsNew.add(hostGroup);
    }
    return host_groupsNew;
  }

  /**
   * Converts every blueprint host into a template host, using the hostname as both id and name. A
   * missing rack becomes "/default", and the IP address is set only when one is present.
   */
  private List<com.wellerix.migration.cmtemplate.Host> generateHostsFromBP(List<HostGroup> hostGroups) {

    List<com.wellerix.migration.cmtemplate.Host> cmhostsList = new ArrayList<com.wellerix.migration.cmtemplate.Host>();
    com.wellerix.migration.cmtemplate.Host hostObj = null;
    Cache.getInstance();
    for (HostGroup hostGroup : hostGroups) {
      List<Host> hostList = hostGroup.getHosts();
      for (Host host : hostList) {
        hostObj = new com.wellerix.migration.cmtemplate.Host();
        hostObj.setHostname(host.getHostname());
        hostObj.setHostId(host.getHostname());
        if (StringUtils.isNotBlank(host.getRackid())) {
          hostObj.setRackId(host.getRackid());
        } else {
          hostObj.setRackId("/default");
        }
        if (StringUtils.isNotBlank(host.getHostip())) {
          hostObj.setIpAddress(host.getHostip());
        }

        cmhostsList.add(hostObj);
      }
    }

    return cmhostsList;
  }

  /**
   * Turns pairs into items, all marked non-sensitive, and drops blank values with a warning. The
   * order of the items follows the map's iteration order.
   */
  private List<Item> getAsItemList(Map<String, String> cmTemConfigs) {
    List<Item> itemList = new ArrayList<Item>();
    Item item = null;
    Set set = cmTemConfigs.entrySet();
    Iterator iterator = set.iterator();

    Map.Entry<String, String> mentry;
    String value = null;

    while (iterator.hasNext()) {
      mentry = (Map.Entry) iterator.next();
      value = (String) mentry.getValue();
      String valueTmp = value;
      if (StringUtils.isNotBlank(valueTmp)) {
        item = new Item();
        item.setName((String) mentry.getKey());
        item.setValue(valueTmp);
        item.setSensitive(false);
        itemList.add(item);
      } else {
        LOGGER.warn("Ignoring " + (String) mentry.getKey());
      }
    }
    return itemList;
  }

  /**
   * Returns a single broker.id item from the kafka id table for the host, or null when the host
   * has no id.
   */
  private List<Item> getBrokerIdItems(String hostname) {
    List<Item> itemList = null;
    Item item = new Item();
    item.setName("broker.id");
    String id = Cache.kafkaIds.getProperty(hostname);
    if (StringUtils.isNotEmpty(id)) {
      itemList = new ArrayList<Item>();
      item.setValue(Cache.kafkaIds.getProperty(hostname));
      item.setSensitive(false);
      itemList.add(item);
    }
    return itemList;
  }

  /**
   * Key renaming is delegated to the service's converter, and the result is used to look up the
   * component mapping table.
   */
  private String translateToCMKey(String key, String serviceName) {
    key = ServiceFactory.getService(serviceName).convertToCMKey(key);
    return key;
  }

  /**
   * Translates a blueprint value in steps. Host-group placeholders are replaced with hostnames
   * first. Ranger plugin repo names are then resolved, and the service's value converter is
   * applied. An uppercase "TRUE" or "FALSE" from the converter is finally lowercased.
   */
  private String translateToCMVal(String key, String val, String serviceName, List<String> ignoreConfigs) {
    String updatedVal = null;
    boolean warnflag = false;
    String groupName = null;

    if (StringUtils.length(StringUtils.trim(val)) > 0) {
      Pattern pattern = Pattern.compile("::(.*?)%");
      Pattern pattern1 = Pattern.compile("%(.*?)%");

      Cache cacheObj = Cache.getInstance();

      Matcher matcher = pattern.matcher(val);
      // Each "::group%" match names a host group. The first "%...%" span is replaced with that
      // group's first host, for example "%HOSTGROUP::g1%:8020" becomes "h1:8020". For proxy-user
      // keys the span is replaced with every host followed by a comma, such as "h1,h2,".
      while (matcher.find()) {
        groupName = matcher.group(1);

        if (cacheObj.getGrpHostMapping().get(groupName) != null) {
          if (cacheObj.getGrpHostMapping().get(groupName).size() > 1) {
            warnflag = true;
          }
        }

        if (cacheObj.getGrpHostMapping().get(groupName) != null) {
          if (!StringUtils.contains(key, ".proxyuser.") && !StringUtils.contains(key, "_proxy_user")) {
            String hostname = cacheObj.getGrpHostMapping().get(groupName).get(0);
            Matcher matcher1 = pattern1.matcher(val);
            val = matcher1.replaceFirst(hostname);
          } else {
            StringBuilder csvBuilder = new StringBuilder();
            for (String entry : cacheObj.getGrpHostMapping().get(groupName)) {
              csvBuilder.append(entry);
              csvBuilder.append(",");
            }

            Matcher matcher1 = pattern1.matcher(val);
            val = matcher1.replaceFirst(csvBuilder.toString());
          }
        }
      }
    }

    // Ranger plugin service-name keys go through getServiceReponame, which can set the value to
    // null when the plugin is not enabled.
    if (key.matches("ranger.plugin.(.*).service.name")) {
      val = getServiceReponame(key, val, serviceName);
    }

    updatedVal = ServiceFactory.getService(serviceName).convertToCMValue(key, val, ignoreConfigs);

    if (StringUtils.equals(updatedVal, "TRUE") || StringUtils.equals(updatedVal, "FALSE")) {
      updatedVal = StringUtils.lowerCase(updatedVal);
    }

    return updatedVal;
  }

  /**
   * Defaults are kept per service as "|"-separated lists. For example, a default of "0|false"
   * matches the value "false". A blank cmConfKey falls back to the blueprint key.
   */
  private boolean isDefaultValue(String bpConfKey, String cmConfKey, String val, String serviceName) {
    HashMap<String, String> map = Cache.getInstance().getDefaultConfigMap().get(serviceName);
    if (StringUtils.isBlank(cmConfKey)) {
      cmConfKey = bpConfKey;
    }

    if (map != null && map.containsKey(cmConfKey)) {
      String defaultVal = map.get(cmConfKey);
      List defValArr = Arrays.asList(defaultVal.split("\\|"));
      if (defValArr != null && defValArr.contains(val)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Maps a config type to its valve map key. "hdfs-site" becomes "hdfs-site.xml", any kafka-broker
   * type becomes "kafka-broker", and names containing "properties" or ".cfg", as well as
   * spark2-defaults and livy2-conf types, stay unchanged.
   */
  private String getConfigTypeExt(String configTypeTmp) {
    if (StringUtils.contains(configTypeTmp, "spark2-defaults") || StringUtils.contains(configTypeTmp, "livy2-conf")) {
      return configTypeTmp;
    }

    if (StringUtils.contains(configTypeTmp, "kafka-broker")) {
      configTypeTmp = "kafka-broker";
    } else if (StringUtils.contains(configTypeTmp, "properties") || StringUtils.contains(configTypeTmp, ".cfg")) {
      return configTypeTmp;
    } else {
      configTypeTmp = configTypeTmp + ".xml";
    }

    return configTypeTmp;
  }

  /**
   * Each list element maps a config type to an object whose "properties" entry holds the pairs.
   * The result maps each type to a new map of those pairs, and a type listed twice keeps its later
   * properties.
   */
  private Map<String, Map<String, String>> getBPConfigsAsMap(List configsList) {
    Map<String, Map<String, String>> configsTypeMap = new HashMap<String, Map<String, String>>();
    Map<String, String> configsMap = null;
    for (Object obj : configsList) {
      StringMap stringMap = (StringMap) obj;

      Iterator it = stringMap.entrySet().iterator();

      while (it.hasNext()) {
        Map.Entry pairs = (Map.Entry) it.next();

        String config_type_key = (String) pairs.getKey();
        StringMap config_type_value = (StringMap) pairs.getValue();
        LOGGER.trace("### config_type_key and val = " + config_type_key + " : " + config_type_value);

        Iterator innerIt = stringMap.entrySet().iterator();
        while (innerIt.hasNext()) {
          Map.Entry innerEntry = (Map.Entry) innerIt.next();
          StringMap propsMap = (StringMap) config_type_value.get("properties");
          Iterator propIt = propsMap.entrySet().iterator();
          configsMap = new HashMap<String, String>();
          while (propIt.hasNext()) {
            Map.Entry propEntry = (Map.Entry) propIt.next();
            configsMap.put((String) propEntry.getKey(), (String) propEntry.getValue());
          }
        }

        configsTypeMap.put(config_type_key, configsMap);
      }
    }
    return configsTypeMap;
  }
  
  
  /**
   * Adds a line "key  :  value" under the given outcome type for a summary key. The value is
   * annotated as "bp ( cm )" when the translation differs and as "bp (  ) " when it is null.
   * Values for content and stack keys are blanked, and values over 100 characters are cut to 100
   * plus "....". The same line is never added twice under one type.
   */
  private void updateConfigSummary(String serviceName, String confKey, String confVal, String cmConfVal, String type) {
    Cache cacheObj = Cache.getInstance();
    Map<String, HashMap<String, List<String>>> confSummaryTmp = cacheObj.getConfSummary();

    HashMap<String, List<String>> configType = null;
    HashMap<String, List<String>> confMap = cacheObj.getConfSummary().get(serviceName);
    List lst = null;
    if (cmConfVal == null) {
      confVal = confVal + " (  ) ";
    } else if (!StringUtils.equals(confVal, cmConfVal)) {
      confVal = confVal + " ( " + cmConfVal + " )";
    }

    if (StringUtils.contains(confKey, "content") || StringUtils.contains(confKey, "stack_packages") || StringUtils.contains(confKey, "stack_features") || StringUtils.contains(confKey, "stack_tools")) {
      confVal = "";
    } else if (StringUtils.isNotBlank(confVal) && StringUtils.length(confVal) > 100) {
      confVal = StringUtils.substring(confVal, 0, 100) + "....";
    }

    if (confMap == null) {
      lst = new ArrayList<String>();
      lst.add(confKey + "  :  " + confVal);
      confMap = new HashMap<String, List<String>>();
    }

    lst = confMap.get(type);
    if (lst == null) {
      lst = new ArrayList<String>();
    }
    if (!lst.contains(confKey + "  :  " + confVal)) {
      lst.add(confKey + "  :  " + confVal);
    }

    confMap.put(type, lst);
    confSummaryTmp.put(serviceName, confMap);
  }

  /**
   * Writes the summary sorted by service name, with one tab for the service, two for the outcome
   * type and three for each entry.
   */
  private void logConfigSummary() {
    Map<String, HashMap<String, List<String>>> confSummaryTmp = Cache.getInstance().getConfSummary();

    Map<String, HashMap<String, List<String>>> sortedMap = new TreeMap<String, HashMap<String, List<String>>>(confSummaryTmp);

    Set<String> serviceset = sortedMap.keySet();

    for (String service : serviceset) {
      LOGGERCONF.info("\t" + service);
      HashMap<String, List<String>> configs = sortedMap.get(service);

      Set<String> confSet = configs.keySet();

      for (String st1 : confSet) {
        LOGGERCONF.info("\t\t" + st1);
        List<String> lst = configs.get(st1);
        for (String confKey : lst) {
          LOGGERCONF.info("\t\t\t" + confKey);
        }
      }
    }
  }

  /**
   * Maps each host-group configuration's type to its properties. A type listed twice keeps the
   * later configuration.
   */
  private Map<String, Map<String, String>> getBPCustomConfigsAsMap(List<Configuration> configsList) {
    Map<String, Map<String, String>> configsTypeMap = new HashMap<String, Map<String, String>>();
    Map<String, String> configsMap = null;
    for (Configuration configuration : configsList) {
      Map<String, String> configsMapTmp = configuration.getConfigType().getConfigTypeValues().getFinalConfigProperties();      
      configsTypeMap.put(configuration.getConfigType().getConfigType(), configuration.getConfigType().getConfigTypeValues().getFinalConfigProperties());
     
     
    }
    return configsTypeMap;
  }

  /**
   * True when the key appears in the mapping table of any listed component or of the service
   * level. Such a key is kept out of safety valves.
   */
  public boolean isConfigExistInOthercomponents(String service, List<String> components, String confKey) {
    boolean found = false;

    Multimap<String, String> configMappingMap = null;
    if (components != null) {
      for (String component : components) {
        configMappingMap = Cache.getInstance().getConfigMappingMap().get(service + "-" + component);
        if (configMappingMap != null && configMappingMap.containsKey(confKey)) {
          found = true;
          break;
        }
      }
    }

    configMappingMap = Cache.getInstance().getConfigMappingMap().get(service + "-" + service);
    if (configMappingMap != null && configMappingMap.containsKey(confKey)) {
      found = true;
    }

    if (found) {
      LOGGER.info("Not adding to safety valve" + confKey);
    }

    return found;

  }

  /**
   * Fills the Cache's group-to-hostnames map that translateToCMVal uses for placeholders,
   * overwriting any group already there. For example, two groups with 3 and 2 hosts report 5 hosts
   * in total.
   */
  public void updateGrpHostMappingCache(List<HostGroup> host_groups) {
    Cache cache = Cache.getInstance();
    int count = 0;
    for (HostGroup hostGroup : host_groups) {
      String grpName = hostGroup.getName();
      List<Host> hosts = hostGroup.getHosts();
      List<String> hostsNewLst = new ArrayList<String>();
      for (Host host : hosts) {
        hostsNewLst.add(host.getHostname());
        count++;
      }
      cache.getGrpHostMapping().put(grpName, hostsNewLst);
    }
    Utils.logToConsole("Total number of hosts in blueprint: " + count);
  }

  /**
   * Returns the service's blueprint components renamed through componentsMapping. The list is
   * empty, not null, when the service has no entry.
   */
  public List<String> getCMComponentsOfSvc(String serviceName) {
    Cache cacheObj = Cache.getInstance();
    List<String> componets = cacheObj.getServiceComponentMap().get(serviceName);
    List<String> newLst = new ArrayList<String>();
    if (componets != null) {
      for (String compTmp : componets) {
        if (cacheObj.getComponentsMapping().get(compTmp) != null) {
          compTmp = cacheObj.getComponentsMapping().get(compTmp);
        }
        newLst.add(compTmp);
      }
    }
    return newLst;
  }

  /**
   * For each extra role type configured for the service, the first existing role whose type equals
   * the mapped type is cloned. The type is replaced in its name and group reference, and the host
   * stays the same. For example, new type NEWROLE mapped to NAMENODE turns "hdfs-NAMENODE-<hash>"
   * into "hdfs-NEWROLE-<hash>".
   */
  private void addNewRoles(List<Role> existingRoles, String serviceName) {
    List<Role> newRolesLst = new ArrayList<Role>();
    String existingMappedRoleName;
    String newRoleName;

    Cache cacheObj = Cache.getInstance();
    List<String> newRoles = cacheObj.getServiceNewRoleMap().get(serviceName);
    Role newRoleObj = null;
    String replacedName = null;

    if (newRoles != null && newRoles.size() > 0) {
      Map<String, String> addCompCompMap = cacheObj.getServicesAddCompMap();
      for (String newRole : newRoles) {
        existingMappedRoleName = StringUtils.trim(addCompCompMap.get(newRole));
        newRoleName = StringUtils.trim(newRole);

        for (Role existingRole : existingRoles) {
          if (StringUtils.equals(existingRole.getType(), existingMappedRoleName)) {
            replacedName = StringUtils.replace(existingRole.getName(), existingMappedRoleName, newRoleName);
            newRoleObj = new Role();
            newRoleObj.setName(replacedName);
            newRoleObj.setType(newRoleName);
            newRoleObj.setHostRef(existingRole.getHostRef());

            replacedName = StringUtils.replace(existingRole.getRoleConfigGroupRef().getRoleConfigGroupName(), existingMappedRoleName, newRoleName);
            RoleConfigGroupRef rcg = new RoleConfigGroupRef();
            rcg.setRoleConfigGroupName(replacedName);
            newRoleObj.setRoleConfigGroupRef(rcg);

            newRolesLst.add(newRoleObj);
            break;
          }
        }
      }
      // The new roles are appended only after the scan, so a clone is never itself copied during
      // the same call.
      existingRoles.addAll(newRolesLst);
    }
  }

  /**
   * Lists each unsupported service once, in the order its first component appears across the host
   * groups.
   */
  public List<String> getUnSupportedServices(AmbariBlueprint ambariBlueprint) {

    List<HostGroup> hostGroups = ambariBlueprint.getHostGroups();
    List<String> servicesLst = new ArrayList<String>();
    Map<String, String> srcMap = Cache.getInstance().getComponentNoServiceMap();
    for (HostGroup hostGroup : hostGroups) {

      List<Component> componentList = hostGroup.getComponents();

      for (Component component : componentList) {
        String componentName = component.getName();

        if (srcMap.containsKey(componentName) && !servicesLst.contains(srcMap.get(componentName))) {
          servicesLst.add(srcMap.get(componentName)); // set unsupported service name.
        }

      }

    }
    return servicesLst;
  }

  /**
   * When there is no broker id for the host, the config is returned unchanged. It may be null.
   */
  private Config addKafkaBrokerids(Config config, Host host) {
    List<Item> brokerIdItemsList = getBrokerIdItems(host.getHostname());

    if (brokerIdItemsList != null) {
      if (config == null) {
        config = new Config();
        config.setItems(brokerIdItemsList);
      } else {
        config.getItems().addAll(brokerIdItemsList);
      }
    }
    return config;
  }
  
  /**
   * Builds non-base groups for roles that refer to a custom group. For each component in the cache
   * map, the first group name is kept as is, and each later group whose pairs equal the first
   * group's pairs is mapped to that first name. Each distinct name that no existing group already
   * has is then created once from its base group.
   */
  private List<RoleConfigGroup> getCustomRolesConfigGroups(List<RoleConfigGroup> roleConfigGroups, List<Role> customRoles, String serviceName){
 
    Map<String, String> roleConfGrpNameTmp =   new HashMap<String, String>();
    Cache cacheObj = Cache.getInstance();
    Map<String, Map<String, Map<String, String>>> customRoleGrpConfigMap =  cacheObj.getCustomRoleGrpConfigMap();
    List<RoleConfigGroup> customRoleConfigGroupList = new ArrayList<RoleConfigGroup>();
    for(Map.Entry<String, Map<String, Map<String, String>>> entry : customRoleGrpConfigMap.entrySet()){
      String roleName = entry.getKey();
      Map<String, Map<String, String>> configGrps = entry.getValue();
      Map<String, Map<String, String>> configGrpsNew = new  HashMap<String, Map<String, String>>();
      for(Map.Entry<String, Map<String, String>> grpEntry : configGrps.entrySet()){
        
        String groupName = grpEntry.getKey();
        boolean merge = false;
        String grpname = null;

        // Only the first group of a component is put into configGrpsNew, and later groups are
        // compared against it alone.
        if(configGrpsNew.size() == 0){
          configGrpsNew.put(groupName, grpEntry.getValue());
        } else {
          for(Map.Entry<String, Map<String, String>> existingGrpEntry : configGrpsNew.entrySet()){
            grpname = existingGrpEntry.getKey();
            if(existingGrpEntry.getValue().equals(grpEntry.getValue())){
              merge = true; 
              break;
            }
          }
          if(merge){
            roleConfGrpNameTmp.put(grpEntry.getKey(), grpname);
          }else{
            roleConfGrpNameTmp.put(grpEntry.getKey(), grpEntry.getKey());
          } 
        }
      }
    }
    
    
    String groupname = null;
    RoleConfigGroup roleConfigGroup = null;
    
    boolean exist = false;
    for (Role role : customRoles) {
    	groupname = role.getRoleConfigGroupRef().getRoleConfigGroupName();
    	
    	// Roles that use their base group need nothing here.
    	if(role.isCustomConfigGroup()){
        
    	  // check from mapping table
    	   
    	  if(roleConfGrpNameTmp.containsKey(groupname)){
    	    groupname = roleConfGrpNameTmp.get(groupname);
    	    role.getRoleConfigGroupRef().setRoleConfigGroupName(groupname);
    	    exist = false;
            for (RoleConfigGroup roleConfigGroup2 : roleConfigGroups) {
              if(roleConfigGroup2 == null){
                System.out.println("testing");
              }
              if(roleConfigGroup2.getName().equals(groupname)){
                exist = true;
                break;
              }
            }
            if(!exist){// create and add new custom rolegroup
              roleConfigGroup = getNewRoleConfigGrp(roleConfigGroups, groupname, role, serviceName);
              if(!isAlreadyExist(customRoleConfigGroupList, roleConfigGroup)){
                customRoleConfigGroupList.add(roleConfigGroup);                
              }  
            }
    	  }else{
    	    
          // create and add new custom rolegroup
          roleConfigGroup = getNewRoleConfigGrp(roleConfigGroups, groupname, role, serviceName);
          if(!isAlreadyExist(customRoleConfigGroupList, roleConfigGroup)){
            customRoleConfigGroupList.add(roleConfigGroup);                
          }
    	  }


      }    
    }
    
    return customRoleConfigGroupList;
  }
  
  /**
   * Groups are compared by name only.
   */
  private boolean isAlreadyExist(List<RoleConfigGroup> roleConfigGroups, RoleConfigGroup roleConfigGroup){
    
    for (RoleConfigGroup existing : roleConfigGroups) {
      if(existing.getName().equals(roleConfigGroup.getName())){
        return true;
      }
    }
    
    return false;
  } 
  
  
  /**
   * Returns 0 only when both maps are non-null and equal, and 1 otherwise. The size check simply
   * settles unequal sizes early.
   */
  private int compareConfigGroups(Map<String, String> group1, Map<String, String> group2){
    
    if(group1 == null || group2 == null){
      return 1;
    } else if (group1.size() != group2.size()){
      return 1;
    } else{
      if(group1.equals(group2)){
        return 0;
      }      
    }
    return 1;    
  }
  
  /**
   * Copies the base group "<service>-<role type>-BASE" under the given name as a non-base group.
   * Base items are kept except those whose names also appear in the custom pairs stored for this
   * role type and group, and the custom items are then appended. It returns null when no base
   * group matches.
   */
  private RoleConfigGroup getNewRoleConfigGrp(List<RoleConfigGroup> roleConfigGroups, String groupname, Role role, String serviceName){
	  
	  String rolename = serviceName.toLowerCase() + "-" + role.getType() + "-BASE";

	  Config config = null;
	  RoleConfigGroup roleConfigGroupTmp = null;
      for (RoleConfigGroup roleConfigGroup : roleConfigGroups) {
        if(roleConfigGroup.getName().equals(rolename)){
          config = roleConfigGroup.getConfig();
          roleConfigGroupTmp = new RoleConfigGroup();
           
          roleConfigGroupTmp.setBase(false);
          roleConfigGroupTmp.setDisplayName(groupname);
          roleConfigGroupTmp.setName(groupname);
          roleConfigGroupTmp.setRoleType(roleConfigGroup.getRoleType());
          roleConfigGroupTmp.setServiceRef(roleConfigGroup.getServiceRef());
          
          Map<String, String> newconfig = Cache.getInstance().getCustomRoleGrpConfigMap().get(role.getType()).get(groupname);
          // The base item list is copied before items are removed, so the base group keeps all of
          // its items.
          List<Item> itemList = new ArrayList<Item>(config.getItems());
          List<Item> itemList_new = getAsItemList(newconfig);
          
          for (Item item : itemList_new) {
            String key = item.getName();            
            for (Item itembase : itemList) {
              if(itembase.getName().equals(key)){
                itemList.remove(itembase);
                break;
              }
            }
          }
          
          itemList.addAll(itemList_new);
          
          Config configTmp = new Config();
          configTmp.setItems(itemList);
          
          roleConfigGroupTmp.setConfig(configTmp);
          break;
        }
      }      
        return roleConfigGroupTmp;
  }
  
  
}
