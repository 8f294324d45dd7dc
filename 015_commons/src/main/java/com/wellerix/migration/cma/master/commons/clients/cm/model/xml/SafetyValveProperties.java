/*
 * JAXB root for an XML properties document whose repeated property elements bind to a list of
 * Property entries. Lombok adds a builder and both no-arg and all-args constructors.
 */
package com.wellerix.migration.cma.master.commons.clients.cm.model.xml;

import com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml.Property;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement(name = "properties")
public class SafetyValveProperties {
    /**
     * Each repeated child element is named after this list's accessor, property.
     */
    private List<Property> property;
}
