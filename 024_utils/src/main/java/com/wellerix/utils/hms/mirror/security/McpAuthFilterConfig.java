/*
 * Creates the MCP authentication filter only when hms-mirror.features.llm.enabled is true, and
 * keeps a reference to it so that a scheduled job can flush the filter's buffered API-key
 * last-used timestamps. The filter bean is also wrapped in a registration that is disabled, which
 * keeps it from being added to the servlet container as a standalone filter.
 */
package com.wellerix.utils.hms.mirror.security;

import com.wellerix.utils.hms.mirror.repository.ApiKeyRepository;
import com.wellerix.utils.hms.mirror.repository.UserRepository;
import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class McpAuthFilterConfig {

    /**
     * Set when the filter bean method runs and null before that, which is why the scheduled flush
     * checks it.
     */
    private McpAuthenticationFilter mcpAuthenticationFilter;

    @Bean
    public McpAuthenticationFilter mcpAuthenticationFilter(
            JwtTokenProvider jwtTokenProvider,
            ApiKeyRepository apiKeyRepository,
            UserRepository userRepository,
            PasswordEncoder passwordEncoder) {
        mcpAuthenticationFilter = new McpAuthenticationFilter(
                jwtTokenProvider, apiKeyRepository, userRepository, passwordEncoder);
        return mcpAuthenticationFilter;
    }

    @Bean
    public FilterRegistrationBean<McpAuthenticationFilter> mcpAuthFilterRegistration(
            McpAuthenticationFilter mcpAuthenticationFilter) {
        FilterRegistrationBean<McpAuthenticationFilter> registration =
                new FilterRegistrationBean<>(mcpAuthenticationFilter);
        // Spring Boot registers every Filter bean with the servlet container by default, so
        // without this the filter would also run on requests as a plain servlet filter.
        registration.setEnabled(false);
        return registration;
    }

    /**
     * The fixed delay is measured from the end of the previous run, so two slow flushes never
     * overlap.
     */
    @Scheduled(fixedDelay = 60000) // Flush every 60 seconds
    public void flushApiKeyLastUsed() {
        if (mcpAuthenticationFilter != null) {
            mcpAuthenticationFilter.flushLastUsedUpdates();
        }
    }
}
