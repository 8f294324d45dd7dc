/*
 * Builds the service models of the target template from the blueprint host groups and config maps.
 * createServices joins services migrated from the cache's services list with services named in the
 * cache's services-add map. migrateServices first records in the static Cache.svcTobeMigrated
 * which services yield roles, then builds one Service for each service that has roles, filling
 * roles, role config groups and service-level config from the injected role, role-config and
 * service-config services. A service without roles is logged and dropped, and it is removed from
 * the config summary when a ConfigHelper is present.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.Utils;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.cmtemplate.model.Config;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.model.Service;
import com.wellerix.migration.common.Cache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMServiceService {
    static final Logger LOGGER = LogManager.getLogger(CMServiceService.class);

    private final Cache cache = Cache.getInstance();
    private final CMRoleService cmRoleService;
    private final CMRoleConfigService cmRoleConfigService;
    private final ServiceConfigService serviceConfigService;
    /**
     * Set only by the ConfigHelper constructor, which the no-argument constructor also uses; the
     * other two constructors leave it null, so the config-summary removal below is skipped for
     * them.
     */
    private ConfigHelper configHelper;

    public CMServiceService() {
        this(new ConfigHelper());
    }
    public CMServiceService(ConfigHelper configHelper) {
        this(new ComponentConfigService(configHelper), new ServiceConfigService(configHelper));
        this.configHelper = configHelper;
    }

    public CMServiceService(ComponentConfigService componentConfigService,
                            ServiceConfigService serviceConfigService) {
        this(new CMRoleService(componentConfigService),
                new CMRoleConfigService(componentConfigService),
                serviceConfigService);
    }

    public CMServiceService(CMRoleService cmRoleService,
                            CMRoleConfigService cmRoleConfigService,
                            ServiceConfigService serviceConfigService) {
        this.cmRoleService = cmRoleService;
        this.cmRoleConfigService = cmRoleConfigService;
        this.serviceConfigService = serviceConfigService;
    }

    public List<Service> createServices(Map<String, Map<String, String>> bpConfigsTypeMap,
                                        List<HostGroup> hostGroups,
                                        String clusterName, List<String> filterServices) {
        // Stream.concat receives its arguments left to right, so migrateServices runs first (and
        // fills Cache.svcTobeMigrated) before addNewServices, and migrated services come first in
        // the result.
        return Stream.concat(migrateServices(bpConfigsTypeMap, hostGroups,
                                        clusterName, filterServices).stream(),
                            addNewServices(bpConfigsTypeMap, hostGroups,
                                        clusterName, filterServices).stream())
                     .collect(Collectors.toList());
    }

    public List<Service> migrateServices(Map<String, Map<String, String>> bpConfigsTypeMap,
                                         List<HostGroup> hostGroups,
                                         String clusterName, List<String> filterServices) {
        // Each cache name is upper-cased before the lookup, so filter entries must be upper case;
        // for example, "hdfs" is kept by the filter ["HDFS"]. A null or empty filter keeps every
        // service.
        List<String> servicesToMigrateLst = cache.getServicesList().stream().filter(s -> (filterServices==null
                || filterServices.isEmpty() || filterServices.contains(StringUtils.upperCase(s))))
                .collect(Collectors.toList());

        List<String> svcTobeMigrated = new ArrayList<>();

        // The first pass only collects the lower-cased names of services that produce at least one
        // role, and it always uses the plain role generator, whatever roleGroupsEnabled is set to.
        for (String serviceNameTmp : servicesToMigrateLst) {
            List<Role> roles = cmRoleService.generatedRolesFromBP(hostGroups, serviceNameTmp);
            if (roles != null && roles.size() > 0) {
                svcTobeMigrated.add(serviceNameTmp.toLowerCase());
            }
        }

        // Keys of the services-add map are appended unfiltered and with their casing unchanged.
        // The combined list is stored before the second pass starts generating roles and config
        // groups.
        svcTobeMigrated.addAll(cache.getServicesAddMap().keySet());
        Cache.svcTobeMigrated = svcTobeMigrated;

        List<Service> serviceList = new ArrayList<>();

        for (String serviceNameTmp : servicesToMigrateLst) {
            Utils.logToConsole("Processing: " + serviceNameTmp);

            List<Role> roles;
            List<RoleConfigGroup> rolesConfigGroups;
            // With role groups on, custom role config groups built from the roles are appended;
            // addAll requires that the list returned by generatedRolesConfigGroupsFromBP be
            // modifiable.
            if (Cache.roleGroupsEnabled) {
                roles = cmRoleService.generatedRolesFromBP_roleGroups(hostGroups, serviceNameTmp);
                rolesConfigGroups = cmRoleConfigService.generatedRolesConfigGroupsFromBP(bpConfigsTypeMap, serviceNameTmp, clusterName);
                List<RoleConfigGroup> customRolesConfigGroups = cmRoleConfigService.getCustomRolesConfigGroups(rolesConfigGroups, roles, serviceNameTmp);
                rolesConfigGroups.addAll(customRolesConfigGroups);
            }
            else{
                roles = cmRoleService.generatedRolesFromBP(hostGroups, serviceNameTmp);
                rolesConfigGroups = cmRoleConfigService.generatedRolesConfigGroupsFromBP(bpConfigsTypeMap, serviceNameTmp, clusterName);
            }

            // A null or empty role list produces no Service, and the config groups computed above
            // are discarded.
            if (roles != null && roles.size() > 0) {
                Service service = new Service();
                // The name is lower-cased while the type keeps the original casing; for example,
                // "HDFS" gives the name "hdfs" and the type "HDFS".
                service.setName(serviceNameTmp.toLowerCase());
                service.setType(serviceNameTmp);

                // A display name is set only when the map holds a non-empty entry for exactly this
                // service name.
                if (StringUtils.isNotEmpty(cache.getCmSerDisplay_Map().get(serviceNameTmp))) {
                    service.setDisplayName(cache.getCmSerDisplay_Map().get(serviceNameTmp));
                }

                //Generate roles
                service.setRoles(roles);

                //Generate configs
                Config config = serviceConfigService.generatedConfigsAtServiceLevel(bpConfigsTypeMap, serviceNameTmp);
                service.setConfig(config);

                //Generate Role config groups
                service.setRoleConfigGroups(rolesConfigGroups);

                //Add to list
                serviceList.add(service);

            } else {
                // Null when this instance was built with the two- or three-argument constructor.
                if (configHelper != null) {
                    configHelper.removeServiceFromConfigSummary(serviceNameTmp);
                }
                Utils.logToConsole("No components/roles to map with " + serviceNameTmp);

                LOGGER.warn("No components/roles to map with " + serviceNameTmp);
            }
        }

        // Runs after the loop, so it receives the complete list of migrated services.
        cmRoleService.addNewRolesToDifferentServices(serviceList);

        return serviceList;
    }

    public List<Service> addNewServices(Map<String, Map<String, String>> bpConfigsTypeMap,
                                        List<HostGroup> hostGroups,
                                        String clusterName, List<String> filterServices) {
        Cache cache = Cache.getInstance();

        List<Service> serviceList = new ArrayList<>();

        // Unlike migrateServices, the filter matches the add-map key as it is, without
        // upper-casing.
        List<String> servicesToAddLst = cache.getServicesAddMap().keySet().stream().filter(s -> (filterServices==null
                || filterServices.isEmpty() || filterServices.contains(s)))
                .collect(Collectors.toList());

        // Services to be added
        for (String serviceNameTmp : servicesToAddLst) {
            Utils.logToConsole("Adding: " + serviceNameTmp);

            // serviceList holds only the services already added earlier in this loop, so each new
            // service sees those that come before it in the iteration order.
            List<Role> roles = cmRoleService.addRolesForNewSvc(hostGroups, serviceList, serviceNameTmp);
            // Config groups are generated before the role check and are thrown away when no roles
            // result.
            List<RoleConfigGroup> rolesConfigGroups = cmRoleConfigService.generatedRolesConfigGroupsFromBP(bpConfigsTypeMap,
                    serviceNameTmp, clusterName);

            if (roles != null && roles.size() > 0) {
                Service service = new Service();
                service.setName(serviceNameTmp.toLowerCase());
                service.setType(serviceNameTmp);

                if (StringUtils.isNotEmpty(cache.getCmSerDisplay_Map().get(serviceNameTmp))) {
                    service.setDisplayName(cache.getCmSerDisplay_Map().get(serviceNameTmp));
                }

                //Generate roles
                service.setRoles(roles);

                //Generate configs
                Config config = serviceConfigService.generatedConfigsAtServiceLevel(bpConfigsTypeMap, serviceNameTmp);
                service.setConfig(config);

                //Generate Role config groups
                service.setRoleConfigGroups(rolesConfigGroups);

                //Add to list
                serviceList.add(service);

            } else {
                if (configHelper != null) {
                    configHelper.removeServiceFromConfigSummary(serviceNameTmp);
                }
                Utils.logToConsole("No components/roles to map with " + serviceNameTmp);

                LOGGER.warn("No components/roles to map with " + serviceNameTmp);
            }
        }

        return serviceList;
    }

}
