package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.Utils;
import com.wellerix.migration.cmtemplate.model.Config;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.model.ServiceRef;
import com.wellerix.migration.common.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CMRoleConfigService {

	static final Logger LOGGER = LogManager.getLogger(CMRoleConfigService.class
			.getName());

	private final ComponentConfigService componentConfigService;

	private final CMRoleConfigGroupService cmRoleConfigGroupService;

	/**
	 * The group service is built on the component service's ConfigHelper, so both convert configs
	 * with the same helper.
	 */
	public CMRoleConfigService(ComponentConfigService componentConfigService) {
		this(componentConfigService, new CMRoleConfigGroupService(
				componentConfigService.getConfigHelper()));
	}

	public CMRoleConfigService(ComponentConfigService componentConfigService,
							   CMRoleConfigGroupService cmRoleConfigGroupService) {
		this.componentConfigService = componentConfigService;
		this.cmRoleConfigGroupService = cmRoleConfigGroupService;
	}

	/**
	 * Generates all roles config group for a service based on the specific
	 * blueprint type.
	 *
	 * @param bpConfigTypeMap
	 * @param serviceName
	 * @param clusterName
	 * @return the base role config groups, one per component
	 */

	public List<RoleConfigGroup> generatedRolesConfigGroupsFromBP(
			Map<String, Map<String, String>> bpConfigTypeMap,
			String serviceName, String clusterName) {

		Cache cacheObj = Cache.getInstance();
		List<RoleConfigGroup> roleConfigGroupList = new ArrayList<RoleConfigGroup>();
		RoleConfigGroup roleConfigGroup = null;
		List<String> serviceConfigTypes = cacheObj.getServiceConfigTyepMap()
				.get(serviceName);
		List<String> serviceComponents = cacheObj.getServiceComponentMap().get(
				serviceName);
		String configType = null; // hdfs-site , yarn-site etc..

		// One ServiceRef instance is shared by every group built below. Its service name is
		// lowercased but set before the trim inside the loop.
		ServiceRef serviceRef = new ServiceRef();
		serviceRef.setServiceName(serviceName.toLowerCase());
		serviceRef.setClusterName(clusterName);

		// Fall back to the added-services map when no component list is known
		if(serviceComponents == null) {
			serviceComponents  = cacheObj.getServicesAddMap().get(serviceName);
		}

		// The component list must come from one of the two maps; a null list fails here.
		for (String component : serviceComponents) {
			String componentTmp = null;
			// Components with an entry in the mapping are renamed before use; others keep their
			// own name.
			componentTmp = cacheObj.getComponentsMapping().get(component);
			if(componentTmp !=null) component = componentTmp;
			component = component.trim();
			serviceName = serviceName.trim();
			LOGGER.info("--------------- ");
			LOGGER.info(String.format("Processing rolesConfig groups for : %s  ",
					Utils.generateBaseRoleName(serviceName, component)));
			roleConfigGroup = new RoleConfigGroup();
			roleConfigGroup.setRoleType(component);
			roleConfigGroup.setBase(true);
			roleConfigGroup.setDisplayName(serviceName.toLowerCase() + "-"
					+ component);
			roleConfigGroup.setName(Utils.generateBaseRoleName(serviceName, component));
			roleConfigGroup.setServiceRef(serviceRef);

			Config config = new Config();
			List<Item> itemList = null;
			Map<String, String> bpServiceConfigs = componentConfigService
					.getComponentSpecificConfigs(component, serviceConfigTypes,
							bpConfigTypeMap, serviceName, false);

			itemList = componentConfigService.getConfigHelper().getAsItemList(
					bpServiceConfigs);
			config.setItems(itemList);
			roleConfigGroup.setConfig(config);
			roleConfigGroupList.add(roleConfigGroup);
		}

		return roleConfigGroupList;
	}

	/**
	 * Check if the Role Config Group has Custom configs.
	 * @param roleConfigGroups
	 * @param customRoles
	 * @param serviceName
	 * @return the custom role config groups to add
	 */
	public List<RoleConfigGroup> getCustomRolesConfigGroups(
			List<RoleConfigGroup> roleConfigGroups, List<Role> customRoles, String serviceName) {

		// Maps each custom group name to the name it uses after duplicates merge. It is keyed by
		// group name alone, so the same name under two role types keeps whichever entry is written
		// last.
		Map<String,String> roleConfGrpNameTmp = new HashMap<String,String>();
		Map<String, Map<String, String>> customRoleMapTmp = new HashMap<String, Map<String, String>>();
		Cache cacheObj = Cache.getInstance();
		Map<String, Map<String, Map<String, String>>> customRoleGrpConfigMap =
				cacheObj.getCustomRoleGrpConfigMap();

		List<RoleConfigGroup> customRoleConfigGroupList = new ArrayList<RoleConfigGroup>();
		List<String> configgrpNew = new ArrayList<String>();

		//check if the custom role config is duplicate pick one group
		for(Map.Entry<String, Map<String, Map<String,String>>> entry : customRoleGrpConfigMap.entrySet()) {
			String roleName = entry.getKey();
			Map<String, Map<String, String>> configGroups = entry.getValue();
			Map<String, Map<String, String>> configGroupsNew = new HashMap<String, Map<String, String>>();
			// Within one role type, groups with equal config maps merge into the group already
			// kept; HashMap order decides which name survives. Example: g1={x=1}, g2={x=1},
			// g3={x=2} gives g2→g1 and g3→g3 when g1 is visited first.
			for (Map.Entry<String, Map<String,String>> entry1 : configGroups.entrySet()){ // foreach custom config grp for en entry
				String groupName = entry1.getKey();
				boolean merge = false;
				String grpName=null;
				// The first group of each role type is kept without an entry in
				// roleConfGrpNameTmp, so roles using it take the else branch below.
				if (configGroupsNew.size() == 0){
					configGroupsNew.put(groupName, entry1.getValue());
					continue;
				}
				// check if already exist or not
				for (Map.Entry<String, Map<String,String>> entry2 : configGroupsNew.entrySet()){
					grpName = entry2.getKey();
					if(entry2.getValue().equals(entry1.getValue())) {
						merge = true;
						break;
					}
				}
				if (merge) {
					// config group exist
					roleConfGrpNameTmp.put(entry1.getKey(), grpName);
				}else {
					configGroupsNew.put(groupName, entry1.getValue());
					roleConfGrpNameTmp.put(entry1.getKey(), entry1.getKey());
				}
			}
		}

		// update custom config for custom roles
		for(Role role : customRoles) {
			String groupName = role.getRoleConfigGroupRef().getRoleConfigGroupName();
			if(!role.isCustomConfigGroup()){
				// default config..no need to do anything
				continue;
			}else{
				// if not new then update associate role to correct group
				// check if config group already exist
				//if config group name is not same then compare the value.
				if(roleConfGrpNameTmp.containsKey(groupName)){
					// The role is pointed at the surviving name, and a group is built only when no
					// existing group already has that name.
					groupName = roleConfGrpNameTmp.get(groupName);
					role.getRoleConfigGroupRef().setRoleConfigGroupName(groupName);
					boolean exist = false;
					for(RoleConfigGroup roleConfigGroup : roleConfigGroups){
						if (roleConfigGroup == null){
							System.out.println("testing");
						}
						if (roleConfigGroup.getName().equals(groupName)){
							exist = true;
							break;
						}
					}
					if(!exist) {
						// create custom role config group
						RoleConfigGroup roleConfigGroup = cmRoleConfigGroupService.getNewRoleConfigGrp(
								roleConfigGroups, groupName, role, serviceName);
						// check if already exist in custom config group list
						if(roleConfigGroup != null && !isAlreadyExist(customRoleConfigGroupList, roleConfigGroup)){
							customRoleConfigGroupList.add(roleConfigGroup);
						}
					}
				}else{
					// Built without checking the groups passed in; only duplicates within the
					// returned list are skipped.
					RoleConfigGroup roleConfigGroup = cmRoleConfigGroupService.getNewRoleConfigGrp(
							roleConfigGroups, groupName, role, serviceName);
					// check if this role config group already exist
					if(roleConfigGroup != null && !isAlreadyExist(customRoleConfigGroupList, roleConfigGroup)){
						customRoleConfigGroupList.add(roleConfigGroup);
					}
				}
			}

		}

		return customRoleConfigGroupList;
	}

	/**
	 * Checks whether a role config group with the same name is already in the list.
	 * @param roleConfigGroups
	 * @param roleConfigGroup
	 * @return true if a group with that name is present
	 */

	private boolean isAlreadyExist(List<RoleConfigGroup> roleConfigGroups, RoleConfigGroup roleConfigGroup){
		// Compares names only, so two groups with the same name but different configs count as
		// one.
		for(RoleConfigGroup roleConfigGroup1 : roleConfigGroups){
			if(roleConfigGroup1.getName().equals(roleConfigGroup.getName())){
				return true;
			}
		}
		return false;
	}

}
