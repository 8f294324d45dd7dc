/*
 * Spring service that holds the application's display name, short name and version for the info
 * endpoint. The two name fields are constants. The version is filled once after construction, in
 * init, so it stays null until the container has run that hook.
 */
package com.wellerix.migration.cma.server.info;

import com.wellerix.migration.cma.commons.info.InfoService;

import jakarta.annotation.PostConstruct;

import java.util.Optional;

import lombok.Getter;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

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
    // Uses the manifest implementation version of the package of the first bean annotated with
    // @SpringBootApplication. When there is no such bean, or its manifest has no version, it falls
    // back to the build-properties version with the leading numeric triple stripped.
    appVersion = context.getBeansWithAnnotation(SpringBootApplication.class)
      .entrySet()
      .stream()
      .findFirst().flatMap(es -> {
        String implementationVersion = es.getValue().getClass().getPackage().getImplementationVersion();
        return Optional.ofNullable(implementationVersion);
      }).orElseGet(() -> Optional.of(getRealVersionFromBuildProperties(buildProperties.getVersion()))
              .orElse("unknown")
      );
  }

  /*
    The version has the format "<major>.<minor>.<patch>.<commit>-<branch>". ( Ex: 0.1.0.9f5b7276-develop )
    Only the commit and the branch are kept.
  */
  public static String getRealVersionFromBuildProperties(String version) {
    // Removes only a leading three-part number and its dot, so "2.4.10.abc-main" becomes
    // "abc-main"; a string without that prefix is returned unchanged.
    String regex = "^\\d+\\.\\d+\\.\\d+\\.";
    return version.replaceFirst(regex, "");
  }
}
