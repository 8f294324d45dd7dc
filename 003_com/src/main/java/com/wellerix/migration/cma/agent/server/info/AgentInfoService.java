package com.wellerix.migration.cma.agent.server.info;

import com.wellerix.migration.cma.master.commons.info.InfoService;

import jakarta.annotation.PostConstruct;

import java.util.Optional;

import lombok.Getter;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * CMA Agent implementation of {@link InfoService}.
 */
@Service
public class AgentInfoService implements InfoService {

    private static final String APP_NAME = "Cloudera Migration Assistant Agent";

    private static final String APP_SHORT_NAME = "CMA Agent";

    private final ApplicationContext context;

    private final BuildProperties buildProperties;

    @Getter
    private String appVersion;

    public AgentInfoService(ApplicationContext context,
                            BuildProperties buildProperties) {
        this.context = context;
        this.buildProperties = buildProperties;
    }

    /**
     * Runs once after injection, so appVersion stays null until the bean is initialised.
     */
    @PostConstruct
    void init() {
        // If several beans carry @SpringBootApplication, whichever the map yields first decides.
        // The implementation version comes from the package's jar manifest and is null when none
        // is present.
        appVersion = context.getBeansWithAnnotation(SpringBootApplication.class).entrySet().stream()
                .findFirst()
                .flatMap(es -> {
                    // Pick the version from the implementation version of the Spring Boot Application class, when available
                    String implementationVersion = es.getValue().getClass().getPackage().getImplementationVersion();
                    return Optional.ofNullable(implementationVersion);
                })
                // Otherwise pick the version from the build properties with its leading numeric prefix removed
                .orElseGet(() -> Optional.of(getRealVersionFromBuildProperties(buildProperties.getVersion()))
                        // default to unknown
                        .orElse("unknown"));
    }

    /**
     * Example: "7.1.9.2.0" becomes "2.0". "1.2.3" is left unchanged because the pattern needs a
     * dot after the third number. Only the first match at the start is removed.
     */
    private static String getRealVersionFromBuildProperties(String version) {
        // Strip a leading `<number>.<number>.<number>.` prefix from the build version
        final String regex = "^\\d+\\.\\d+\\.\\d+\\.";
        return version.replaceFirst(regex, "");
    }

    public String getAppName() {
        return APP_NAME;
    }

    public String getAppShortName() {
        return APP_SHORT_NAME;
    }
}
