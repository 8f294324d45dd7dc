/*
 * Turns the "host_groups" list of a Gson-parsed blueprint map into HostGroup objects with
 * components, hosts and per-group configurations, then feeds those objects into the shared Cache
 * singleton. parseAndGetHostGroupsObj must run first: updateGrpHostMappingCache and
 * getUnSupportedServices walk its result and expect each group's host and component lists to be
 * set, which the parser does for every group it returns. When a group lists no hosts, the static
 * Cache.dry_run flag decides between failing and adding one placeholder host.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.ToolException;
import com.wellerix.migration.Utils;
import com.wellerix.migration.blueprints.Component;
import com.wellerix.migration.blueprints.ConfigTypeValues;
import com.wellerix.migration.blueprints.Configuration;
import com.wellerix.migration.blueprints.Host;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.blueprints.TrickConfig;
import com.wellerix.migration.common.Cache;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostGroupHelper {
	final static Logger	LOGGER = LogManager.getLogger(HostGroupHelper.class);

	/**
	 * At runtime the elements are Gson LinkedTreeMaps despite the declared List<HostGroup>.
	 * Generics are erased, so the per-element casts succeed. A group without "components" fails
	 * with NullPointerException; one without "configurations" gets an empty list.
	 */
	@SuppressWarnings( "unchecked" )
	public static List<HostGroup> parseAndGetHostGroupsObj(Map<String, Object> bpMap) throws ToolException {
		List<HostGroup>	host_groups = (List<HostGroup>) bpMap.get("host_groups");
		List<HostGroup>	host_groupsNew = new ArrayList<>();
		HostGroup hostGroup = null;
		
		// A missing key stops the run, while an empty list passes and yields an empty result.
		if( host_groups == null ) {
			throw new ToolException("Blueprint does not have host information");
		}
		for( Object hostGroupObj : host_groups ) {
			LinkedTreeMap hostGroupMap = (LinkedTreeMap) hostGroupObj;
			hostGroup = new HostGroup();
			hostGroup.setName((String) hostGroupMap.get("name"));
			// Gson turns JSON numbers into Double, so a numeric cardinality would make this String
			// cast throw ClassCastException.
			hostGroup.setCardinality((String) hostGroupMap.get("cardinality"));
			
			// ******************* Components Starts **********************************
			List<Component>	componentLstNew = new ArrayList<>();
			List<Component>						compLst = (List<Component>) hostGroupMap.get("components");
			for( Object componentObj : compLst ) {
				LinkedTreeMap componentMap = (LinkedTreeMap) componentObj;
				Component c = new Component();
				// Only the "name" entry is the name; others such as provision_action are skipped.
				c.setName((String) componentMap.get("name"));
				componentLstNew.add(c);
			}
			hostGroup.setComponents(componentLstNew);
			// ******************* Components Ends **********************************
			
			// ******************* Hosts Starts **********************************
			List<Host>		hostGrpLstNew = new ArrayList<>();
			List<Host>		hostLst = (List<Host>) hostGroupMap.get("hosts");
			// there might be cases where host information might be missing in Blueprint
			if( hostLst != null && hostLst.size() > 0 ) {
				for( Object hostObj : hostLst ) {
					LinkedTreeMap hostMap = (LinkedTreeMap) hostObj;
					Host				host = new Host();
					// Only hostname, hostipaddress and rackid are copied and other keys are
					// ignored; any non-string value fails the String cast below, even for an
					// ignored key.
					Iterator		it4 = hostMap.entrySet().iterator();
					while( it4.hasNext() ) {
						Map.Entry entry = (Map.Entry) it4.next();
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						if( StringUtils.equals(key, "hostname") ) {
							host.setHostname(value);
						} else if( StringUtils.equals(key, "hostipaddress") ) {
							host.setHostip(value);
						} else if( StringUtils.equals(key, "rackid") ) {
							host.setRackid(value);
						}
					}
					hostGrpLstNew.add(host);
				}
				hostGroup.setHosts(hostGrpLstNew);
			} else {
				// Get dummy hosts
				if( !Cache.dry_run ) {
					throw new ToolException("Blueprint does not have host information");
				}
				// In dry run it is required for processing and generating template
				Host host = new Host();
				// For a group named "master" this gives "xxx-master.hosts.example", so every
				// placeholder name stays distinct per group name.
				host.setHostname("xxx-" + hostGroup.getName() + ".hosts.example");
				Random rand = new Random();
				// get random ip
				host.setHostip("172.26.64." + rand.nextInt(256));
				hostGrpLstNew.add(host);
				hostGroup.setHosts(hostGrpLstNew);
			}
			// ******************* Hosts Ends **********************************
			
			// ******************* Blueprint Config for Cluster Starts **********************************
			List<Configuration> confGrpLstNew = new ArrayList<>();
			List<Configuration>		confLst = (List<Configuration>) hostGroupMap.get("configurations");
			for( Object confObj : confLst == null ? new ArrayList<Configuration>() : confLst ) {
				LinkedTreeMap confObjMap = (LinkedTreeMap) confObj;
				Configuration configuration = new Configuration();
				Iterator		it5 = confObjMap.entrySet().iterator();
				// One TrickConfig serves all keys of this configuration object, so if it holds
				// several config types, each pass overwrites the type and values and only the last
				// entry remains.
				TrickConfig trickConfig = new TrickConfig();
				while( it5.hasNext() ) {
					Map.Entry confTypeEntry = (Map.Entry) it5.next();
					trickConfig.setConfigType((String) confTypeEntry.getKey());
					LinkedTreeMap	confTypeValuesMap = (LinkedTreeMap) confTypeEntry.getValue();
					Iterator		it6 = confTypeValuesMap.entrySet().iterator();
					ConfigTypeValues configTypeValues = new ConfigTypeValues();
					// A fresh map per config type keeps properties of different types apart;
					// non-string values fail the String cast.
					Map<String, String>			confMap = new HashMap<>();
					while( it6.hasNext() ) {
						Map.Entry confTypeValueEntry = (Map.Entry) it6.next();
						LOGGER.trace("parseAndGetHostGroupsObj => pairs2 = " + confTypeValueEntry);
						confMap.put((String) confTypeValueEntry.getKey(), (String)confTypeValueEntry.getValue());
					}
					configTypeValues.setFinalConfigProperties(confMap);
					trickConfig.setConfigTypeValues(configTypeValues);
				}
				configuration.setConfigType(trickConfig);
				confGrpLstNew.add(configuration);
			}
			hostGroup.setConfigurations(confGrpLstNew);
			// ******************* Blueprint Config for Cluster Ends **********************************
			host_groupsNew.add(hostGroup);
		}
		return host_groupsNew;
	}
	
	/**
	 * Stores group name to hostnames in the cache and logs the host total; a repeated group name
	 * replaces the earlier entry, yet its hosts are still added to count, and dry-run placeholders
	 * are counted too.
	 */
	public static void updateGrpHostMappingCache(List<HostGroup> host_groups) {
		Cache				cache = Cache.getInstance();
		int					count = 0;
		for (HostGroup hostGroup : host_groups) {
			String grpName = hostGroup.getName();
			List<Host> hosts = hostGroup.getHosts();
			List<String> hostsNewLst = new ArrayList<>();
			for (Host host : hosts ) {
				hostsNewLst.add(host.getHostname());
				count++;
			}
			cache.getGrpHostMapping().put(grpName, hostsNewLst);
		}
		Utils.logToConsole("Total number of hosts in blueprint: " + count);
	}
	
	/**
	 * Collects, in first-seen order and without duplicates, the service mapped to each component
	 * whose name is a key of the cache's component-no-service map; components without a key there
	 * add nothing.
	 */
	public static List<String> getUnSupportedServices( List<HostGroup> hostGroups ) {
		List<String>					servicesLst = new ArrayList<>();

		Map<String,String>		srcMap = Cache.getInstance().getComponentNoServiceMap();
		for (HostGroup hostGroup : hostGroups) {
			List<Component>		componentList = hostGroup.getComponents();
			for (Component component : componentList ) {
				String		componentName = component.getName();
				if( srcMap.containsKey(componentName) && !servicesLst.contains(srcMap.get(componentName))) {
					servicesLst.add(srcMap.get(componentName));
				}
			}
		}
		return servicesLst;
	}

}
