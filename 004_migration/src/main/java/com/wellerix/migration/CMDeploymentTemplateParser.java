/*
 * Reads a deployment template from a fixed JSON file with Gson and offers lookups that walk it
 * from cluster to service, role, role config group, config and config items. Nearly every lookup
 * first calls doesServiceExistInCluster, so a service absent from the cluster yields null plus an
 * error log line rather than an exception. Each getCMDeploymentTemplate or getClusters call
 * rereads the file. The only kept state is allClusterServices, which main fills with the first
 * cluster's services before running the example lookups that iterate it.
 */
package com.wellerix.migration;

import com.wellerix.migration.cmtemplate.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.Cluster;
import com.wellerix.migration.cmtemplate.Config;
import com.wellerix.migration.cmtemplate.Item;
import com.wellerix.migration.cmtemplate.Role;
import com.wellerix.migration.cmtemplate.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.RoleConfigGroupRef;
import com.wellerix.migration.cmtemplate.Service;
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
			.getLogger(CMDeploymentTemplateParser.class);
	/**
	 * Source of every template read; getCMDeploymentTemplate opens this path on each call.
	 */
	private static String cmDeploymentTemplatePath="/Users/exampleuser/NotBackedUp/CM_Migration/CMMigration1/CMDeploymentTemplate.json";
	/**
	 * Set by main to the first cluster's service list and null until then, so passing it to the
	 * name or type lookups earlier throws NullPointerException in their loops.
	 */
	public List<Service> allClusterServices = null;

	public void parseAndConvert() throws JsonSyntaxException,
			JsonIOException, FileNotFoundException {
		
	}

	public CMDeploymentTemplate getCMDeploymentTemplate()  {
		
		// Pretty printing only shapes JSON output, which this method never produces; it only
		// deserializes.
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		// Kept as the result when opening or parsing fails, so the catch path hands back an empty
		// template object rather than null.
		CMDeploymentTemplate cmDeploymentTemplate=new CMDeploymentTemplate();
		// try-with-resources closes the reader whether parsing succeeds or throws.
		try (FileReader reader = new FileReader(cmDeploymentTemplatePath)) {
			cmDeploymentTemplate = gson.fromJson(reader, CMDeploymentTemplate.class);
		} catch (JsonSyntaxException | JsonIOException
				| IOException e) {
			// The error is printed, logged and then swallowed, so callers cannot tell a failed
			// read from an empty template.
			e.printStackTrace();
			LOGGER.error("Unable to get  CMDeploymentTemplate Object.",e);
		}
		
		return cmDeploymentTemplate;
		
	}
	
	/**
	 * Rereads and reparses the file on every call, so repeated calls yield separate object trees.
	 */
	public List<Cluster> getClusters(){
		List<Cluster> clusters = null;
		clusters=getCMDeploymentTemplate().getClusters();
		return clusters;
		
	}
	
	/**
	 * Logs each service's name and display name at debug level and returns whatever
	 * cluster.getServices() returns; a null list makes the loop throw NullPointerException.
	 */
	public List<Service> getAllServices(Cluster cluster){
		List<Service> services = null;
		services=cluster.getServices();
		LOGGER.debug("All Service Present in Cluster : "+cluster.getDisplayName()+" are as following:");
		for(Service service:services){
			LOGGER.debug(service.getName()+"\t"+service.getDisplayName());
		}
		return services;
		
	}
	
	/**
	 * Linear search using Service.equals that returns true at the first match. A miss in a
	 * non-empty list logs an error, an empty list returns false silently, and a null service is
	 * logged with a null display name.
	 */
	public boolean doesServiceExistInCluster(Cluster cluster,Service service){
		boolean result=false;
		List<Service> services = cluster.getServices();
		for(Service tmpService:services){
			if (tmpService.equals(service)){
				result=true;
				return result;
			}
		}
		// Only report a missing service once the whole list has been checked
		if (!services.isEmpty()) {
			LOGGER.error("Cluster: "+cluster.getDisplayName()+" does not have Service : "+(service != null ? service.getDisplayName() : null));
		}
		return result;
	}
	
	/**
	 * Returns the first listed service whose name equals serviceName lowercased, so "HDFS" and
	 * "hdfs" both find a service named "hdfs". The membership check runs per candidate, so each
	 * non-member listed before the match logs an error.
	 */
	public Service getRoleByServiceName(Cluster cluster,List<Service> services,String serviceName){
		Service service=null;
		for(Service tmpService:services){
			service=tmpService;
			if(doesServiceExistInCluster(cluster,service) && service.getName().equals(serviceName.toLowerCase())){
				return service;
			}		
		}
		return null;
	}
	
	/**
	 * Same search by type, but the argument is uppercased, so "hdfs" matches a service of type
	 * "HDFS".
	 */
	public Service getRoleByServiceType(Cluster cluster,List<Service> services,String serviceType){
		Service service=null;
		for(Service tmpService:services){
			service=tmpService;
			if(doesServiceExistInCluster(cluster,service) && service.getType().equals(serviceType.toUpperCase())){
				return service;
			}		
		}
		return null;
	}
	
	/**
	 * Returns null, not an empty list, when the service is not in the cluster.
	 */
	public List<Role> getServiceRoles(Cluster cluster,Service service){
		List<Role> serviceRoles=null;
		if(doesServiceExistInCluster(cluster,service) ){
			serviceRoles= service.getRoles();
		}
		return serviceRoles;
	}
	
	/**
	 * Uppercasing first means "datanode" finds a role of type "DATANODE"; returns the first
	 * matching role or null.
	 */
	public Role getServiceRoleBasedOnType(Cluster cluster,Service service,String roleType){
		Role role=null;
		roleType=roleType.toUpperCase();
		if(doesServiceExistInCluster(cluster,service)){
			List<Role> roles=service.getRoles();
			for(Role tmpRole:roles){
				if(tmpRole.getType().equals(roleType)){
					return tmpRole;
				}
			}
		}
		return role;
		
	}
	/**
	 * roleType is compared exactly as given, so "datanode" does not match a "DATANODE" role;
	 * returns the first matching role's config, which may itself be null.
	 */
	public Config getRoleConfig(Cluster cluster,Service service,String roleType){
		Config config=null;
		if(doesServiceExistInCluster(cluster,service)){
			List<Role> roles=service.getRoles();
			for(Role tmpRole:roles){
				if(tmpRole.getType().equals(roleType)){
					config=tmpRole.getConfig();
					return config;
				}
			}
		}
		return config;
		
	}
	
	public List<Item> getRoleConfigItems(Cluster cluster,Service service,String roleType,Config config){
		List<Item> configItems = null;
		if(doesServiceExistInCluster(cluster,service)){
			List<Role> roles=service.getRoles();
			for(Role tmpRole:roles){
				if(tmpRole.getType().equals(roleType)){
					// The config argument is overwritten with the matched role's config, so the
					// value passed in never affects the result; a matching role without a config
					// yields null.
					config=tmpRole.getConfig();
					if(config!=null){
						configItems=config.getItems();
					}
					return configItems;
				}
			}
		}
		return configItems;
	}
	
	/**
	 * A null list is ignored; each item is logged at debug level together with its sensitive flag.
	 */
	public void printcConfigItems(List<Item> list){
		if(list!=null){
			for(Item item:list){
				LOGGER.debug(item.getName()+" = "+item.getValue()+"\t[sensitive]="+item.getSensitive());
			}
		}
	}
	
	/**
	 * Logs at info level; a null map throws NullPointerException.
	 */
	public void printListItems(Map<Object, Object> map){
		 for (Map.Entry<Object, Object> entry : map.entrySet()) {
             LOGGER.info("Key = " + entry.getKey() +
                          ", Value = " + entry.getValue());
         }
	}
	
	/**
	 * Exact, case-sensitive role type match; the first matching role's reference is returned, else
	 * null.
	 */
	public RoleConfigGroupRef getRoleConfigGroupRefForRole(Cluster cluster,Service service,String roleType){
		RoleConfigGroupRef roleConfigGroupRef=null;
		if(doesServiceExistInCluster(cluster,service)){
			List<Role> roles=service.getRoles();
			for(Role tmpRole:roles){
				if(tmpRole.getType().equals(roleType)){
					roleConfigGroupRef=tmpRole.getRoleConfigGroupRef();
					return roleConfigGroupRef;
				}
			}
		}
		return roleConfigGroupRef;
		
	}
	
	public List<RoleConfigGroup> getRoleConfigGroupsForService(Cluster cluster,Service service){
		List<RoleConfigGroup> roleConfigGroups = null;
		if(doesServiceExistInCluster(cluster,service)){
			roleConfigGroups=service.getRoleConfigGroups();				
			return roleConfigGroups;
		}
		return roleConfigGroups;
	}
	
	public RoleConfigGroup getRoleConfigGroupByConfigGroupName(Cluster cluster,Service service,String configGroupName){
		RoleConfigGroup roleConfigGroup = null;
		List<RoleConfigGroup> roleConfigGroups =  null;
		if(doesServiceExistInCluster(cluster,service)){
			roleConfigGroups=service.getRoleConfigGroups();	
			for(RoleConfigGroup group:roleConfigGroups){
				// Exact name match on the first group; a group with a null name throws
				// NullPointerException.
				if(group.getName().equals(configGroupName)){
					return group;
				}
			}
		}
		return roleConfigGroup;
	}
	
	public RoleConfigGroup getRoleConfigGroupByRoleType(Cluster cluster,Service service,String roleType){
		RoleConfigGroup roleConfigGroup = null;
		List<RoleConfigGroup> roleConfigGroups =  null;
		if(doesServiceExistInCluster(cluster,service)){
			roleConfigGroups=service.getRoleConfigGroups();	
			for(RoleConfigGroup group:roleConfigGroups){
				// Returns the first group whose role type equals roleType exactly, else null.
				if(group.getRoleType().equals(roleType)){
					return group;
				}
			}
		}
		return roleConfigGroup;
	}
	
	/**
	 * Cluster and service serve only the membership check; the config comes from roleConfigGroup,
	 * which must be non-null when the service is found.
	 */
	public Config getConfigByRoleConfigGroup(Cluster cluster,Service service,RoleConfigGroup roleConfigGroup){
		Config config=null;
		if(doesServiceExistInCluster(cluster,service)){
			config=roleConfigGroup.getConfig();			
		}
		return config;
	}
	
	
	/**
	 * The items come from the passed config, which must be non-null when the service is in the
	 * cluster; otherwise the result is null.
	 */
	public List<Item> getConfigItemsByRoleConfigGroup(Cluster cluster,Service service,Config config){
		List<Item> configItems=null;
		if(doesServiceExistInCluster(cluster,service)){
			configItems=config.getItems();				
			return configItems;
		}
		return configItems;
	}
	
	/**
	 * Loads the template once, logs every cluster's services, keeps the first cluster's list in
	 * allClusterServices, then runs runTests_1. Any exception, including an empty cluster list at
	 * clusters.get(0), is printed and ends the run.
	 */
	public static void main(String[] args)  {

		CMDeploymentTemplateParser parser = null;
		List<Cluster> clusters = null;
		try {
			parser = new CMDeploymentTemplateParser();

			clusters = parser.getCMDeploymentTemplate().getClusters();
			// Only the first cluster's services are kept in allClusterServices, matching the
			// examples' lookups against clusters.get(0).
			for (Cluster cluster : clusters) {
				List<Service> services = parser.getAllServices(cluster);
				// Reference comparison is enough because the loop visits the very element that
				// clusters.get(0) returns.
				if (cluster == clusters.get(0)) {
					parser.allClusterServices = services;
				}
			}
			parser.runTests_1(parser,clusters);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Runs examples against the first cluster and the services saved by main. A null from any
	 * lookup makes the next chained call throw NullPointerException, which is printed and skips
	 * the remaining examples.
	 */
	public void runTests(CMDeploymentTemplateParser parser,List<Cluster> clusters) {	 
		
		
		try {

			/**
			 * Example - 1 - Get the hdfs service.
			 */
			LOGGER.debug("\n\n ====== Example-1 ======");
			Service service=null;
			service=parser.getRoleByServiceName(clusters.get(0),parser.allClusterServices, "hdfs");
			LOGGER.trace("HDFS Service: "+service.getDisplayName()+"\t"+service.getConfig());
			
			/**
			 * Example - 2 - Using the "hdfs" service, get its DataNode role.
			 */
			LOGGER.debug("\n\n ====== Example-2 ======");
			service=parser.getRoleByServiceName(clusters.get(0),parser.allClusterServices, "hdfs");		
			Role dataNodeRole=null;
			dataNodeRole = parser.getServiceRoleBasedOnType(clusters.get(0),service, "DATANODE");
			LOGGER.debug("DataNode Role : "+dataNodeRole.getName());
			
			
			/**
			 * Example - 3 - Get and print all the configs for the DataNode role.
			 */
			LOGGER.debug("\n\n ====== Example-3 ======");
			Config dnConfig=null;
			List<Item> configItems=null;
			// getRoleConfig compares role types exactly, so this uppercase "DATANODE" must match
			// the template's casing.
			dnConfig = parser.getRoleConfig(clusters.get(0),service, "DATANODE");	
			configItems=parser.getRoleConfigItems(clusters.get(0),service, "DATANODE",dnConfig);	
			parser.printcConfigItems(configItems);				
			
          /**
           * Example - 4 - Get the "roleConfigGroupRef" of the DataNode role
           * to see which RoleConfig it uses.
           */				
			LOGGER.debug("\n\n ====== Example-4 ======");
			RoleConfigGroupRef roleConfigGroupRef=null;
			roleConfigGroupRef = parser.getRoleConfigGroupRefForRole(clusters.get(0),service, "DATANODE");	
			LOGGER.debug("For DataNode RoleConfigGroupRef Name is : "+roleConfigGroupRef.getRoleConfigGroupName());	
			
			/**
			 * Example - 5 - Find the RoleConfig by the service role type.
			 */
			LOGGER.debug("\n\n ====== Example-5 ======");
			RoleConfigGroup roleConfigGroup=null;
			roleConfigGroup = parser.getRoleConfigGroupByRoleType(clusters.get(0),service, "DATANODE");
			List<Item> configItemsList=roleConfigGroup.getConfig().getItems();			
			parser.printcConfigItems(configItemsList);		
			
			
			LOGGER.debug("\n\n ====== Example-6 ======");
			Cache.getInstance().getUserProp();
			
			
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Looks up the zookeeper service and its SERVER role config without logging the result, so
	 * beyond the header the only output is the error doesServiceExistInCluster logs when the
	 * service is missing.
	 */
	public void runTests_1(
			CMDeploymentTemplateParser parser, List<Cluster> clusters) {
		LOGGER.info("\n\n ====== Example-7 (Zookeeper Test) ======");
		Service service = null;
		service = parser.getRoleByServiceName(clusters.get(0),
				parser.allClusterServices, "zookeeper");

		Config dnConfig = null;
	
		dnConfig = parser.getRoleConfig(clusters.get(0), service,
				"SERVER");

		dnConfig = null;

	}

}
