/*
 * Works out the Ranger repository name for a service's plugin property from the cluster name in
 * the user properties and the ranger-env flags cached from the blueprint. getHadoopRangerRepoName
 * is the HDFS entry point into getServiceRepoName.
 */
package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.common.Cache;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RepoHelper {
	final static Logger LOGGER = LogManager.getLogger(ConfigHelper.class);
	
	
	/**
	 * Replaces a {{repo_name}} value with a name derived from the key, for example key
	 * "ranger.plugin.yarn.service.name" with cluster "c1" gives "c1_yarn", and hdfs gives
	 * "c1_hadoop". Any value, replaced or not, is returned only if the service's plugin flag is
	 * "Yes".
	 */
	@SuppressWarnings( "unchecked" )
	public static String getServiceRepoName(String key, String val, String serviceName) {
		if (StringUtils.contains(val, "{{repo_name}}")) {
			String	clusterName = Cache.getInstance().getUserProp().getProperty("ambari.cluster.name");
	    	// The lazy group takes the text between "ranger.plugin." and ".service.name"; without
	    	// a match the value keeps its placeholder.
	    	Pattern	pattern = Pattern.compile("ranger.plugin.(.*?).service.name");
	    	Matcher m = pattern.matcher(key);
	    	if (m.find()) {
	    		val = m.group(1);
	    		if( StringUtils.equals(val, "hdfs")) {
	    			val = clusterName + "_" + "hadoop";
	    		}
	    		else {
	    			val =  clusterName + "_" + val;
	    		}
	    	}
		}
		// set repo name only when the plugin is enabled
		String flag = null;
		Map<String, String> configTypeMap = Cache.getInstance().getBpConfigsTypeMap().get("ranger-env");
		// Without ranger-env the flag stays null and the result is null, even for RANGER_KMS.
		if( configTypeMap != null ) {
			switch(serviceName.toUpperCase()) {
				case "HDFS":
					flag = configTypeMap.get("ranger-hdfs-plugin-enabled");
					break;
				case "YARN":
					flag = configTypeMap.get("ranger-yarn-plugin-enabled");
					break;
				case "HBASE":
					flag = configTypeMap.get("ranger-hbase-plugin-enabled");
					break;
				case "KNOX":
					flag = configTypeMap.get("ranger-knox-plugin-enabled");
					break;
				case "KAFKA":
					flag = configTypeMap.get("ranger-kafka-plugin-enabled");
					break;
				case "ATLAS":
					flag = configTypeMap.get("ranger-atlas-plugin-enabled");
					break;
				case "HIVE":
				case "HIVE_ON_TEZ":
					flag = configTypeMap.get("ranger-hive-plugin-enabled");
					break;
				case "RANGER_KMS":
					flag = "Yes";
					break;
				default:
			}
		}
		//enabled is check is different for KMS
		if( !StringUtils.equals(flag, "Yes")) {
			val = null;
			LOGGER.info("Ranger Plugin is not enabled for: " + serviceName + " , not setting the repo name");
		}
		return val;
	}
	
	public static String getHadoopRangerRepoName(Map<String, Map<String, String>> bpConfigTypeMap) {
		// The value comes from the given map, but the enabled check still reads ranger-env from
		// the Cache.
		Map<String, String> rangerSecMap = bpConfigTypeMap.get("ranger-hdfs-security");
		String				repoName = null;
		if( rangerSecMap != null ) {
			repoName = getServiceRepoName("ranger.plugin.hdfs.service.name", rangerSecMap.get("ranger.plugin.hdfs.service.name"), "hdfs");
		}
		return repoName;
	}
	
}
