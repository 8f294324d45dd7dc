/*
 * Works out the application's name, short name and version once at startup and serves them through
 * getters. The version comes first from the manifest of the package that holds the main
 * application class. Failing that, it comes from the build properties with three leading segments
 * removed, and otherwise it is the text unknown.
 */
package com.wellerix.migration.cma.master.server.info;

import com.wellerix.migration.cma.master.commons.info.InfoService;

import jakarta.annotation.PostConstruct;

import java.util.Optional;

import lombok.Getter;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * The service containing the name and version of the application
 */
@Service
public class InfoServiceImpl implements InfoService {

    private final ApplicationContext context;
    private final BuildProperties buildProperties;
    @Getter
    private String appVersion;
    @Getter
    private final String appName = "Cloudera Migration Assistant";
    @Getter
    private final String appShortName = "CMA";

    public InfoServiceImpl(ApplicationContext context, BuildProperties buildProperties) {
        this.context = context;
        this.buildProperties = buildProperties;
    }

    @PostConstruct
    void init() {
        // Takes the first bean annotated with @SpringBootApplication, and the package of its class
        // supplies Implementation-Version. That value is null when the manifest entry is not
        // available, and an empty bean map also falls through to the fallback.
        appVersion = context.getBeansWithAnnotation(SpringBootApplication.class)
                .entrySet()
                .stream()
                .findFirst()
                .flatMap(es -> {
                    var implementationVersion = es.getValue().getClass().getPackage().getImplementationVersion();
                    return Optional.ofNullable(implementationVersion);
                })
                .orElseGet(() -> Optional.ofNullable(buildProperties.getVersion())
                        .map(InfoServiceImpl::getRealVersionFromBuildProperties)
                        .orElse("unknown"));
    }

    /**
     * Strips the leading three numeric segments from the build version.
     * e.g. if version is "1.0.0.1.2023.0.4", this function will return "1.2023.0.4".
     */
    public static String getRealVersionFromBuildProperties(String version) {
        String regex = "^\\d+\\.\\d+\\.\\d+\\.";
        return version.replaceFirst(regex, "");
    }
}
