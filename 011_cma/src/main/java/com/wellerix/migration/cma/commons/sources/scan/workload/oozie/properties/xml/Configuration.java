/*
 * Binds an XML configuration root element through JAXB. Its repeated property children fill the
 * Property list, and Lombok generates the accessors, constructors and builder.
 */
package com.wellerix.migration.cma.commons.sources.scan.workload.oozie.properties.xml;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@XmlRootElement(name = "configuration")
public class Configuration {

    private List<Property> property;

}
