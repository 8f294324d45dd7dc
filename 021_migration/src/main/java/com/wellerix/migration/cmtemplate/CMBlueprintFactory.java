/*
 * Builds one CMBlueprint from one ClusterDef, the blueprint config map and the host groups.
 * Version strings come from the user properties held by Cache. Services come from CMServiceService
 * and are copied, with their config items and role config groups, into the BP* model types. Host
 * templates are taken from the ClusterDef when it has any. Otherwise they are derived by matching
 * host group hostnames against the hosts that service roles sit on, and an Instantiator then lists
 * the hosts of every group that produced a template.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.blueprints.Host;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.cmtemplate.model.BPConfigItem;
import com.wellerix.migration.cmtemplate.model.BPHost;
import com.wellerix.migration.cmtemplate.model.BPRoleConfigGroup;
import com.wellerix.migration.cmtemplate.model.BPService;
import com.wellerix.migration.cmtemplate.model.CMBlueprint;
import com.wellerix.migration.cmtemplate.model.HostTemplate;
import com.wellerix.migration.cmtemplate.model.Instantiator;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.cmtemplate.model.Product;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroupRef;
import com.wellerix.migration.cmtemplate.model.Service;
import com.wellerix.migration.common.Cache;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public class CMBlueprintFactory {

    /**
     * Product name that createProduct pairs with the full version from the user properties.
     */
    public static final String PRODUCT_CDH = "CDH";
    
    /**
     * Builds the Service list that both the blueprint services and the derived host templates are
     * computed from.
     */
    private final CMServiceService cmServiceService;

    public CMBlueprintFactory() {
        this(new CMServiceService());
    }

    public CMBlueprintFactory(CMServiceService cmServiceService) {
        this.cmServiceService = cmServiceService;
    }

    /**
     * The template name passed in becomes the file name, and the cluster name becomes the display
     * name. The instantiator stays null whenever the ClusterDef supplies its own host templates.
     */
    public CMBlueprint create(String fileName, Map<String, Map<String, String>> bpConfigsTypeMap, List<HostGroup> hostGroups, ClusterDef clusterDef) {
        String clusterName = clusterDef.getClusterName();
        String cdhVersion = getCdhVersion();
        Product product = createProduct();
        List<Service> services = cmServiceService.createServices(bpConfigsTypeMap, hostGroups, clusterName, clusterDef.getServices());
        List<BPService> blueprintServices = createBlueprintServices(services);
        // Host templates come from the cluster def; otherwise they and the instantiator are derived from the host groups
        Instantiator instantiator = null;
        List<HostTemplate> hostTemplates = clusterDef.getHostTemplates();
        // A null and an empty template list are treated alike; both fall back to templates derived
        // from the host groups.
        if (hostTemplates == null || hostTemplates.isEmpty()) {
            hostTemplates = createHostTemplates(hostGroups, services);
            // createHostTemplates drops groups whose hosts carry no roles, so only groups whose
            // names survived are kept. For example, with groups "master" and "edge" and roles only
            // on master's hosts, the instantiator lists just master's hosts. Matching is by name,
            // so two host groups with the same name both pass if either produced a template.
            Set<String> hostTemplateNames = hostTemplates.stream()
                    .map(HostTemplate::getRefName)
                    .collect(Collectors.toSet());
            instantiator = createInstantiator(clusterName, hostGroups.stream()
                    .filter(hostGroup -> hostTemplateNames.contains(hostGroup.getName()))
                    .collect(Collectors.toList()));
        }
        
        CMBlueprint cmBlueprint = new CMBlueprint();
        cmBlueprint.setFileName(fileName);
        cmBlueprint.setDisplayName(clusterName);
        cmBlueprint.setCdhVersion(cdhVersion);
        cmBlueprint.setProducts(Collections.singletonList(product));
        cmBlueprint.setServices(blueprintServices);
        cmBlueprint.setHostTemplates(hostTemplates);
        cmBlueprint.setInstantiator(instantiator);
        
        return cmBlueprint;
    }

    /**
     * Returns null when "cluster.version" is absent. The cast fails if a non-String value was
     * stored under that key.
     */
    private String getCdhVersion() {
        Cache cache = Cache.getInstance();
        Properties properties = cache.getUserProp();
        return (String) properties.get("cluster.version");
    }

    /**
     * Uses the same "cluster.fullversion" key that CMClusterFactory uses for the cluster full
     * version.
     */
    private Product createProduct() {
        Cache cache = Cache.getInstance();
        Properties properties = cache.getUserProp();
        String version = (String) properties.get("cluster.fullversion");
        return new Product(version, PRODUCT_CDH);
    }

    private List<BPService> createBlueprintServices(List<Service> services) {
        return services.stream()
            .map(this::createBlueprintService)
            .collect(Collectors.toList());
    }
    
    /**
     * The service and each of its role config groups must have a non-null config, or the getItems
     * call throws.
     */
    private BPService createBlueprintService(Service dtService) {
        BPService bpService = new BPService();
        bpService.setRefName(dtService.getName());
        bpService.setServiceType(dtService.getType());
        bpService.setServiceConfigs(createBPConfigItems(dtService.getConfig().getItems()));
        bpService.setRoleConfigGroups(createBlueprintRoleConfigGroups(dtService.getRoleConfigGroups()));
        return bpService;
    }

    private List<BPConfigItem> createBPConfigItems(List<Item> items) {
        return items.stream()
            .map(this::createBPConfigItem)
            .collect(Collectors.toList());
    }

    private BPConfigItem createBPConfigItem(Item item) {
        BPConfigItem bpConfigItem = new BPConfigItem();
        bpConfigItem.setName(item.getName());
        bpConfigItem.setValue(item.getValue());
        return bpConfigItem;
    }

    private List<BPRoleConfigGroup> createBlueprintRoleConfigGroups(List<RoleConfigGroup> roleConfigGroups) {
        return roleConfigGroups.stream()
            .map(this::createBlueprintRoleConfigGroup)
            .collect(Collectors.toList());
    }

    /**
     * The base value is passed through unchanged.
     */
    private BPRoleConfigGroup createBlueprintRoleConfigGroup(RoleConfigGroup roleConfigGroup) {
        BPRoleConfigGroup bpRoleConfigGroup = new BPRoleConfigGroup();
        bpRoleConfigGroup.setRefName(roleConfigGroup.getName());
        bpRoleConfigGroup.setRoleType(roleConfigGroup.getRoleType());
        bpRoleConfigGroup.setBase(roleConfigGroup.getBase());
        bpRoleConfigGroup.setConfigs(createBPConfigItems(roleConfigGroup.getConfig().getItems()));
        return bpRoleConfigGroup;
    }
    
    
    /**
     * Roles are pooled across all services. Each host group keeps the distinct role config group
     * names of roles whose host is in the group, in first-seen order. For example, with group
     * hosts {h1,h2} and roles (h1,g1), (h2,g1), (h3,g2), the result is ["g1"]. Cardinality is
     * copied from the group as is.
     */
    private List<HostTemplate> createHostTemplates(List<HostGroup> hostGroups, List<Service> dtServices) {
        List<Role> allRoles = dtServices.stream()
                .map(Service::getRoles)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        
        return hostGroups.stream()
                .map(hostGroup -> {
                    Set<String> hostNames = hostGroup.getHosts().stream().map(Host::getHostname).collect(Collectors.toSet());
                    
                    // Every role must have a host ref, or getHostname throws.
                    List<String> roleConfigGroupsRefNames = allRoles.stream()
                            .filter(role -> hostNames.contains(role.getHostRef().getHostname()))
                            .map(Role::getRoleConfigGroupRef)
                            .map(RoleConfigGroupRef::getRoleConfigGroupName)
                            .distinct()
                            .collect(Collectors.toList());
                    HostTemplate hostTemplate = new HostTemplate();
                    hostTemplate.setRefName(hostGroup.getName());
                    hostTemplate.setCardinality(hostGroup.getCardinality());
                    hostTemplate.setRoleConfigGroupsRefNames(roleConfigGroupsRefNames);
                    return hostTemplate;
                })
                .filter(hostTemplate -> !hostTemplate.getRoleConfigGroupsRefNames().isEmpty())
                .collect(Collectors.toList());
    }
    
    
    /**
     * Hosts are flattened in host-group order and then host order. A hostname in two groups yields
     * two BPHost entries with different template names.
     */
    private Instantiator createInstantiator(String clusterName, List<HostGroup> hostGroups) {
        List<BPHost> hosts = hostGroups.stream()
                .map(this::createBPHosts)
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        
        Instantiator instantiator = new Instantiator();
        instantiator.setClusterName(clusterName);
        instantiator.setHosts(hosts);
        return instantiator;
    }

    private List<BPHost> createBPHosts(HostGroup hostGroup) {
        String hostTemplateRefName = hostGroup.getName();
        return hostGroup.getHosts().stream()
                .map(Host::getHostname)
                .map(hostname -> createBPHost(hostTemplateRefName, hostname))
                .collect(Collectors.toList());
    }

    /**
     * Links a hostname to the host template named after its host group.
     */
    private BPHost createBPHost(String hostTemplateRefName, String hostname) {
        BPHost bpHost = new BPHost();
        bpHost.setHostName(hostname);
        bpHost.setHostTemplateRefName(hostTemplateRefName);
        return bpHost;
    }
}
