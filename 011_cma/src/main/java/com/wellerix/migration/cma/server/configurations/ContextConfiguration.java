/*
 * Gives each thread its own Context. The prototype Context bean is the template, the
 * ThreadLocalTargetSource creates and keeps one instance per thread, and the primary proxy
 * forwards each call to the calling thread's instance.
 */
package com.wellerix.migration.cma.server.configurations;

import com.wellerix.migration.cma.commons.context.Context;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.aop.target.ThreadLocalTargetSource;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

@Configuration
public class ContextConfiguration {

    /**
     * Prototype scope is required, because ThreadLocalTargetSource needs a fresh target per thread
     * and rejects a singleton target.
     */
    @Bean
    @Scope(scopeName = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public Context context() {
        return new Context();
    }

    /**
     * destroy releases the per-thread instances when the context shuts down.
     */
    @Bean(destroyMethod = "destroy")
    public ThreadLocalTargetSource threadLocalTransitionContext() {
        ThreadLocalTargetSource bean = new ThreadLocalTargetSource();
        // The name must match the context() bean method above.
        bean.setTargetBeanName("context");
        return bean;
    }

    /**
     * Being primary, this proxy is what gets injected where a Context is requested.
     */
    @Primary
    @Bean(name = "proxiedThreadLocalTargetSource")
    public ProxyFactoryBean proxiedThreadLocalTargetSource(final ThreadLocalTargetSource threadLocalTargetSource) {
        final ProxyFactoryBean bean = new ProxyFactoryBean();
        bean.setTargetSource(threadLocalTargetSource);
        return bean;
    }

}
