/*
 * Registers Jackson mix-ins on the injected ObjectMapper right after this bean is built.
 * Serialization through that mapper then applies the mix-in annotations to Long, CmaUser, CmaRole
 * and CmaPolicy. Because the mixins are added to the shared mapper instance, every bean using it
 * is affected.
 */
package com.wellerix.migration.cma.authorization.server.config;

import com.wellerix.migration.cma.authorization.server.federation.dto.CmaPolicy;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaPolicyMixin;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRole;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaRoleMixin;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaUser;
import com.wellerix.migration.cma.authorization.server.federation.dto.CmaUserMixin;
import com.wellerix.migration.cma.authorization.server.federation.jackson2.LongMixin;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component("jacksonMixinConfig") 
public class JacksonMixinConfig {

    private final ObjectMapper objectMapper;

    public JacksonMixinConfig(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Runs once, after constructor injection, before other beans receive this one.
     */
    @PostConstruct
    public void registerMixins() {
        // Applies to every Long this mapper handles, not only to fields of the DTO types below.
        objectMapper.addMixIn(Long.class, LongMixin.class);
        objectMapper.addMixIn(CmaUser.class, CmaUserMixin.class);
        objectMapper.addMixIn(CmaRole.class, CmaRoleMixin.class);
        objectMapper.addMixIn(CmaPolicy.class, CmaPolicyMixin.class);
    }
}
