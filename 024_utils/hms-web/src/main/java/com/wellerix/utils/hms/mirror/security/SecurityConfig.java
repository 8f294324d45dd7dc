package com.wellerix.utils.hms.mirror.security;

import com.wellerix.utils.hms.mirror.security.jwt.JwtAuthenticationFilter;
import com.wellerix.utils.hms.mirror.security.jwt.JwtTokenProvider;

import java.util.List;

import jakarta.servlet.DispatcherType;

import org.springframework.beans.factory.ObjectProvider;
import org.apache.catalina.core.StandardContext;
import org.apache.tomcat.util.buf.EncodedSolidusHandling;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;
import org.springframework.security.web.firewall.StrictHttpFirewall;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.CorsConfigurationSource;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;

/**
 * The API is stateless: each request carries a JWT (see {@link JwtAuthenticationFilter}); /mcp
 * takes an mcp-session JWT or an API key (McpAuthenticationFilter, present with the LLM feature).
 * Requests without valid credentials get 401. With hms-mirror.security.enabled=false every request
 * is let through. The OIDC login chain (OidcSecurityConfig) runs first when configured.
 */
@Configuration
@EnableMethodSecurity
public class SecurityConfig {

    @Bean
    @Order(2)
    public SecurityFilterChain apiSecurityFilterChain(HttpSecurity http,
                                                      JwtTokenProvider jwtTokenProvider,
                                                      ObjectProvider<McpAuthenticationFilter> mcpAuthenticationFilter,
                                                      @Value("${hms-mirror.security.enabled:true}") boolean securityEnabled)
            throws Exception {
        http
            .csrf(AbstractHttpConfigurer::disable)
            .cors(cors -> { })
            .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
            .exceptionHandling(handling -> handling.authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)))
            .addFilterBefore(new JwtAuthenticationFilter(jwtTokenProvider), UsernamePasswordAuthenticationFilter.class)
            .authorizeHttpRequests(authorize -> {
                // The chat handshake brings its token as a query parameter and is checked by the chat;
                // error pages only render the status a request already got.
                authorize.requestMatchers("/api/v1/chat/ws").permitAll()
                        .dispatcherTypeMatchers(DispatcherType.ERROR).permitAll();
                if (securityEnabled) {
                    authorize.anyRequest().authenticated();
                } else {
                    authorize.anyRequest().permitAll();
                }
            });
        McpAuthenticationFilter mcpFilter = mcpAuthenticationFilter.getIfAvailable();
        if (mcpFilter != null) {
            http.addFilterBefore(mcpFilter, JwtAuthenticationFilter.class);
        }
        return http.build();
    }

    @Bean
    public CorsConfigurationSource corsConfigurationSource(CorsProperties corsProperties) {
        CorsConfiguration configuration = new CorsConfiguration();
        configuration.setAllowedOrigins(corsProperties.getAllowedOrigins());
        configuration.setAllowedMethods(List.of("GET", "POST", "PUT", "DELETE", "OPTIONS"));
        configuration.setAllowedHeaders(List.of("*"));
        configuration.setAllowCredentials(true);
        UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
        source.registerCorsConfiguration("/**", configuration);
        return source;
    }

    /**
     * Driver ids such as hive%2F3 carry an encoded slash in the path: the firewall lets it through
     * and Tomcat leaves it encoded, so it stays inside one path variable.
     */
    @Bean
    public WebSecurityCustomizer encodedSlashFirewall() {
        StrictHttpFirewall firewall = new StrictHttpFirewall();
        firewall.setAllowUrlEncodedSlash(true);
        // Tomcat passes %2F through undecoded, so the path the firewall sees still holds a '%'
        firewall.setAllowUrlEncodedPercent(true);
        return web -> web.httpFirewall(firewall);
    }

    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> encodedSlashCustomizer() {
        String passThrough = EncodedSolidusHandling.PASS_THROUGH.getValue();
        return factory -> {
            factory.addConnectorCustomizers(connector -> connector.setEncodedSolidusHandling(passThrough));
            factory.addContextCustomizers(context -> ((StandardContext) context).setEncodedSolidusHandling(passThrough));
        };
    }
}
