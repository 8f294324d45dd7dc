/*
 * Named policy that grants a list of scope strings on one resource. Roles hold lists of these, so
 * they are written out inside a role's authority JSON.
 */
package com.wellerix.migration.cma.master.server.security.jwt;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CmaPolicy {

    private String name;

    private String resource;

    private List<String> scopes;
}
