/*
 * Supplies the application's version, name and short name to callers of InfoService. The version
 * is worked out once, in init after construction, and kept in appVersion; the name and short name
 * are fixed strings.
 */
package com.wellerix.migration.am2cm.server.info;

import com.wellerix.migration.cma.commons.info.InfoService;

import java.util.Optional;

import javax.annotation.PostConstruct;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class InfoServiceImpl implements InfoService {

    private final ApplicationContext context;
    private final BuildProperties buildProperties;

    /**
     * Null until init runs, and the getter returns the stored value without recomputing it.
     */
    private String appVersion;
    private final String appName = "Cloudera Manager Assistant";
    private final String appShortName = "CMA";



    public InfoServiceImpl(ApplicationContext context, BuildProperties buildProperties) {
        this.context = context;
        this.buildProperties = buildProperties;
    }

    @PostConstruct
    void init() {
        // Prefer the implementation version of the boot application's package, then the build info
        appVersion = context.getBeansWithAnnotation(SpringBootApplication.class)
                .entrySet()
                .stream()
                .findFirst()
                .flatMap(es -> {
                    String implementationVersion = es.getValue().getClass().getPackage().getImplementationVersion();
                    return Optional.ofNullable(implementationVersion);
                })
                .orElseGet(() -> Optional.ofNullable(buildProperties.getVersion()).orElse("unknown"));
    }

    @Override
    public String getAppVersion() {
        return appVersion;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getAppShortName() {
        return appShortName;
    }
}
