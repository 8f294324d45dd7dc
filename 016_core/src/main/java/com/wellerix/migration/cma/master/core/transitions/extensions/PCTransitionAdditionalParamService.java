/*
 * Registers the PC plugin's transition additional-parameter service as a Spring bean. All
 * behaviour is inherited from BaseTransitionAdditionalParamPluginService, which receives the
 * plugin details, parameter utilities, structure mapping service and Ozone location-change event
 * service. Apart from its name, the PC plugin annotation is its only difference from the PVC
 * variant.
 */
package com.wellerix.migration.cma.master.core.transitions.extensions;

import com.wellerix.migration.cma.master.commons.plugins.PcPluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.plugins.PluginService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamService;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamUtils;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.sources.scan.data.OzoneLocationChangeEventService;

import org.springframework.stereotype.Service;

@PcPluginService
@Service
public class PCTransitionAdditionalParamService extends BaseTransitionAdditionalParamPluginService
  implements TransitionAdditionalParamService, PluginService {

  public PCTransitionAdditionalParamService(PluginDetailsProvider pluginDetailsProvider,
      TransitionAdditionalParamUtils transitionAdditionalParamUtils,
      StructureMappingService structureMappingService,
      OzoneLocationChangeEventService ozoneLocationChangeEventService) {
    // Every dependency is handed straight to the base constructor in the order it expects, and
    // this class keeps none of them itself.
    super(pluginDetailsProvider, transitionAdditionalParamUtils, structureMappingService,
        ozoneLocationChangeEventService);
  }

}
