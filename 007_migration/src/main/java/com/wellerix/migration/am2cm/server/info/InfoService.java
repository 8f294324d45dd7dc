/*
 * Holds the application's display name, short name and version for the info endpoint. The names
 * are constants and the version is resolved once, after construction.
 */
package com.wellerix.migration.am2cm.server.info;

import java.util.Optional;

import javax.annotation.PostConstruct;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.info.BuildProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class InfoService {
  private final ApplicationContext context;
  private final BuildProperties buildProperties;
  /**
   * Null until init runs; getAppVersion returns it unchanged after that.
   */
  private String appVersion;
  private final String appName = "Cloudera Manager Assistant";
  private final String appShortName = "CMA";

  public InfoService(ApplicationContext context, BuildProperties buildProperties) {
    this.context = context;
    this.buildProperties = buildProperties;
  }

  @PostConstruct
  void init() {
    // prefer the implementation version of the application's package, fall back to the build properties
    this.appVersion = context.getBeansWithAnnotation(SpringBootApplication.class).entrySet().stream().findFirst()
            .flatMap(es -> {
              String implementationVersion = es.getValue().getClass().getPackage().getImplementationVersion();
              return Optional.ofNullable(implementationVersion);
            })
            .orElseGet(() -> Optional.ofNullable(buildProperties.getVersion())
                    .orElse("unknown"));
  }

  public String getAppVersion() {
    return appVersion;
  }
  // Cloudera Manager Assistant
  public String getAppName() {
    return appName;
  }
  // CMA
  public String getAppShortName() {
    return appShortName;
  }
}
