/*
 * Supplies the application's fixed name, short name and version string to other components such as
 * the info endpoint. The name values are constants, and the version is worked out once after
 * construction by init() and then only read by the getters.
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
public class InfoServiceImpl implements InfoService
{
    private final ApplicationContext context;

    private final BuildProperties buildProperties;

    private String appVersion;

    private final String appName = "Cloudera Manager Assistant";

    private final String appShortName = "CMA";

    public InfoServiceImpl(ApplicationContext context, BuildProperties buildProperties)
    {
        this.context = context;
        this.buildProperties = buildProperties;
    }

    /**
     * Runs once after injection, before any getter can return a version; until then
     * getAppVersion() would return null.
     */
    @PostConstruct
    void init()
    {
        // Takes the first bean annotated with @SpringBootApplication and reads
        // Implementation-Version from its package's jar manifest. If there is no such bean or the
        // manifest has no version, it falls back to the build properties version, and if that is
        // null too it uses "unknown".
        appVersion = context.getBeansWithAnnotation(SpringBootApplication.class).entrySet().stream()
                .findFirst()
                .flatMap(es -> {
                    final Object applicationObject = es.getValue();
                    final String implementationVersion = applicationObject.getClass().getPackage().getImplementationVersion();
                    return Optional.ofNullable(implementationVersion);
                })
                .orElseGet(() -> Optional.ofNullable(buildProperties.getVersion())
                        .orElse("unknown"));
    }

    @Override
    public String getAppVersion()
    {
        return appVersion;
    }

    @Override
    public String getAppName()
    {
        return appName;
    }

    @Override
    public String getAppShortName()
    {
        return appShortName;
    }
}
