/*
 * Spring Security authority made of a role name and its policies. Its authority string is the
 * whole role written as JSON by one shared Jackson mapper, which is created on first use. A
 * serialization failure is raised as an unchecked exception that names the role.
 */
package com.wellerix.migration.cma.master.server.security.jwt;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.security.core.GrantedAuthority;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
@Builder
public class CmaRole implements GrantedAuthority {

    private String name;

    private List<CmaPolicy> policies;

    @JsonIgnore
    private static ObjectMapper OBJECT_MAPPER;

    /**
     * Synchronized so that concurrent first calls create only one mapper.
     */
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
            // The @JsonIgnore on this getter keeps Jackson from serializing it as a property,
            // which would recurse. An empty but non-null policy list still produces JSON.
            return policies == null ? null : getObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new AuthBadAuthorityCreation("Role name: " + name);
        }
    }
}
