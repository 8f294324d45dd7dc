/*
 * Hands out the instance-side service implementation that matches the configured instance type. On
 * the first lookup it loads every bean from the Spring context of type CmaMasterService for a
 * MASTER instance, or of type CmaAgentService for any other type, and caches that list. Each call
 * then returns the first cached bean whose class is the requested type or one of its subtypes.
 */
package com.wellerix.migration.cma.core.instances;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.domain.instances.CmaInstanceType;
import com.wellerix.migration.cma.commons.instances.CmaAgentService;
import com.wellerix.migration.cma.commons.instances.CmaMasterService;
import com.wellerix.migration.cma.commons.instances.InstanceService;
import com.wellerix.migration.cma.commons.instances.InstanceServiceNotFoundException;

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
     * Stays null until the first lookup and is never reloaded, so beans added to the context
     * afterwards are not seen.
     */
    private List<InstanceService> instanceServices;
    private final ApplicationContext applicationContext;
    @Getter
    private final CmaInstanceType instanceType;

    public InstanceServiceSelector(ApplicationContext applicationContext, ApplicationProperties applicationProperties) {
        this.applicationContext = applicationContext;
        ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();
        this.instanceType = instance.getType();
    }

    public <T> T getInstanceService(Class<T> clazz) {
        if (instanceServices == null) {
            LOGGER.debug("loading instance services is started");
            this.instanceServices = new ArrayList<>(applicationContext.getBeansOfType(getInstanceService(instanceType)).values());
            LOGGER.debug("loading instance services is done!!!");
        }

        // When several beans match, the first one in the loaded list wins; when none match,
        // InstanceServiceNotFoundException names the instance type and the requested class.
        return instanceServices.stream()
                .filter(instanceService -> clazz.isAssignableFrom(instanceService.getClass()))
                .findFirst()
                .map(clazz::cast)
                .orElseThrow(() -> new InstanceServiceNotFoundException(instanceType, clazz));
    }

    private Class<? extends InstanceService> getInstanceService(CmaInstanceType instanceType) {
        if (instanceType == CmaInstanceType.MASTER) {
            return CmaMasterService.class;
        }
        return CmaAgentService.class;
    }
}
