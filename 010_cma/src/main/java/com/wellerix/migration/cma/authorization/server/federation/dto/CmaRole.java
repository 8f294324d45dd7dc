package com.wellerix.migration.cma.authorization.server.federation.dto;

import com.wellerix.migration.cma.authorization.server.web.roles.AuthBadAuthorityCreation;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.security.core.GrantedAuthority;

/**
 * A role granted to a user, carrying its policies, so access checks need no further lookup.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Builder
public class CmaRole implements GrantedAuthority, Serializable {

    private String name;

    private List<CmaPolicy> policies;

    @JsonIgnore
    private static ObjectMapper OBJECT_MAPPER;

    @JsonIgnore
    private static synchronized ObjectMapper getObjectMapper() {
        if (OBJECT_MAPPER == null) {
            OBJECT_MAPPER = new ObjectMapper();
        }
        return OBJECT_MAPPER;
    }

    /** The authority string is the role serialized as JSON, or null when it has no policies. */
    @JsonIgnore
    @Override
    public String getAuthority() {
        try {
            return policies == null ? null : getObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new AuthBadAuthorityCreation("Role name: " + name);
        }
    }
}
