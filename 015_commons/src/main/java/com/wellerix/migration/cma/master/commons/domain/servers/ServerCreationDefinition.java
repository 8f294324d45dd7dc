/*
 * Embeddable value that says whether to create a new server or use an existing one, with a name
 * and a selectInstance flag.
 */
package com.wellerix.migration.cma.master.commons.domain.servers;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Embeddable
public class ServerCreationDefinition {

    /**
     * Stored in column type_option as the enum constant's name.
     */
    @Column(name = "type_option")
    @Enumerated(EnumType.STRING)
    private ServerCreationDefinitionType option;
    private String name;
    /**
     * A builder that never sets this flag leaves it false.
     */
    @Builder.Default
    private Boolean selectInstance = false;

}
