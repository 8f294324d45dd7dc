package com.wellerix.migration.cma.agent.server.config;

import com.wellerix.migration.cma.master.commons.context.Context;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.aop.target.ThreadLocalTargetSource;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

/**
 * Configuration that sets up Context as a thread-local target. Each thread gets its own
 * Context instance, accessed through the proxied bean, so beans running in the same thread
 * share one Context while different threads stay isolated from each other.
 */
@Configuration
public class ContextConfiguration {

    /**
     * Prototype scope is required because ThreadLocalTargetSource obtains a fresh bean for each
     * thread. A singleton would be shared by every thread.
     */
    @Bean
    @Scope(scopeName = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
    public Context context() {
        return new Context();
    }

    /**
     * destroy() releases the per-thread Context instances this target source has created.
     */
    @Bean(destroyMethod = "destroy")
    public ThreadLocalTargetSource threadLocalTransitionContext() {
        ThreadLocalTargetSource bean = new ThreadLocalTargetSource();
        bean.setTargetBeanName("context");
        return bean;
    }

    /**
     * Primary, so autowiring by type picks this thread-local proxy over the raw prototype Context
     * bean.
     */
    @Primary
    @Bean(name = "proxiedThreadLocalTargetSource")
    public ProxyFactoryBean proxiedThreadLocalTargetSource(ThreadLocalTargetSource threadLocalTargetSource) {
        ProxyFactoryBean bean = new ProxyFactoryBean();
        bean.setTargetSource(threadLocalTargetSource);
        return bean;
    }
}
