package com.wellerix.migration.cma.master.commons.instances;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaAgentInstance;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceStatus;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;

import java.util.List;

/**
 * Provides an interface for managing CMA instances.
 */
public interface CmaInstanceProvider {
    /**
     * Creates an initial CMA instance in the system.
     */
    void createInitialInstance();

    /**
     * Retrieves a CMA instance by its identifier.
     *
     * @param cmaInstanceId the identifier of the CMA instance
     * @return the CMA instance details
     */
    CmaAgentInstance getCmaInstance(String cmaInstanceId);

    /**
     * Retrieves the current CMA instance details.
     *
     * @return the CMA instance details
     */
    CmaAgentInstance getCurrentCmaInstance();

    /**
     * Retrieves a CMA instance based on the specified instance type.
     *
     * @param cmaInstanceType the type of the CMA instance to be fetched
     * @return the CMA instance details
     */
    CmaAgentInstance getCmaInstance(CmaInstanceType cmaInstanceType);

    /**
     * Finds the instance bound to the given managed cluster. CmaInstanceNotFoundException has a
     * constructor taking this same key for reporting a failed lookup.
     */
    CmaAgentInstance getCmaInstanceByManagedClusterId(ManagedClusterPK managedClusterId);

    /**
     * Saves a list of CMA instances into the persistence layer or data store.
     *
     * @param cmaInstances varargs parameter containing CmaAgentInstance objects to be saved
     */
    void saveCmaInstances(CmaAgentInstance... cmaInstances);

    /**
     * Updates the status of a CMA instance.
     *
     * @param instanceId        the identifier of the CMA instance to update
     * @param cmaInstanceStatus the new status of the CMA instance
     */
    void updateCmaInstanceStatus(String instanceId, CmaInstanceStatus cmaInstanceStatus);

    /**
     * Retrieves a collection of online CMA agent instances.
     *
     * @return a collection of online CMA agent instances
     */
    List<CmaAgentInstance> getOnlineAgentInstances();
}
