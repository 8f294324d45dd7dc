package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;

/**
 * Resolves what a side of the current conversion points at. The seven middle collaborators belong to
 * the web program (its stores of connections, configurations, datasets, jobs and results); the plugin
 * passes null and the engine works from the conversion alone.
 */
public class ConversionResultService {

    private final ExecutionContextService executionContextService;
    private final HcfsConfigProfileService hcfsConfigProfileService;

    public ConversionResultService(ExecutionContextService executionContextService,
                                   Object connections, Object configurations, Object datasets, Object jobs,
                                   Object conversionResults, Object dbMirrors, Object tableMirrors,
                                   HcfsConfigProfileService hcfsConfigProfileService) {
        this.executionContextService = executionContextService;
        this.hcfsConfigProfileService = hcfsConfigProfileService;
    }

    /**
     * The default namespace of a side's HCFS profile; null when the side has no profile.
     */
    public String getNamespace(Environment environment) {
        ConnectionDto connection = executionContextService.getConversionResult().getConnection(environment);
        if (connection == null) {
            return null;
        }
        try {
            return hcfsConfigProfileService.findByKey(connection.getHcfsConfigProfileKey())
                    .map(HcfsConfigProfile::getDefaultNamespace)
                    .orElse(null);
        } catch (RepositoryException e) {
            throw new IllegalStateException("Cannot read the HCFS profile of " + environment, e);
        }
    }
}
