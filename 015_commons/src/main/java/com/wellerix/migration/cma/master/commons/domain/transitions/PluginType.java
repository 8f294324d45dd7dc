package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum PluginType {
  ANSIBLE, BASH, JAVA;
}
