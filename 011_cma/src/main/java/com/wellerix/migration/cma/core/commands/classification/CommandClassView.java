/*
 * JSON view of a command class with its command types; null fields are left out of the output, the
 * type list is written as "sourceCommandTypes", and views sort by id, where a null id throws
 * NullPointerException.
 */
package com.wellerix.migration.cma.core.commands.classification;

import com.wellerix.migration.cma.core.commands.types.CommandTypeView;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommandClassView implements Comparable<CommandClassView> {

    private String id;

    private String name;

    @JsonProperty("sourceCommandTypes")
    private List<CommandTypeView> commandTypes;

    @Override
    public int compareTo(CommandClassView o) {
        return id.compareTo(o.id);
    }
}
