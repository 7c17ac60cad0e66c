/*
 * Replacement for the com.cybozu.vmbkp library, which no registry serves: written from
 * its callers in TelleZa/VSphere.java, it does their work through vijava.
 */
package com.cybozu.vmbkp.soap;

import com.vmware.vim25.mo.VirtualMachineSnapshot;

public class SnapshotManager {

	private final VirtualMachineSnapshot snapshot_;

	SnapshotManager(final VirtualMachineSnapshot snapshot) {
		snapshot_ = snapshot;
	}

	public VirtualMachineConfig getConfig() {
		return new VirtualMachineConfig(snapshot_.getConfig());
	}
}
