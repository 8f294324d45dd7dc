package com.wellerix.migration.cmtemplate;

import com.wellerix.migration.common.Cache;

import java.util.ArrayList;
import java.util.List;

public class ComponentHelper {
	/**
	 * Get all components which supported by CM 
	 * 
	 */
	
	public static List<String> getCMComponentsOfSvc(String serviceName) {
		Cache		cacheObj = Cache.getInstance();
		// get CM components of service for eg. FLUME: { FLUME_AGENT }
		@SuppressWarnings( "unchecked" )
		List<String>		components = cacheObj.getServiceComponentMap().get(serviceName);
		List<String>		newLst = new ArrayList<>();
		if( components != null ) {
			for( String compTmp : components ) {
				// Components with a mapping are renamed and the others are kept as they are. An
				// unknown service yields an empty list, never null.
				if( cacheObj.getComponentsMapping().get(compTmp) != null ) {
					compTmp = cacheObj.getComponentsMapping().get(compTmp);
				}
				newLst.add(compTmp);
			}
		}
		return newLst;
	}
}
