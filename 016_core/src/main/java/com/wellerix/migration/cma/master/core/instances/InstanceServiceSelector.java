/*
 * Picks the service beans that match the configured instance type, master or agent. The
 * constructor fixes that type from application properties. On its first call, getInstanceService
 * loads all beans of the matching service interface from the Spring context and caches them. Every
 * call then returns the first cached bean assignable to the requested class.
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

  private List<InstanceService> instanceServices;

  private final ApplicationContext applicationContext;

  @Getter
  private final CmaInstanceType instanceType;

  public InstanceServiceSelector(ApplicationContext applicationContext, ApplicationProperties applicationProperties) {
    this.applicationContext = applicationContext;
    ApplicationProperties.InstanceProperties instance = applicationProperties.getInstance();
    // The type is read once here and never changes, so the bean family chosen later is fixed for
    // this selector's life.
    this.instanceType = instance.getType();
  }

  public <T> T getInstanceService(Class<T> clazz) {
    // Beans are looked up lazily on first use and cached afterwards
    if (instanceServices == null) {
      LOGGER.debug("loading instance services is started");
      instanceServices = new ArrayList<>(applicationContext.getBeansOfType(getInstanceService(instanceType)).values());
      LOGGER.debug("loading instance services is done!!!");
    }

    // When several beans match, the order of the context's bean map decides which one is returned.
    // If none match, InstanceServiceNotFoundException reports both the instance type and the
    // requested class.
    return instanceServices.stream()
      .filter(it -> clazz.isAssignableFrom(it.getClass()))
      .findFirst()
      .map(clazz::cast)
      .orElseThrow(() -> new InstanceServiceNotFoundException(instanceType, clazz));
  }

  /**
   * Only MASTER maps to CmaMasterService; every other value, including null, falls through to
   * CmaAgentService.
   */
  private Class<? extends InstanceService> getInstanceService(CmaInstanceType instanceType) {
    if (instanceType == CmaInstanceType.MASTER) {
      return CmaMasterService.class;
    }
    return CmaAgentService.class;
  }
}
