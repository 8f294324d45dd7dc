/*
 * Mutable view of a source server: its id, URL, login credentials and the source type class id as
 * a string.
 */
package com.wellerix.migration.cma.core.sources.servers;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SourceServerView {
    private Long id;
    private String serverUrl;
    private String username;
    private String password;
    private String sourceTypeClassId;
}
