/*
 * Turns configured class names into Spring beans of an expected type, for code that keeps lists of
 * handler classes by name.
 */
package com.wellerix.migration.cma.master.commons.utils;

import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class JavaUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(JavaUtils.class);

    private JavaUtils() {
    }

    /**
     * Names whose class cannot be loaded are logged and skipped. Beans not assignable to S are
     * also dropped, because createClazz returns null for them. Stream.toList makes the result
     * unmodifiable.
     */
    public static <S> List<S> createClasses(List<String> serverActionClasses, Class<S> clazz, ApplicationContext applicationContext) {
        return serverActionClasses.stream()
                .map(c -> {
                    try {
                        return createClazz(c, clazz, applicationContext);
                    } catch (ClassNotFoundException e) {
                        LOGGER.error("Could not create class for {}", c, e);
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                .toList();
    }

    public static <S> S createClazz(String serverActionClass, Class<S> clazz, ApplicationContext applicationContext) throws ClassNotFoundException {
        // Trimming lets entries with surrounding spaces load. If the context has no bean of that
        // class, Spring's getBean exception is not caught and propagates.
        Class<?> aClass = Class.forName(serverActionClass.trim());
        Object bean = applicationContext.getBean(aClass);
        if (clazz.isInstance(bean)) {
            return clazz.cast(bean);
        }
        return null;
    }
}
