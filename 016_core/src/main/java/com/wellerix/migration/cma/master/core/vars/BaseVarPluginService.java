/*
 * Base for plugin variable services that derive values from a transition: the source system user
 * of a cluster service, the transition's HQL directory, and the HDFS and Ozone filesystem path
 * prefixes. Subclasses reach the injected collaborators through these protected helpers. The
 * cluster client and the transition extension service are also exposed directly to subclasses,
 * while application properties stay private and are read only here.
 */
package com.wellerix.migration.cma.master.core.vars;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.master.commons.clusters.ClusterClientService;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.plugins.BasePluginService;
import com.wellerix.migration.cma.master.commons.plugins.PluginDetailsProvider;
import com.wellerix.migration.cma.master.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.master.commons.utils.InstanceUtils;
import com.wellerix.migration.cma.master.core.transitions.extensions.BaseTransitionExtensionService;

import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class BaseVarPluginService extends BasePluginService implements VarService {
    protected final ClusterClientService clusterClientService;

    protected final BaseTransitionExtensionService transitionExtensionService;

    private final ApplicationProperties applicationProperties;

    protected BaseVarPluginService(PluginDetailsProvider pluginDetailsProvider,
                                   ClusterClientService clusterClientService,
                                   BaseTransitionExtensionService transitionExtensionService,
                                   ApplicationProperties applicationProperties) {
        super(pluginDetailsProvider);
        this.clusterClientService = clusterClientService;
        this.transitionExtensionService = transitionExtensionService;
        this.applicationProperties = applicationProperties;
    }

    /**
     * Finds the source cluster's service of the given type, then reads that service's
     * process_username config from the source server. Any exception is logged and returned as
     * null, and so is a missing value.
     */
    protected String getSourceSystemUser(Transition transition, String serviceType) {
        try {
            String serviceName = SourceServiceUtils.findServiceNameByType(transition.getSource().getCluster(), serviceType);
            // For a service named hdfs-1 the key becomes hdfs-1::process_username.
            String hdfsSystemUserPathKey = "%s::process_username".formatted(serviceName);
            Object systemUserObject = clusterClientService.getConfigValue(transition.getSourceServer(), transition.getSourceClusterId(), hdfsSystemUserPathKey);
            return systemUserObject == null ? null : systemUserObject.toString();
        }
        catch (Exception e) {
            log.error("Error getting {} system user", serviceType, e);
            return null;
        }
    }

    protected String getHqlFile(Transition transition){
        String hqlsDir = transitionExtensionService.getHqlsDir(transition.getId());
        // On a master instance the path is made relative to the data directory, so /data and
        // /data/t/7/hqls give t/7/hqls. Path.relativize throws if only one of the two paths is
        // absolute.
        if(InstanceUtils.isMasterInstance()){
            hqlsDir = Path.of(applicationProperties.getData().getDir()).relativize(Path.of(hqlsDir)).toString();
        }
        return hqlsDir;
    }

    protected String getHdfsFsPathPrefix(){
        return applicationProperties.getTransition().getFsLocationProperties().getHdfsPathPrefix();
    }

    protected String getOzoneFsPathPrefix(){
        return applicationProperties.getTransition().getFsLocationProperties().getOzonePathPrefix();
    }
}
