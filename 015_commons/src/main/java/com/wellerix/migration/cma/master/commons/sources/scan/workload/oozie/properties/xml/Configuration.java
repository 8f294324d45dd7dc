/*
 * A JAXB root element named configuration that holds a list of property entries; Lombok generates
 * its accessors, its constructors and a builder.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.workload.oozie.properties.xml;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@XmlRootElement(name = "configuration")
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Configuration {
  private List<Property> property;
}
