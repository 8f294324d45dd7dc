/*
 * Returns the instance-service bean of a requested class for this process. When the configured
 * instance type is MASTER, it chooses among CmaMasterService beans, and among CmaAgentService
 * beans otherwise. Candidates are fetched from the Spring context on the first request and cached,
 * so no beans are looked up while this selector is being constructed.
 */
package com.wellerix.migration.cma.master.core.instances;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.master.commons.instances.CmaAgentService;
import com.wellerix.migration.cma.master.commons.instances.CmaMasterService;
import com.wellerix.migration.cma.master.commons.instances.InstanceService;
import com.wellerix.migration.cma.master.commons.instances.InstanceServiceNotFoundException;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class InstanceServiceSelector {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstanceServiceSelector.class);

    /**
     * Null until the first getInstanceService call fills it from the application context; later
     * calls reuse this list.
     */
    private List<InstanceService> instanceServices;
    private final ApplicationContext applicationContext;
    @Getter
    private final CmaInstanceType instanceType;

    public InstanceServiceSelector(ApplicationContext applicationContext, ApplicationProperties applicationProperties) {
        this.applicationContext = applicationContext;

        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();
        // The type is read once at construction, so later changes to the configured type do not
        // affect which service family is selected.
        this.instanceType = instance.getType();
    }

    public <T> T getInstanceService(Class<T> clazz) {
        if (instanceServices == null) {
            LOGGER.debug("loading instance services is started");
            instanceServices = new ArrayList<>(
                    applicationContext.getBeansOfType(getInstanceService(instanceType)).values());

            LOGGER.debug("loading instance services is done!!!");
        }

        // Picks the first cached bean whose class is clazz or a subtype of it, in the order the
        // context returned the beans, and throws when none matches.
        return instanceServices.stream()
                .filter(instanceService -> clazz.isAssignableFrom(instanceService.getClass()))
                .findFirst()
                .map(clazz::cast)
                .orElseThrow(() -> new InstanceServiceNotFoundException(instanceType, clazz));
    }

    /**
     * Every type other than MASTER, STANDALONE included, maps to the agent service family.
     */
    private Class<? extends InstanceService> getInstanceService(CmaInstanceType instanceType) {
        if (instanceType == CmaInstanceType.MASTER) {
            return CmaMasterService.class;
        }

        return CmaAgentService.class;
    }
}
