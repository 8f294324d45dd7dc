/*
 * Persists one run of a transition command: its process id, exit code, and the paths and text of
 * its output and error streams. The raw key fields are the columns actually written, while the
 * lazy association reads the same columns back. Identity is the generated id.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.hibernate.Hibernate;
import org.hibernate.annotations.Type;

@Getter
@Setter
@NoArgsConstructor @AllArgsConstructor
@Builder
@ToString
@Entity
public class TransitionCommandExecution {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Writes the link to the command together with commandId, because the association below has
     * read-only join columns and cannot write it.
     */
    private Long transitionStepId;
    private Long commandId;


    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns(value = {
            @JoinColumn(name = "transitionStepId", referencedColumnName = "transitionStepId", insertable = false, updatable = false),
            @JoinColumn(name = "commandId", referencedColumnName = "commandId", insertable = false, updatable = false)
    })
    @ToString.Exclude
    private TransitionCommand transitionCommand;


    /**
     * This is the inverse side, and deleting this execution also deletes the record mapped by its
     * commandExecution field.
     */
    @OneToOne(mappedBy = "commandExecution", cascade = CascadeType.REMOVE)
    private LastTransitionCommandExecution lastTransitionCommandExecution;

    private Long pid;

    private Integer exitCode;

    private String outputFile;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String outputContent;

    private String errorFile;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String errorContent;


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionCommandExecution that = (TransitionCommandExecution) o;
        // Unsaved entities have a null id, so they equal only themselves.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The hash is constant per class so it does not change when the id is assigned on insert.
        return getClass().hashCode();
    }
}
