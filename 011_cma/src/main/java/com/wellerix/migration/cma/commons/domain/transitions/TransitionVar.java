/*
 * JPA entity for one named variable of a transition, keyed by transitionId and name through
 * TransitionVarPK, with its current and default values embedded in separate column sets. groupName
 * and fieldTypeName together with transitionId point to a TransitionUIFieldType row; that
 * association is read-only, so the plain string fields determine the stored link. Both the builder
 * and the no-arg constructor put GROUP_TRANSITION_VAR into groupName unless the builder is given a
 * group name explicitly.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import lombok.Data;
import lombok.ToString;

import org.hibernate.Hibernate;

@IdClass(TransitionVarPK.class)
@Data
@Entity
public class TransitionVar {

    @Id
    private Long transitionId;

    @Id
    private String name;

    @Embedded
    private TransitionVarValue value;

    private String serviceName;

    private String mapping;

    /**
     * The var's name in the vars definition; the stored name may carry a prefix.
     */
    private String defVarName;

    @Embedded
    @AttributeOverrides({
            // Renames the second embedding's columns to DEFAULT_VAR_VALUE and DEFAULT_VAR_TYPE so
            // they do not clash with the columns of value, which uses the same embeddable type.
            @AttributeOverride( name = "varValue", column = @Column(name = "DEFAULT_VAR_VALUE")),
            @AttributeOverride( name = "varType", column = @Column(name = "DEFAULT_VAR_TYPE"))
    })
    private TransitionVarValue defaultValue;

    private String groupName;
    
    private String fieldTypeName;

    @ManyToOne
    @JoinColumns({
            // All three join columns are insertable=false and updatable=false, so setting
            // uiFieldType alone writes nothing; transitionId, groupName and fieldTypeName must
            // hold the matching key.
            @JoinColumn( name = "transitionId", referencedColumnName = "transitionId", insertable = false, updatable = false),
            @JoinColumn( name = "groupName", referencedColumnName = "groupName", insertable = false, updatable = false),
            @JoinColumn( name = "fieldTypeName", referencedColumnName = "fieldTypeName", insertable = false, updatable = false)
    })
    private TransitionUIFieldType uiFieldType;

    /**
     * Read-only view of the owning transition through the transitionId column, left out of JSON
     * and toString output.
     */
    @ToString.Exclude
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Same proxy-aware comparison as TransitionUIFieldType, but over the two-part key; a null
        // transitionId or name makes the instance equal only to itself.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionVar that = (TransitionVar) o;
        return transitionId != null && Objects.equals(transitionId, that.transitionId)
                && name != null && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionId, name);
    }

    /**
     * Takes groupName exactly as given, so null stays null here; defVarName is not a parameter and
     * is set separately by the builder.
     */
    public TransitionVar(
            Long transitionId, String name, TransitionVarValue value, String serviceName, String mapping,
            TransitionVarValue defaultValue, String groupName, String fieldTypeName,
            TransitionUIFieldType uiFieldType, Transition transition) {
        this.transitionId = transitionId;
        this.name = name;
        this.value = value;
        this.serviceName = serviceName;
        this.mapping = mapping;
        this.defaultValue = defaultValue;
        this.groupName = groupName;
        this.fieldTypeName = fieldTypeName;
        this.uiFieldType = uiFieldType;
        this.transition = transition;
    }

    /**
     * Single source of the default group, shared by the builder and the no-arg constructor.
     */
    private static String defaultGroupName() {
        return TransitionUIFieldType.GROUP_TRANSITION_VAR;
    }

    public static TransitionVarBuilder builder() {
        return new TransitionVarBuilder();
    }

    public static class TransitionVarBuilder {
        private Long transitionId;
        private String name;
        private TransitionVarValue value;
        private String serviceName;
        private String mapping;
        private TransitionVarValue defaultValue;
        /**
         * Tracks whether groupName was called at all, so an explicit groupName(null) keeps null
         * while never calling it gives the default.
         */
        private boolean groupNameSet;
        private String groupNameValue;
        private String fieldTypeName;
        private TransitionUIFieldType uiFieldType;
        private Transition transition;
        private String defVarName;

        TransitionVarBuilder() {
        }

        public TransitionVarBuilder transitionId(Long transitionId) {
            this.transitionId = transitionId;
            return this;
        }

        public TransitionVarBuilder name(String name) {
            this.name = name;
            return this;
        }

        public TransitionVarBuilder value(TransitionVarValue value) {
            this.value = value;
            return this;
        }

        public TransitionVarBuilder serviceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public TransitionVarBuilder mapping(String mapping) {
            this.mapping = mapping;
            return this;
        }

        public TransitionVarBuilder defaultValue(TransitionVarValue defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public TransitionVarBuilder groupName(String groupName) {
            this.groupNameValue = groupName;
            this.groupNameSet = true;
            return this;
        }

        public TransitionVarBuilder defVarName(String defVarName) {
            this.defVarName = defVarName;
            return this;
        }

        public TransitionVarBuilder fieldTypeName(String fieldTypeName) {
            this.fieldTypeName = fieldTypeName;
            return this;
        }

        public TransitionVarBuilder uiFieldType(TransitionUIFieldType uiFieldType) {
            this.uiFieldType = uiFieldType;
            return this;
        }

        @JsonIgnore
        public TransitionVarBuilder transition(Transition transition) {
            this.transition = transition;
            return this;
        }

        /**
         * Example: builder().name("x").build() leaves groupNameSet false and stores
         * "TRANSITION_VAR", while builder().groupName(null).build() stores null.
         */
        public TransitionVar build() {
            String groupNameValue = this.groupNameValue;
            if (!groupNameSet) {
                groupNameValue = defaultGroupName();
            }
            TransitionVar transitionVar = new TransitionVar(transitionId, name, value, serviceName, mapping, defaultValue, groupNameValue, fieldTypeName, uiFieldType, transition);
            // defVarName has no constructor slot, so it is applied through the setter after
            // construction.
            transitionVar.setDefVarName(defVarName);
            return transitionVar;
        }

        @Override
        public String toString() {
            // Prints the group under the label groupName$value and includes the uiFieldType and
            // transition through their own toString.
            return "TransitionVar.TransitionVarBuilder(transitionId=" + this.transitionId + ", name=" + this.name + ", value=" + this.value + ", serviceName=" + this.serviceName + ", mapping=" + this.mapping + ", defaultValue=" + this.defaultValue + ", groupName$value=" + this.groupNameValue + ", fieldTypeName=" + this.fieldTypeName + ", uiFieldType=" + this.uiFieldType + ", transition=" + this.transition + ")";
        }
    }

    /**
     * No-arg constructor used by JPA and by callers without the builder; on load, JPA then
     * overwrites the default groupName with the stored column.
     */
    public TransitionVar() {
        this.groupName = defaultGroupName();
    }
}
