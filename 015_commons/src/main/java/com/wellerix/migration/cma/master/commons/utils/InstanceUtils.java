/*
 * Reports this instance's role by reading the instance type from the ApplicationProperties bean.
 * The isXxx checks compare that type with a single enum constant.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;

public class InstanceUtils {

    private InstanceUtils() {
    }

    public static boolean isMasterInstance() {
        return getCurrentInstanceType() == CmaInstanceType.MASTER;
    }

    public static boolean isAgentInstance() {
        return getCurrentInstanceType() == CmaInstanceType.AGENT;
    }

    public static boolean isStandaloneInstance() {
        return getCurrentInstanceType() == CmaInstanceType.STANDALONE;
    }

    public static CmaInstanceType getCurrentInstanceType() {
        ApplicationProperties applicationProperties = getApplicationProperties();
        return applicationProperties.getInstance().getType();
    }

    /**
     * The bean is fetched through ApplicationContextProvider on every call, so each result
     * reflects whatever context that provider returns at the time of the call.
     */
    private static ApplicationProperties getApplicationProperties() {
        return ApplicationContextProvider.getApplicationContext().getBean(ApplicationProperties.class);
    }
}
