/*
 * Gives each thread its own Context. The prototype bean creates a fresh Context whenever the
 * container asks for one, the ThreadLocalTargetSource looks that bean up by name per thread, and
 * the primary ProxyFactoryBean puts one proxy in front of the target source, so callers share the
 * proxy but reach the current thread's Context.
 */
package com.wellerix.migration.am2cm.server.context;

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

  @Bean
  @Scope(scopeName = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
  public Context context() {
    return new Context();
  }

  @Bean(destroyMethod = "destroy")
  public ThreadLocalTargetSource threadLocalTransitionContext() {
    ThreadLocalTargetSource threadLocalTargetSource = new ThreadLocalTargetSource();
    // The name must match the context() bean, and that bean must stay prototype-scoped, because a
    // ThreadLocalTargetSource only accepts prototype targets.
    threadLocalTargetSource.setTargetBeanName("context");
    return threadLocalTargetSource;
  }

  @Primary
  @Bean(name = "proxiedThreadLocalTargetSource")
  public ProxyFactoryBean proxiedThreadLocalTargetSource(
      ThreadLocalTargetSource threadLocalTargetSource) {
    ProxyFactoryBean proxyFactoryBean = new ProxyFactoryBean();
    proxyFactoryBean.setTargetSource(threadLocalTargetSource);
    return proxyFactoryBean;
  }

}
