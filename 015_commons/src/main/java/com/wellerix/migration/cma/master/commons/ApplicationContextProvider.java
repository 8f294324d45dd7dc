/*
 * Holds the Spring application context in a static field, filled when Spring calls the
 * ApplicationContextAware setter on this component. Code that Spring does not create can then
 * reach beans through the static getter.
 */
package com.wellerix.migration.cma.master.commons;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that Spring does not create (entities, statically built helpers) the running
 * application context.
 */
@Component
public class ApplicationContextProvider implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    public static ApplicationContext getApplicationContext() {
        // Returns null until Spring has created this component and handed it the context.
        return applicationContext;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        setContext(context);
    }

    private static synchronized void setContext(ApplicationContext context) {
        applicationContext = context;
    }
}
