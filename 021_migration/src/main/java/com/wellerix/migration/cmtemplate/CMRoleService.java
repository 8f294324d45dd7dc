/*
 * Turns blueprint host groups into Role objects for one service of a cluster template. Each host
 * and component pair whose component belongs to the service, according to the shared Cache, yields
 * a role named from the service, the component and an MD5 of the hostname, bound to that host and
 * to a role config group. Two generation paths exist: one puts host-group configs straight into
 * the role's config, and the other registers them as a per-host-group role config group in the
 * Cache. After generation, the Cache's new-role map adds derived roles on the same hosts, either
 * within the service (addNewRoles) or across services already built
 * (addNewRolesToDifferentServices, which copies roles already present in the given services).
 * addRolesForNewSvc builds roles for components of added services that the blueprint lacks.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.blueprints.Component;
import com.wellerix.migration.blueprints.Configuration;
import com.wellerix.migration.blueprints.Host;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.cmtemplate.model.Config;
import com.wellerix.migration.cmtemplate.model.HostRef;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroupRef;
import com.wellerix.migration.cmtemplate.model.Service;
import com.wellerix.migration.common.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMRoleService
{
    private static final Logger LOGGER = LogManager.getLogger(CMRoleService.class);

    /**
     * Suffix of the default role config group name, giving e.g. "hdfs-DATANODE-BASE"; the
     * role-group path builds the same suffix from a literal.
     */
    public static final String BASE = "-BASE";
    /**
     * Supplies the component-specific filtering of host-group configs and the helper that turns a
     * property map into Items.
     */
    private final ComponentConfigService componentConfigService;

    public CMRoleService(ComponentConfigService componentConfigService)
    {
        this.componentConfigService = componentConfigService;
    }

    /**
     * Returns one role per host and matching component across all host groups, then appends the
     * derived roles from addNewRoles. Roles receive their host-group configs directly as role
     * config unless Cache.roleGroupsEnabled is set, in which case no host-group config is attached
     * here.
     */
    public List<Role> generatedRolesFromBP(List<HostGroup> hostGroups, String serviceName)
    {
        List<Role> roles = new ArrayList<>();
        Cache cacheObj = Cache.getInstance();

        // loop thru components
        for (HostGroup hostGroup : hostGroups)
        {
            List<Component> componentList = hostGroup.getComponents();
            List<Host> hostList = hostGroup.getHosts();

            // Only logs when the group has no hosts; processing continues.
            checkBPHostInfo(hostList);

            // Null when the host group has no configurations, which skips the config step below
            // for every role of the group.
            Map<String, Map<String, String>> bpConfigGrpConfigsTypeMap = getBpConfigGrpConfigsTypeMap(hostGroup);

            for (Host host : hostList)
            {
                LOGGER.info("--------------- ");
                LOGGER.info(String.format("Processing roles for host: %s  group of %s", host.getHostname(),
                        hostGroup.getName()));
                for (Component component : componentList)
                {
                    String componentName = component.getName();
                    Config config = null;
                    // The Cache maps each blueprint component name to its owning service, and
                    // components of other services are skipped, with one exception: HIVE_CLIENT is
                    // kept for HIVE_ON_TEZ. A component absent from the map gives null, which
                    // never equals serviceName, so it is skipped too.
                    String serviceNameTmp = cacheObj.getComponentServiceMap().get(componentName);
                    if (!serviceName.equals(serviceNameTmp))
                    {
                        if (!(StringUtils.equals(serviceName, "HIVE_ON_TEZ") && StringUtils.equals(componentName, "HIVE_CLIENT")))
                        {
                            continue;
                        }
                    }

                    // Renames the blueprint component to its mapped name before the role is built,
                    // so the role type, role name and config group name all use the mapped name.
                    if (cacheObj.getComponentsMapping().get(componentName) != null)
                    {
                        componentName = cacheObj.getComponentsMapping().get(componentName);
                    }

                    // Create Role
                    Role role = createRole(serviceName, host, componentName);

                    // The configs are filtered by componentConfigService for this component across
                    // every config type of the host group and turned into Items; the same
                    // filtering runs again for each host of the group.
                    if (bpConfigGrpConfigsTypeMap != null && bpConfigGrpConfigsTypeMap.size() > 0
                            && !Cache.roleGroupsEnabled)
                    {
                        // TODO: This basically adds the whole BP host group
                        // configuration as the configuration of this role
                        // see whether we actually need to do that ?!?!
                        Map<String, String> bpServiceConfigs = componentConfigService
                                .getComponentSpecificConfigs(componentName, new ArrayList<>(bpConfigGrpConfigsTypeMap.keySet()),
                                        bpConfigGrpConfigsTypeMap, serviceName, true);
                        List<Item> itemList = componentConfigService.getConfigHelper().getAsItemList(bpServiceConfigs);
                        config = new Config();
                        config.setItems(itemList);

                        role.setConfig(config);
                    }

                    // Kafka brokers get a broker.id item from Cache.kafkaIds, appended to the
                    // config built above or set as the only item when there was none.
                    if (StringUtils.equalsIgnoreCase(componentName, "KAFKA_BROKER"))
                    {
                        config = addKafkaBrokerIds(config, host);
                    }

                    // Sets the config again because addKafkaBrokerIds may have created a new
                    // Config; for other components this is the same object as before, or null.
                    role.setConfig(config);
                    roles.add(role);

                    // Every role here points to the default group, e.g. serviceName HDFS and
                    // component DATANODE give "hdfs-DATANODE-BASE"; the component name is not
                    // upper-cased here, unlike in the role type.
                    RoleConfigGroupRef roleConfigGroupRef = new RoleConfigGroupRef();
                    roleConfigGroupRef.setRoleConfigGroupName(serviceName.toLowerCase() + "-" + componentName + BASE);
                    role.setRoleConfigGroupRef(roleConfigGroupRef);
                }
            }
        }

        // Derived roles are added only after all blueprint roles exist, because addNewRoles copies
        // roles found in this list.
        addNewRoles(roles, serviceName);

        return roles;
    }

    /**
     * Converts the host group's configurations into a config type to property map, or returns null
     * when there are none.
     */
    private Map<String, Map<String, String>> getBpConfigGrpConfigsTypeMap(HostGroup hostGroup)
    {
        Map<String, Map<String, String>> bpConfigGrpConfigsTypeMap = null;

        if (hostGroup.getConfigurations() != null && !hostGroup.getConfigurations().isEmpty())
        {
            // convert the host group configurations into a config type map
            bpConfigGrpConfigsTypeMap = getBPCustomConfigsAsMap(hostGroup.getConfigurations());
        }

        return bpConfigGrpConfigsTypeMap;
    }

    /**
     * Create a Role based on serviceName, Host and componentName
     *
     * @param serviceName   - Type of Hadoop Services (i.e. HDFS, HIVE_ON_TEZ etc)
     * @param host          - contains hostname and other info
     * @param componentName - Hadoop Component Name (i.e. NAMENODE, HIVE_CLIENT etc)
     * @return the created role
     */
    private Role createRole(String serviceName, Host host, String componentName)
    {
        // The name joins the lower-cased service, the upper-cased component and the
        // 32-hex-character MD5 of the hostname, so the same host and component always give the
        // same name; e.g. HDFS and DATANODE give "hdfs-DATANODE-" plus the hash, 46 characters.
        Role role = new Role();
        String roleName = serviceName.toLowerCase() + "-" + componentName.toUpperCase() + "-"
                + DigestUtils.md5Hex(host.getHostname());
        // Names of 64 characters or more are shortened for two role types: for
        // SPARK_YARN_HISTORY_SERVER a fixed prefix replaces the service part, and for
        // NIFI_REGISTRY_SERVER the same name is rebuilt and cut to its first 64 characters. Other
        // long names are kept as they are.
        if (StringUtils.length(roleName) < 64)
        {
            role.setName(roleName);
        }
        else if (StringUtils.contains(roleName, "SPARK_YARN_HISTORY_SERVER"))
        {
            roleName = "spar40365358-SPARK_YARN_HISTORY_SERVER-" + DigestUtils.md5Hex(host.getHostname());
            roleName = StringUtils.substring(roleName, 0, 64);
        }
        else if (StringUtils.contains(roleName, "NIFI_REGISTRY_SERVER"))
        {
            roleName = serviceName.toLowerCase() + "-" + componentName.toUpperCase() + "-"
                    + DigestUtils.md5Hex(host.getHostname());
            roleName = StringUtils.substring(roleName, 0, 64);
        }
        role.setName(roleName);
        // The type is the upper-cased component name; the type matching in addNewRoles and
        // addNewRolesToService compares against this value.
        role.setType(componentName.toUpperCase());
        HostRef hostRef = new HostRef();
        // The hostname serves as both host id and hostname.
        hostRef.setHostId(host.getHostname());
        hostRef.setHostname(host.getHostname());
        role.setHostRef(hostRef);
        return role;
    }

    /**
     * Transform Configurations as List into a config type to Map.
     *
     * @param configsList - List of Configurations (From Blueprint)
     * @return type to property map
     */
    private Map<String, Map<String, String>> getBPCustomConfigsAsMap(List<Configuration> configsList)
    {
        // Keyed by config type; if two configurations share a type, the later one replaces the
        // earlier.
        Map<String, Map<String, String>> configsTypeMap = new HashMap<>();

        for (Configuration configuration : configsList)
        {
            configsTypeMap.put(configuration.getConfigType().getConfigType(),
                    configuration.getConfigType().getConfigTypeValues().getFinalConfigProperties());
        }

        return configsTypeMap;
    }

    /**
     * Add KAFKA Broker Id to Config
     *
     * @param config - Existing Config - can be null
     * @param host   - host with its hostname (used to set broker_id)
     * @return Updated Config
     */
    private Config addKafkaBrokerIds(Config config, Host host)
    {
        // broker IDs are looked up by hostname
        List<Item> brokerIdItemsList = getBrokerIdItems(host.getHostname());
        // Without a broker id the config is returned unchanged, possibly null.
        if (brokerIdItemsList != null)
        {
            if (config == null)
            {
                config = new Config();
                config.setItems(brokerIdItemsList);
            }
            else
            {
                // Appends into the existing Config's item list in place, so the role's config
                // gains the item.
                config.getItems().addAll(brokerIdItemsList);
            }
        }

        return config;
    }

    /**
     * Get the Kafka Broker Id as Item
     *
     * @param hostname - Hadoop Host Hostname
     * @return list with the broker id item, or null if there is no id for the host
     */
    private List<Item> getBrokerIdItems(String hostname)
    {
        // Returns null rather than an empty list when the host has no id or an empty id, which
        // addKafkaBrokerIds uses to leave the config untouched.
        List<Item> itemList = null;
        Item item = new Item();
        item.setName("broker.id");
        String id = Cache.kafkaIds.getProperty(hostname);
        if (StringUtils.isNotEmpty(id))
        {
            itemList = new ArrayList<>();
            item.setValue(Cache.kafkaIds.getProperty(hostname));
            item.setSensitive(false);
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * Adds, within one service, the roles configured in the Cache's new-role map. Each entry maps
     * a new role type to targets written as SERVICE##ROLE_TYPE or SERVICE##ROLE_TYPE##addAll. For
     * a target starting with this service name, a copy of the first role of ROLE_TYPE, or of every
     * such role with addAll, is made with the new type on the same host.
     */
    private void addNewRoles(List<Role> existingRoles, String serviceName)
    {
        List<Role> rolesToAdd = new ArrayList<>();
        Cache cacheObj = Cache.getInstance();
        Map<String, List<String>> rolesConfig = cacheObj.getNewRoleMap().get(serviceName);

        if (rolesConfig != null && !rolesConfig.isEmpty())
        {
            for (Map.Entry<String, List<String>> newRoleEntry : rolesConfig.entrySet())
            {
                String newRoleType = StringUtils.trim(newRoleEntry.getKey());
                for (String existingRoleWhereToAdd : newRoleEntry.getValue())
                {
                    // Targets naming another service are handled by
                    // addNewRolesToDifferentServices; this check is a prefix test on the whole
                    // target string.
                    if (existingRoleWhereToAdd.startsWith(serviceName))
                    {
                        String[] roleParts = existingRoleWhereToAdd.split("##");
                        // Targets without a ROLE_TYPE part are ignored. Example:
                        // "HDFS##NAMENODE##addAll" gives role type NAMENODE and addAll true, while
                        // "HDFS##NAMENODE" copies only the first NAMENODE role in list order.
                        if (roleParts.length > 1)
                        {
                            String existingRoleTypeWhereToAdd = roleParts[1];
                            final boolean addAll = roleParts.length == 3 && StringUtils.equalsIgnoreCase(roleParts[2], "addAll");
                            for (Role existingRole : existingRoles)
                            {
                                if (StringUtils.equals(existingRole.getType(), existingRoleTypeWhereToAdd))
                                {
                                    rolesToAdd.add(createRoleByExisting(newRoleType, existingRole));
                                    if (!addAll)
                                    {
                                        break; // addAll is false, we found first role to add this new one to
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // New roles are gathered in a separate list and appended at the end, since adding to
        // existingRoles while iterating it would throw ConcurrentModificationException; this also
        // keeps new roles from serving as templates in the same pass.
        existingRoles.addAll(rolesToAdd);
    }

    /**
     * Adds roles to a service by copying roles of another service, following the same new-role map
     * entries. The SERVICE part of each target is looked up among the given services by type.
     * Entries naming the service itself (compared with its name, ignoring case) or a service not
     * in the list are skipped.
     */
    public void addNewRolesToDifferentServices(List<Service> services)
    {
        final Cache cacheObj = Cache.getInstance();

        // Build the map of services
        final Map<String, Service> servicesByName = services.stream().collect(Collectors.toMap(Service::getType, service -> service));

        for (Service service : services)
        {
            // Get all the to-be-added roles for the current service
            final Map<String, List<String>> newRoles = cacheObj.getNewRoleMap().get(service.getType());

            if (newRoles != null && !newRoles.isEmpty())
            {
                for (Map.Entry<String, List<String>> newRole : newRoles.entrySet())
                {
                    String newRoleType = StringUtils.trim(newRole.getKey());
                    for (String existingRoleWhereToAdd : newRole.getValue())
                    {
                        final String[] roleParts = existingRoleWhereToAdd.split("##");
                        if (roleParts.length > 1)
                        {
                            final String existingServiceWhereToAdd = roleParts[0];
                            final String existingRoleTypeWhereToAdd = roleParts[1];
                            final boolean addAll = roleParts.length == 3 && StringUtils.equalsIgnoreCase(roleParts[2], "addAll");
                            final Service serviceToAdd = servicesByName.get(existingServiceWhereToAdd);
                            if (serviceToAdd != null && !StringUtils.equalsIgnoreCase(existingServiceWhereToAdd, service.getName()))
                            {
                                addNewRolesToService(service, newRoleType, serviceToAdd, existingRoleTypeWhereToAdd, addAll);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies every role of templateRoleType (ignoring case) from the template service, renamed to
     * the target service and newRoleType. A copy is skipped when the target already has a role of
     * that type on that hostname; without addAll only the first copy not skipped is added.
     */
    private void addNewRolesToService(Service service, String newRoleType, Service templateService, String templateRoleType,
            boolean addAll)
    {
        List<Role> tmpRoles = new ArrayList<>();
        for (Role role : templateService.getRoles())
        {
            if (StringUtils.equalsIgnoreCase(role.getType(), templateRoleType))
            {
                tmpRoles.add(createRoleByExisting(service.getName(), newRoleType, role));
            }
        }

        List<Role> rolesToAdd = new ArrayList<>();
        for (Role r : tmpRoles)
        {
            // The duplicate check compares exact type and hostname against the target's roles as
            // they were before this call, since rolesToAdd is appended only at the end.
            List<Role> roleList = service.getRoles().stream().filter(
                    role -> role.getType().equals(r.getType()) && role.getHostRef().getHostname()
                            .equals(r.getHostRef().getHostname())).collect(Collectors.toList());
            if (!roleList.isEmpty())
            {
                continue;
            }
            else
            {
                rolesToAdd.add(r);
                if (!addAll)
                {
                    break; // addAll is false, we found first role to add this role to
                }
            }
        }

        service.getRoles().addAll(rolesToAdd);
    }


    /**
     * Creates one new role
     *
     * @param newRoleType:  new role type (aka the component name from BP)
     * @param existingRole: existing role (e.g. the matching host, service, etc)
     */
    private Role createRoleByExisting(String newRoleType, Role existingRole)
    {
        // A null service keeps the service part of the existing role's name.
        return createRoleByExisting(null, newRoleType, existingRole);
    }

    /**
     * Creates one new role
     *
     * @param service:      new service name, or null to keep the one of the existing role
     * @param newRoleType:  new role type (aka the component name from BP)
     * @param existingRole: existing role (e.g. the matching host, service, etc)
     */
    private Role createRoleByExisting(final String service, final String newRoleType, final Role existingRole)
    {
        // The first dash-separated part of the existing name is taken as the service part, e.g.
        // "hive" in "hive-HIVEMETASTORE-<hash>".
        final String[] existingRoleNameParts = existingRole.getName().split("-");
        final String serviceName = service == null ? existingRoleNameParts[0] : service;
        Role newRole = new Role();

        // Every occurrence of the old type is replaced, then every occurrence of the old service
        // part. Example: existing "hive-HIVEMETASTORE-<hash>" with type HIVEMETASTORE, new type
        // HIVESERVER2 and service "hive_on_tez" gives "hive_on_tez-HIVESERVER2-<hash>".
        newRole.setName(StringUtils.replace(existingRole.getName(), existingRole.getType(), newRoleType)
                .replace(existingRoleNameParts[0], serviceName));
        newRole.setType(newRoleType);
        // Uses the existing role's HostRef, placing the new role on the same host.
        newRole.setHostRef(existingRole.getHostRef());

        // The config group name is rewritten the same way, e.g. "hive-HIVEMETASTORE-BASE" becomes
        // "hive_on_tez-HIVESERVER2-BASE"; the existing role must have a RoleConfigGroupRef.
        String generatedRoleConfigGroupName = StringUtils
                .replace(existingRole.getRoleConfigGroupRef().getRoleConfigGroupName(), existingRole.getType(), newRoleType)
                .replace(existingRoleNameParts[0], serviceName);

        final RoleConfigGroupRef rcg = new RoleConfigGroupRef();
        rcg.setRoleConfigGroupName(generatedRoleConfigGroupName);
        newRole.setRoleConfigGroupRef(rcg);

        return newRole;
    }

    /**
     * Same traversal as generatedRolesFromBP, but host-group configs become a named role config
     * group stored in the Cache instead of role config, and the role points to that group.
     */
    public List<Role> generatedRolesFromBP_roleGroups(List<HostGroup> hostGroups, String serviceName)
    {
        List<Role> roles = new ArrayList<>();
        // The Cache's custom role group map (component name to group name to configs) is modified
        // in place below.
        Cache cacheObj = Cache.getInstance();

        // customRoleGrpConfigMap  Map<String, Map<String, Map<String, String>>>
        // Map<componentName,Map<roleConfigGroupName,Configs>

        Map<String, Map<String, Map<String, String>>> roleGrpConfigMap = cacheObj.getCustomRoleGrpConfigMap();


        // loop thru components
        for (HostGroup hostGroup : hostGroups)
        {
            List<Component> componentList = hostGroup.getComponents();
            List<Host> hostList = hostGroup.getHosts();

            checkBPHostInfo(hostList);

            Map<String, Map<String, String>> bpConfigGrpConfigsTypeMap = getBpConfigGrpConfigsTypeMap(hostGroup);

            for (Host host : hostList)
            {
                LOGGER.info("--------------- ");
                LOGGER.info(String.format("Processing roles for host: %s  group of %s", host.getHostname(),
                        hostGroup.getName()));
                for (Component component : componentList)
                {
                    String componentName = component.getName();
                    Config config = null;
                    String serviceNameTmp = cacheObj.getComponentServiceMap().get(componentName);
                    // Same service filter and HIVE_CLIENT exception as in generatedRolesFromBP.
                    if ((serviceNameTmp == null || !serviceName.equals(serviceNameTmp)))
                    {
                        if (!"HIVE_ON_TEZ".equals(serviceName) || !StringUtils.equals(componentName, "HIVE_CLIENT"))
                        {
                            continue;
                        }
                    }

                    if (cacheObj.getComponentsMapping().get(componentName) != null)
                    {
                        componentName = cacheObj.getComponentsMapping().get(componentName);
                    }

                    Role role = createRole(serviceName, host, componentName);

                    // Default group name, replaced below when the host group has configs for this
                    // component.
                    String roleConfigGroupName = serviceName.toLowerCase() + "-" + componentName + "-BASE";

                    if (bpConfigGrpConfigsTypeMap != null && !bpConfigGrpConfigsTypeMap.isEmpty())
                    {
                        // CHECK if bpConfigGrpConfigsTypeMap is not empty, if it's not
                        // create new role config group

                        Map<String, String> bpServiceConfigs = componentConfigService
                                .getComponentSpecificConfigs(componentName, new ArrayList<>(bpConfigGrpConfigsTypeMap.keySet()),
                                        bpConfigGrpConfigsTypeMap, serviceName, true);

                        // Only a non-empty result creates a custom group named after the host
                        // group, e.g. HDFS, DATANODE and group "workers" give
                        // "hdfs-DATANODE-workers". Each host of the group writes the same key, so
                        // one entry per host group and component remains.
                        if (bpServiceConfigs != null && bpServiceConfigs.size() > 0)
                        {
                            roleConfigGroupName = serviceName.toLowerCase() + "-" + componentName + "-" + hostGroup.getName();
                            // Marks the role so code checking isCustomConfigGroup, such as
                            // addBalancerRole, can tell it apart from roles in the BASE group.
                            role.setCustomConfigGroup(true);
                            Map<String, Map<String, String>> roleGroupsEntries = new HashMap<>();
                            // Reuses the component's existing group map, so groups registered by
                            // other host groups are kept.
                            if (roleGrpConfigMap.containsKey(componentName))
                            {
                                roleGroupsEntries = roleGrpConfigMap.get(componentName);

                            }
                            roleGroupsEntries.put(roleConfigGroupName, bpServiceConfigs);
                            roleGrpConfigMap.put(componentName, roleGroupsEntries);
                        }
                    }

                    // add the kafka broker IDs - if there are any
                    if (StringUtils.equalsIgnoreCase(componentName, "KAFKA_BROKER"))
                    {
                        config = addKafkaBrokerIds(config, host);
                    }
                    role.setConfig(config);
                    roles.add(role);
                    RoleConfigGroupRef roleConfigGroupRef = new RoleConfigGroupRef();
                    roleConfigGroupRef.setRoleConfigGroupName(roleConfigGroupName);
                    role.setRoleConfigGroupRef(roleConfigGroupRef);
                }
            }
        }

        addNewRoles(roles, serviceName);

        return roles;
    }

    private void checkBPHostInfo(List<Host> hostList)
    {
        if (hostList == null || hostList.isEmpty())
        {
            // hostgroup with no associated hosts
            LOGGER.error("ERROR: Blueprint does not have host information.");
        }
    }

    /**
     * Builds a BALANCER role from the first NAMENODE role that is not in a custom config group:
     * NAMENODE is replaced in its name and config group name, and the host is the same. Returns
     * null when no such role exists; the role is returned, not added to the list.
     */
    private Role addBalancerRole(List<Role> roles)
    {
        Role balancerRole = null;
        String balancerStr = "BALANCER";
        String nameNodeStr = "NAMENODE";
        for (Role role : roles)
        {
            if (StringUtils.equals(role.getType(), "NAMENODE") && !role.isCustomConfigGroup())
            {
                balancerRole = new Role();
                String roleName = StringUtils.replace(role.getName(), nameNodeStr, balancerStr);
                balancerRole.setName(roleName);
                balancerRole.setType(balancerStr);
                balancerRole.setHostRef(role.getHostRef());
                roleName = StringUtils.replace(role.getRoleConfigGroupRef().getRoleConfigGroupName(), nameNodeStr, balancerStr);
                RoleConfigGroupRef rcg = new RoleConfigGroupRef();
                rcg.setRoleConfigGroupName(roleName);
                balancerRole.setRoleConfigGroupRef(rcg);
                break;
            }
        }
        return balancerRole;
    }

    /**
     * Creates roles for components of a service listed in the Cache's services-add map. Each role
     * is placed on the first host of a host group that contains the component named by a new-role
     * map target. Each component type is added at most once, at the first match over targets and
     * host groups. For CORE_SETTINGS it returns null when the cluster already has a service named
     * "hdfs".
     */
    public List<Role> addRolesForNewSvc(List<HostGroup> hostGroups, List<Service> serviceList, String serviceName)
    {
        List<Role> roles = new ArrayList<>();
        // loop thru components
        Cache cacheObj = Cache.getInstance();
        List<String> addSvcComLst = cacheObj.getServicesAddMap().get(serviceName);
        Map<String, List<String>> rolesConfig = cacheObj.getNewRoleMap().get(serviceName);
        List<String> addedRoles = new ArrayList<>();

        //CORE_SETTINGS is a pseudo service
        if ("CORE_SETTINGS".equals(serviceName))
        {
            List<String> clusterServicesNames = new ArrayList<>();
            for (Service svc : serviceList)
            {
                clusterServicesNames.add(svc.getName());
            }
            if (clusterServicesNames.contains("hdfs"))
            {
                // Null, not an empty list, is returned in this case.
                return null;
            }
        }

        for (String svcComp : addSvcComLst)
        {
            if (rolesConfig.containsKey(svcComp))
            {
                for (String existingServiceComponentWhereToAdd : rolesConfig.get(svcComp))
                {
                    String[] parts = existingServiceComponentWhereToAdd.split("##");
                    if (parts.length > 1)
                    {
                        String existingComponentWhereToAdd = parts[1];

                        for (HostGroup hostGroup : hostGroups)
                        {
                            List<Component> componentList = hostGroup.getComponents();
                            List<Host> hostList = hostGroup.getHosts();

                            // Only the first host of the group is used; an empty host list would
                            // throw IndexOutOfBoundsException.
                            String hostname = hostList.get(0).getHostname();

                            for (Component com1 : componentList)
                            {
                                if (StringUtils.equals(com1.getName(), existingComponentWhereToAdd))
                                {
                                    Role role = new Role();
                                    String roleName = serviceName.toLowerCase() + "-" + svcComp.toUpperCase() + "-"
                                            + DigestUtils.md5Hex(hostname);
                                    // Same 64-character rule as createRole: QUEUEMANAGER_WEBAPP
                                    // gets a fixed prefix and QUEUEMANAGER_STORE is rebuilt, both
                                    // cut to 64 characters, while other long names stay as they
                                    // are.
                                    if (StringUtils.length(roleName) < 64)
                                    {
                                        role.setName(roleName);
                                    }
                                    else if (StringUtils.contains(roleName, "QUEUEMANAGER_WEBAPP"))
                                    {
                                        roleName = "queuc8af8526-" + svcComp.toUpperCase() + "-" + DigestUtils
                                                .md5Hex(hostname);
                                        roleName = StringUtils.substring(roleName, 0, 64);

                                    }
                                    else if (StringUtils.contains(roleName, "QUEUEMANAGER_STORE"))
                                    {
                                        roleName = serviceName.toLowerCase() + "-" + svcComp.toUpperCase() + "-" + DigestUtils
                                                .md5Hex(hostname);
                                        roleName = StringUtils.substring(roleName, 0, 64);
                                    }
                                    role.setName(roleName);

                                    // Type - goes to component name
                                    role.setType(svcComp.toUpperCase());

                                    // Host info
                                    HostRef hostRef = new HostRef();
                                    hostRef.setHostId(hostname);
                                    hostRef.setHostname(hostname);
                                    role.setHostRef(hostRef);

                                    RoleConfigGroupRef roleConfigGroupRef = new RoleConfigGroupRef();
                                    roleConfigGroupRef.setRoleConfigGroupName(serviceName.toLowerCase() + "-" + svcComp + "-BASE");
                                    role.setRoleConfigGroupRef(roleConfigGroupRef);
                                    // addedRoles holds the upper-cased types already added, so
                                    // later targets or host groups for the same component are
                                    // ignored; the break then stops scanning this group's
                                    // components.
                                    if (!addedRoles.contains(svcComp.toUpperCase()))
                                    {
                                        roles.add(role);
                                        addedRoles.add(svcComp.toUpperCase());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return roles;
    }

}
