/*
 * Loads a deployment template from a JSON file with Gson and provides lookups that walk its
 * clusters, services, roles and role config groups. Each lookup that takes a cluster and a service
 * first calls doesServiceExistInCluster, and returns null when that check fails. Matches are found
 * by a linear scan that stops at the first hit. Nothing is cached: getCMDeploymentTemplate rereads
 * the file on every call. The public allClusterServices field is the only shared state; main fills
 * it and the example methods read it.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.cmtemplate.model.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.model.Cluster;
import com.wellerix.migration.cmtemplate.model.Config;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroupRef;
import com.wellerix.migration.cmtemplate.model.Service;
import com.wellerix.migration.common.Cache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMDeploymentTemplateParser {

	static final Logger LOGGER = LogManager
			.getLogger(CMDeploymentTemplateParser.class.getName());
	/**
	 * Shared by every instance and read again on each getCMDeploymentTemplate call.
	 */
	private static String cmDeploymentTemplatePath ="/Users/example-user/NotBackedUp/CM_Migration/CMMigration1/CMDeploymentTemplate.json";

	/**
	 * Stays null until a caller assigns it; main stores the first cluster's service list here.
	 */
	public List<Service> allClusterServices = null;
	public CMDeploymentTemplateParser() {

	}

	public void parseAndConvert() throws JsonSyntaxException, JsonIOException,
			FileNotFoundException {

	}

	/**
	 * Parses the whole file on each call. On an I/O or JSON error the exception is logged and the
	 * default-constructed template created before the read is returned, so callers get an object
	 * rather than an exception.
	 */
	public CMDeploymentTemplate getCMDeploymentTemplate() {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		CMDeploymentTemplate cmDeploymentTemplate = new CMDeploymentTemplate();
		try (FileReader reader = new FileReader(cmDeploymentTemplatePath)) {
			cmDeploymentTemplate = gson.fromJson(reader, CMDeploymentTemplate.class);
		} catch (JsonSyntaxException | JsonIOException | IOException e) {
			e.printStackTrace();
			LOGGER.error("Unable to get  CMDeploymentTemplate Object.", e);
		}
		return cmDeploymentTemplate;
	}
	
	public List<Cluster> getClusters(){
		List<Cluster> clusters = null;
		// Each call triggers a fresh file read, so repeated calls return separate object graphs.
		clusters = getCMDeploymentTemplate().getClusters();
		return clusters;
	}

	/**
	 * Logs each service's name and display name at debug level, then returns the cluster's service
	 * list.
	 */
	public List<Service> getAllServices(Cluster cluster) {
		List<Service> services = null;
		services = cluster.getServices();
		LOGGER.debug("All Service Present in Cluster : "
				+ cluster.getDisplayName() + " are as following:");
		for (Service service : services) {
			LOGGER.debug(service.getName() + "\t" + service.getDisplayName());
		}
		return services;
	}

	/**
	 * Membership is decided by Service.equals against each entry of the cluster's list. A miss is
	 * logged at error level, so a lookup on an absent service leaves an error line in the log as
	 * well as returning null.
	 */
	public boolean doesServiceExistInCluster(Cluster cluster, Service service) {
		boolean result = false;
		List<Service> services = cluster.getServices();
		for (Service tmpService : services) {
			if (tmpService.equals(service)) {
				result = true;
				break;
			}
		}
		if(!result) {
			LOGGER.error("Cluster: " + cluster.getDisplayName() + " does not have Service : "
					+ service.getDisplayName());
		}
		return result;
	}

	/**
	 * If no service matches, null is returned. Only the argument is lowercased, so a stored name must
	 * already be lowercase to match. Example: "HDFS" finds a service named "hdfs".
	 */
	public Service getRoleByServiceName(Cluster cluster,
			List<Service> services, String serviceName) {
		Service service = null;
		// A candidate must both belong to the cluster and match by name. A list entry outside the
		// cluster is skipped after doesServiceExistInCluster logs it.
		for (Service tmpService : services) {
			service = tmpService;
			if (doesServiceExistInCluster(cluster, service)) {
				if (service.getName().equals(serviceName.toLowerCase())) {
					return service;
				}
			}
		}
		return null;
	}
	
	/**
	 * Same as getRoleByServiceName: with no match null is returned. Only
	 * the argument is uppercased, so stored types must already be uppercase.
	 */
	public Service getRoleByServiceType(Cluster cluster,
			List<Service> services, String serviceType) {
		Service service = null;
		// Same scan as getRoleByServiceName, but comparing getType instead of getName.
		for (Service tmpService : services) {
			service = tmpService;
			if (doesServiceExistInCluster(cluster, service)) {
				if (service.getType().equals(serviceType.toUpperCase())) {
					return service;
				}
			}
		}
		return null;
	}	

	public List<Role> getServiceRoles(Cluster cluster, Service service) {
		List<Role> serviceRoles = null;
		// Null means the service is not in the cluster; otherwise the service's role list is
		// returned as it is.
		if (doesServiceExistInCluster(cluster, service)) {
			serviceRoles = service.getRoles();
		}
		return serviceRoles;
	}

	public Role getServiceRoleBasedOnType(Cluster cluster, Service service,
			String roleType) {
		Role role = null;
		// Uppercasing lets callers pass "datanode" or "DATANODE". Stored role types must be
		// uppercase to match, and the first matching role wins.
		roleType = roleType.toUpperCase();
		if (doesServiceExistInCluster(cluster, service)) {
			List<Role> roles = service.getRoles();
			for (Role tmpRole : roles) {
				if (tmpRole.getType().equals(roleType)) {
					role = tmpRole;
					break;
				}
			}
		}
		return role;
	}

	public Config getRoleConfig(Cluster cluster, Service service, String roleType) {
		Config config = null;
		if (doesServiceExistInCluster(cluster, service)) {
			List<Role> roles = service.getRoles();
			for (Role tmpRole : roles) {
				// Unlike getServiceRoleBasedOnType, roleType is compared exactly, so "datanode"
				// does not match a stored "DATANODE". A matching role with no config also yields
				// null.
				if (tmpRole.getType().equals(roleType)) {
					config = tmpRole.getConfig();
					break;
				}
			}
		}
		return config;
	}
	
	public List<Item> getRoleConfigItems(Cluster cluster, Service service, String roleType, Config config) {
		List<Item> configItems = null;
		if (doesServiceExistInCluster(cluster, service)) {
			List<Role> roles = service.getRoles();
			for (Role tmpRole : roles) {
				if (tmpRole.getType().equals(roleType)) {
					// The config argument is overwritten with the first matching role's config, so
					// the result depends only on roleType. Null comes back when no role matches or
					// that role has no config.
					config = tmpRole.getConfig();
					if (config != null) {
						configItems = config.getItems();
					}
					break;
				}
			}
		}
		return configItems;
	}

	public void printcConfigItems(List<Item> list) {
		// A null list logs nothing; otherwise each item is logged at debug level with its
		// sensitive flag.
		if (list != null) {
			for (Item item : list) {
				LOGGER.debug(item.getName() + " = " + item.getValue()
						+ "\t[sensitive]=" + item.getSensitive());
			}
		}
	}
	
	public void printListItems(Map<Object,Object> map) {
		for(Map.Entry<Object, Object> entry: map.entrySet()) {
			LOGGER.info("Key = " + entry.getKey() + ", Value = " + entry.getValue());
		}
	}
	
	public RoleConfigGroupRef getRoleConfigGroupRefForRole(Cluster cluster, Service service, String roleType) {
		RoleConfigGroupRef roleConfigGroupRef = null;
		if (doesServiceExistInCluster(cluster, service)) {
			List<Role> roles = service.getRoles();
			for (Role tmpRole : roles) {
				// Exact, case-sensitive type match; the first matching role's reference is
				// returned, or null if none matches.
				if (tmpRole.getType().equals(roleType)) {
					roleConfigGroupRef = tmpRole.getRoleConfigGroupRef();
					break;
				}
			}
		}
		return roleConfigGroupRef;
	}
	
	public List<RoleConfigGroup> getRoleConfigGroupsForService(Cluster cluster, Service service){
		List<RoleConfigGroup> roleConfigGroups = null;
		if (doesServiceExistInCluster(cluster,service)) {
			roleConfigGroups = service.getRoleConfigGroups();
		}
		return roleConfigGroups;
	}
	
	public RoleConfigGroup getRoleConfigGroupByConfigGroupName(Cluster cluster, Service service, String configGroupName) {
		RoleConfigGroup roleConfigGroup = null;
		List<RoleConfigGroup> roleConfigGroups = null;
		if (doesServiceExistInCluster(cluster,service)) {
			roleConfigGroups = service.getRoleConfigGroups();
			for(RoleConfigGroup rfg : roleConfigGroups) {
				// Returns the first group whose name equals configGroupName exactly.
				if(rfg.getName().equals(configGroupName)) {
					roleConfigGroup = rfg;
					break;
				}
			}
		}
		return roleConfigGroup;
	}
	
	public RoleConfigGroup getRoleConfigGroupByRoleType(Cluster cluster, Service service, String roleType) {
		RoleConfigGroup roleConfigGroup = null;
		List<RoleConfigGroup> roleConfigGroups = null;
		if (doesServiceExistInCluster(cluster,service)) {
			roleConfigGroups = service.getRoleConfigGroups();
			for(RoleConfigGroup rfg : roleConfigGroups) {
				// Matches on the group's role type. When several groups share one type, for
				// example a base group plus custom ones, the earliest in the list is returned.
				if(rfg.getRoleType().equals(roleType)) {
					roleConfigGroup = rfg;
					break;
				}
			}
		}
		return roleConfigGroup;
	}
	
	public Config getConfigByRoleConfigGroup(Cluster cluster, Service service,RoleConfigGroup roleConfigGroup) {
		Config config = null;
		if (doesServiceExistInCluster(cluster,service)) {
			// Only the service's membership is checked; the group itself is not verified to belong
			// to that service.
			config = roleConfigGroup.getConfig();
		}
		return config;
	}
	
	public List<Item> getConfigItemsByRoleConfigGroup(Cluster cluster, Service service,Config config) {
		List<Item> configItems = null;
		if (doesServiceExistInCluster(cluster,service)) {
			// As with getConfigByRoleConfigGroup, config is only gated by the service check.
			configItems = config.getItems();
		}
		return configItems;
	}
	
	public static void main(String[] args) {
		CMDeploymentTemplateParser parser = null;
		List<Cluster> clusters = null;
		try {
			parser = new CMDeploymentTemplateParser();
			// allClusterServices holds the first cluster's services, which the examples look up.
			clusters = parser.getCMDeploymentTemplate().getClusters();				
			for(Cluster cluster: clusters) {
				List<Service> services = parser.getAllServices(cluster);
				// Reference comparison with the first element picks out the first cluster.
				if (cluster == clusters.get(0)) {
					parser.allClusterServices = services;
				}
			}
			// Only runTests_1 is run from here.
			parser.runTests_1(parser, clusters);	
		}catch(Exception e) {
			e.printStackTrace();
		}			
	}	
	
	public void runTests(CMDeploymentTemplateParser parser,List<Cluster> clusters){
		// Assumes the first cluster has an hdfs service with a DATANODE role. A null lookup result
		// makes the next dereference throw; the catch prints it, and the remaining examples are
		// skipped.
		try {
			LOGGER.debug("\n\n ====== Example-1 ======");
			
			// == Example - 1 ==
			Service service = parser.getRoleByServiceName(clusters.get(0),parser.allClusterServices, "hdfs");
			LOGGER.trace("HDFS Service: " + service.getDisplayName() +"\t" + service.getConfig());
			
			LOGGER.debug("\n\n ====== Example-2 ======");
			// == Example - 2 ==
			service = parser.getRoleByServiceName(clusters.get(0),parser.allClusterServices, "hdfs");			
			Role dataNodeRole = parser.getServiceRoleBasedOnType(
					clusters.get(0), service, "DATANODE");
			LOGGER.debug("DataNode Role : " + dataNodeRole.getName());
			
			LOGGER.debug("\n\n ====== Example-3 ======");			
			// == Example - 3 ==
			Config dnConfig = parser.getRoleConfig(clusters.get(0), service, "DATANODE");
			List<Item> configItems = parser.getRoleConfigItems(clusters.get(0),service, "DATANODE", dnConfig);
			parser.printcConfigItems(configItems);
			
			LOGGER.debug("\n\n ====== Example-4 ======");
			// == Example - 4 ==
			RoleConfigGroupRef roleConfigGroupRef = parser.getRoleConfigGroupRefForRole(clusters.get(0),service,"DATANODE");
			LOGGER.debug("For DataNode RoleConfigGroupRef Name is : " + roleConfigGroupRef.getRoleConfigGroupName());
			
			LOGGER.debug("\n\n ====== Example-5 ======");
			// == Example - 5 ==
			RoleConfigGroup roleConfigGroup = parser.getRoleConfigGroupByRoleType(clusters.get(0), service, "DATANODE");
			List<Item> configItemsList = roleConfigGroup.getConfig().getItems();
			parser.printcConfigItems(configItemsList);
			
			LOGGER.debug("\n\n ====== Example-6 ======");
			// == Example - 6 ==
			Cache.getInstance().getUserProp();
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void runTests_1(CMDeploymentTemplateParser parser,List<Cluster> clusters){
			// Unlike runTests, this method has no catch of its own, so any exception reaches
			// main's handler.
			Service service = null;
			LOGGER.info("\n\n ====== Example-7 (Zookeeper Test) ======");
			// == Example - 7 ==
			service = parser.getRoleByServiceName(clusters.get(0),parser.allClusterServices, "zookeeper");			
			
			Config dnConfig = parser.getRoleConfig(clusters.get(0), service, "SERVER");
			dnConfig = null;
	}
}
