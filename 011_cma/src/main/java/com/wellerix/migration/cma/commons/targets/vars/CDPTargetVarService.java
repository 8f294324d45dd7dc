/*
 * Supplies built-in variable descriptors for a target cluster, and always returns an empty list
 * whatever cluster or substitutor is passed. Each instance holds a CP client, a CM client and a
 * root directory path. These come either from default clients or through injection.
 */
package com.wellerix.migration.cma.commons.targets.vars;

import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.BuiltInVarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.TargetBuiltInVarService;
import com.wellerix.migration.cma.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.commons.clients.cm.DefaultCmClient;
import com.wellerix.migration.cma.commons.clients.cp.CpClient;
import com.wellerix.migration.cma.commons.clients.cp.DefaultCpClient;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;

import java.util.List;

import org.apache.commons.text.StringSubstitutor;

public class CDPTargetVarService implements TargetBuiltInVarService {

	private final CmClient cmClient;
	private final CpClient cpClient;
	private final String cmaRootDir;

	public CDPTargetVarService(String cmaRootDir) {
		// Builds new default clients for every instance and passes them in CP-then-CM order to the
		// other constructor.
		this(new DefaultCpClient(), new DefaultCmClient(), cmaRootDir);
	}
	
	/**
	 * Takes the CP client first and the CM client second.
	 */
	public CDPTargetVarService(CpClient cpClient, CmClient cmClient, String cmaRootDir) {
		this.cpClient = cpClient;
		this.cmClient = cmClient;
		this.cmaRootDir = cmaRootDir;
	}

	@Override
	public List<BuiltInVarDescriptor> getTargetBuiltInVarDescriptors(TargetCluster targetCluster, StringSubstitutor substitutor) {
		new BuiltInVarDescriptorFactory();
		// List.of() is immutable, so a caller that tries to add to the result gets
		// UnsupportedOperationException.
		return List.of();
	}

}
