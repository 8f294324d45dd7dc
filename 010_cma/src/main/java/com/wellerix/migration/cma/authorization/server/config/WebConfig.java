/*
 * Maps the root path and both forms of the admin base path onto a server-side forward to the admin
 * app's index.html. The browser URL stays unchanged.
 */
package com.wellerix.migration.cma.authorization.server.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Spring configuration for web interface.
 */
@Configuration
public class WebConfig implements WebMvcConfigurer {

  // @formatter:off
  public static final String ADMIN_APP_BASE_HREF = "/admin";
  // @formatter:on

  @Override
  public void addViewControllers(ViewControllerRegistry registry) {
    // Gives forward:/admin/index.html; the forward: prefix serves the page internally instead of
    // redirecting.
    final String forwardToAdminApp = "forward:%s/index.html".formatted(ADMIN_APP_BASE_HREF);
    registry.addViewController("/").setViewName(forwardToAdminApp);
    // /admin and /admin/ are registered separately because each is matched as its own path.
    registry.addViewController(ADMIN_APP_BASE_HREF).setViewName(forwardToAdminApp);
    registry.addViewController("%s/".formatted(ADMIN_APP_BASE_HREF)).setViewName(forwardToAdminApp);
  }
}
