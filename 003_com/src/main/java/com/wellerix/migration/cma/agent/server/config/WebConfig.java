/*
 * Sends the root path and the agent base path, with and without a trailing slash, to the agent web
 * app's index page by a server-side forward.
 */
package com.wellerix.migration.cma.agent.server.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfig implements WebMvcConfigurer {
    /**
     * Base path of the agent web app, also used to build the forward target.
     */
    public static final String AGENT_APP_BASE_HREF = "/agent";

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // Gives "forward:/agent/index.html"; a forward serves the page without changing the
        // browser's URL, unlike a redirect.
        final String forwardToAdminApp = "forward:%s/index.html".formatted(AGENT_APP_BASE_HREF);

        registry.addViewController("/").setViewName(forwardToAdminApp);
        // Each spelling is registered on its own so both forms reach the index page.
        registry.addViewController(AGENT_APP_BASE_HREF).setViewName(forwardToAdminApp);
        registry.addViewController(AGENT_APP_BASE_HREF + "/").setViewName(forwardToAdminApp);
    }

}
