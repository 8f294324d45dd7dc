/*
 * Shared persistent fields for command execution entities: a database-generated identity id, the
 * process id, the exit code, and the path and stored text of the output and error logs.
 */
package com.wellerix.migration.cma.commons.transitions.commands;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.hibernate.annotations.Type;

@MappedSuperclass
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
public class CommandExecution {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    protected Long id;

    private Long pid;

    /**
     * Boxed, so it can be null while no exit code has been stored.
     */
    private Integer exitCode;

    private String outputFile;

    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String outputContent;

    private String errorFile;

    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String errorContent;
}
