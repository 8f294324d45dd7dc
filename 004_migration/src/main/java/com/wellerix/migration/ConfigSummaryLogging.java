/*
 * Logs the cached configuration summary as an indented tree, one info line each for a service, its
 * config names and each config key.
 */
package com.wellerix.migration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigSummaryLogging {
	
	static final Logger LOGGER = LogManager.getLogger(ConfigSummaryLogging.class);	


	public static void logConfigSummary(){
		
		Map<String, HashMap<String,List<String>>> confSummaryTmp=Cache.getInstance().getConfSummary();
		// Copying into a TreeMap sorts services alphabetically; config names within a service keep
		// HashMap iteration order, which is unsorted.
		Map<String, HashMap<String,List<String>>> sortedMap = new TreeMap<String, HashMap<String,List<String>>>(confSummaryTmp);
		Set<String> serviceset=sortedMap.keySet();
		for(String service:serviceset){
			LOGGER.info("\t"+service);
			HashMap<String,List<String>> configs=sortedMap.get(service);
			Set<String> confSet=configs.keySet();
			for(String configName:confSet){
				LOGGER.info("\t\t"+configName);
				List<String> confKeys=configs.get(configName);
				for(String confKey:confKeys){
					LOGGER.info("\t\t\t"+confKey);
				}
			}
		}
		
	}
}
