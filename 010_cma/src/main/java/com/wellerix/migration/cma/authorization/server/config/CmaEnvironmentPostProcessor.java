/*
 * Derives cma.auth.session.timeout from CMA_SESSION_TIMEOUT. The value must be digits followed by
 * at most two letters; the number is multiplied by 1.5, truncated, and given back its unit. The
 * result goes into a property source placed ahead of systemEnvironment, so it overrides an
 * environment variable for the same property. An absent value changes nothing, and a malformed
 * value is reported on stderr and ignored.
 */
package com.wellerix.migration.cma.authorization.server.config;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * Postprocessor that's able to conditionally read and increase the env timeout by 1.5x
 */
public class CmaEnvironmentPostProcessor implements EnvironmentPostProcessor {

    public static final String CMA_SESSION_TIMEOUT_ENV_VARIABLE = "CMA_SESSION_TIMEOUT";

    public static final String CMA_AUTH_SESSION_TIMEOUT_PROPERTY = "cma.auth.session.timeout";

    public static final String PROCESSED_ENV_PROPERTY_SOURCE = "processed-env";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // Resolved through the whole environment, so a system property or the environment variable
        // can supply it.
        String originalTimeoutValue = environment.getProperty(CMA_SESSION_TIMEOUT_ENV_VARIABLE);

        if (originalTimeoutValue != null) {
            // For example, "30m" gives 30 and "m", and a bare "30" gives an empty unit; "30 m" and
            // "1.5h" do not match.
            Matcher matcher = Pattern.compile("^(\\d+)([a-zA-Z]{0,2})$").matcher(originalTimeoutValue);
            if (matcher.matches()) {
                // A digit run above Integer.MAX_VALUE makes parseInt throw NumberFormatException.
                int number = Integer.parseInt(matcher.group(1));
                String unit = matcher.group(2);

                // Truncates toward zero: 30 becomes 45 and 25 becomes 37, so "25s" yields "37s".
                int multiplied = (int) (number * 1.5); // 1.5x the timeout value for ui session
                String newTimeoutValue = multiplied + unit;

                Map<String, Object> map = new HashMap<>();
                map.put(CMA_AUTH_SESSION_TIMEOUT_PROPERTY, newTimeoutValue);

                // Register the processed value ahead of the system environment
                environment.getPropertySources().addBefore("systemEnvironment", new MapPropertySource(PROCESSED_ENV_PROPERTY_SOURCE, map));
            } else {
                System.err.printf("[MultiplyTimeoutProcessor] Ignoring invalid SESSION_TIMEOUT format: '%s'%n", originalTimeoutValue);
            }
        }
    }
}
