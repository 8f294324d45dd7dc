/*
 * JPA entity grouping source types under one enum class id stored as text, with display names and
 * icons for the class and its server.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceTypeClass {
    @Id
    @Enumerated(EnumType.STRING)
    private SourceTypeClassId classId;

    private String name;

    private String svgIcon;

    private String serverName;

    private String serverSvgIcon;

    /**
     * Inverse side of SourceType.typeClass, so the join column lives on SourceType and edits to
     * this list are not persisted; kept out of toString.
     */
    @OneToMany(mappedBy="typeClass")
    @ToString.Exclude
    private List<SourceType> sourceTypes;
}
