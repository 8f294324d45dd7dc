package com.wellerix.migration.cma.master.commons.domain.commands;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.JavaUtils;

import org.springframework.context.ApplicationContext;

/**
 * Gets the Java command named in a command definition, as a bean of the application context.
 */
public class CommandFactory {

    private final ApplicationContext applicationContext;

    public CommandFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * The bean of the named class. A class that cannot be loaded, or whose bean is not of the
     * requested type, throws ApiException.
     */
    public <T> T createJavaCommand(String className, Class<T> type) {
        try {
            T command = JavaUtils.createClazz(className, type, applicationContext);
            if (command == null) {
                throw new ApiException("%s is not a %s".formatted(className, type.getSimpleName()));
            }
            return command;
        } catch (ClassNotFoundException e) {
            throw new ApiException("Java command class not found: %s".formatted(className), e);
        }
    }
}
