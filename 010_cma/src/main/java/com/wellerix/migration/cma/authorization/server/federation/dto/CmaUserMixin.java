package com.wellerix.migration.cma.authorization.server.federation.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * Jackson mixin for {@link CmaUser}: writes the class name so the security allowlist accepts it when
 * a stored authorization is read back, and rebuilds the user through its all-arguments constructor.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class CmaUserMixin {

    @JsonCreator
    CmaUserMixin(@JsonProperty("username") String username,
                 @JsonProperty("password") String password,
                 @JsonProperty("authorities") List<CmaRole> authorities,
                 @JsonProperty("accountNonExpired") boolean accountNonExpired,
                 @JsonProperty("accountNonLocked") boolean accountNonLocked,
                 @JsonProperty("enabled") boolean enabled,
                 @JsonProperty("credentialsNonExpired") boolean credentialsNonExpired) {
    }
}
