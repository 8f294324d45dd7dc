/*
 * Makes Context a per-thread object: a prototype bean, a ThreadLocalTargetSource that keeps one
 * instance per thread, and a primary proxy forwarding each call to the current thread's instance.
 * Injecting Context therefore gives the proxy.
 */
package com.wellerix.migration.cma.master.server.configurations;

import com.wellerix.migration.cma.master.commons.context.Context;

import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.aop.target.ThreadLocalTargetSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;

@Configuration
public class ContextConfiguration {

    @Bean
    @Scope("prototype")
    public Context context() {
        return new Context();
    }

    @Bean(destroyMethod = "destroy")
    public ThreadLocalTargetSource threadLocalTransitionContext() {
        var bean = new ThreadLocalTargetSource();
        // Must name the prototype bean above, from which each new thread gets a fresh instance.
        bean.setTargetBeanName("context");
        return bean;
    }

    @Primary
    @Bean(name = "proxiedThreadLocalTargetSource")
    public ProxyFactoryBean proxiedThreadLocalTargetSource(ThreadLocalTargetSource threadLocalTargetSource) {
        var bean = new ProxyFactoryBean();
        bean.setTargetSource(threadLocalTargetSource);
        return bean;
    }
}
