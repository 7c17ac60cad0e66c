/*
 * Replacement for the com.cybozu.vmbkp library, which no registry serves: written from
 * its callers in TelleZa/VSphere.java, it does their work through vijava.
 */
package com.cybozu.vmbkp.soap;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachineSnapshotInfo;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;

/**
 * Wraps a vijava VirtualMachine, caching its config when built and on reload, and runs snapshot
 * create, delete and revert as tasks it waits on; named snapshots are found by depth-first search
 * of the snapshot tree, where the first match wins and no match gives false.
 */
public class VirtualMachineManager {

	private final VirtualMachine vm_;
	private VirtualMachineConfig config_;

	VirtualMachineManager(final VirtualMachine vm) {
		vm_ = vm;
		reload();
	}

	public VirtualMachine getVirtualMachine() {
		return vm_;
	}

	public VirtualMachineConfig getConfig() {
		return config_;
	}

	// lê de novo a configuração da VM no servidor
	public void reload() {
		config_ = new VirtualMachineConfig(vm_.getConfig());
	}

	public SnapshotManager getCurrentSnapshot() throws Exception {
		return new SnapshotManager(vm_.getCurrentSnapShot());
	}

	public boolean createSnapshot(final String snapName) throws Exception {
		return Task.SUCCESS.equals(vm_.createSnapshot_Task(snapName, "", false, false).waitForMe());
	}

	public boolean deleteSnapshot(final String snapName) throws Exception {
		final VirtualMachineSnapshot snapshot = searchSnapshotWithName(snapName);
		return snapshot != null && Task.SUCCESS.equals(snapshot.removeSnapshot_Task(false).waitForMe());
	}

	public boolean revertToSnapshot(final String snapName) throws Exception {
		final VirtualMachineSnapshot snapshot = searchSnapshotWithName(snapName);
		return snapshot != null && Task.SUCCESS.equals(snapshot.revertToSnapshot_Task(null).waitForMe());
	}

	private VirtualMachineSnapshot searchSnapshotWithName(final String snapName) {
		final VirtualMachineSnapshotInfo info = vm_.getSnapshot();
		if (info == null) {
			return null;
		}
		final ManagedObjectReference mor = searchSnapshotTree(info.getRootSnapshotList(), snapName);
		return mor == null ? null : new VirtualMachineSnapshot(vm_.getServerConnection(), mor);
	}

	private static ManagedObjectReference searchSnapshotTree(final VirtualMachineSnapshotTree[] tree,
			final String snapName) {
		if (tree == null) {
			return null;
		}
		for (final VirtualMachineSnapshotTree node : tree) {
			if (snapName.equals(node.getName())) {
				return node.getSnapshot();
			}
			final ManagedObjectReference mor = searchSnapshotTree(node.getChildSnapshotList(), snapName);
			if (mor != null) {
				return mor;
			}
		}
		return null;
	}
}
