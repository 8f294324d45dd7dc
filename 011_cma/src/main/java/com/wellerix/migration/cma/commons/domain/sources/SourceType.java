/*
 * JPA entity for one kind of source, keyed by its enum constant stored as text, with display data
 * and SSH connection defaults. It links to its sources and to its class, reading the class through
 * the same classId column it maps as an enum.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonManagedReference;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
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
public class SourceType {
    @Id
    @Enumerated(EnumType.STRING)
    private SourceTypeId type;

    private String name;

    private String shortName;

    private String svgIcon;

    private boolean configureSsh;

    private boolean autoConfigureSsh;

    private int defaultSshPort;

    private String defaultSshUser;

    @Enumerated(EnumType.STRING)
    private SourceTypeClassId classId;

    /**
     * Managed half of a Jackson reference pair, so the sources list is serialized from this side;
     * it is left out of toString so printing a type does not walk every source.
     */
    @JsonManagedReference
    @OneToMany(mappedBy="sourceType")
    @ToString.Exclude
    private List<Source> sources;

    /**
     * Read-only view of the classId column: only the enum field above writes it, and Jackson skips
     * this field.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "classId", referencedColumnName = "classId", insertable = false, updatable = false)
    private SourceTypeClass typeClass;

}
