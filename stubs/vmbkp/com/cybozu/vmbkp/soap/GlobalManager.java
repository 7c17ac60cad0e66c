/*
 * Replacement for the com.cybozu.vmbkp library, which no registry serves: written from
 * its callers in TelleZa/VSphere.java, it does their work through vijava.
 */
package com.cybozu.vmbkp.soap;

import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

public class GlobalManager {

	private final Connection conn_;
	private ServiceInstance si_;

	public GlobalManager(final Connection conn) throws Exception {
		conn_ = conn;
		connect();
	}

	public void connect() throws Exception {
		si_ = new ServiceInstance(conn_.url_, conn_.userName_, conn_.password_, false);
	}

	public void disconnect() {
		si_.getServerConnection().logout();
	}

	public VirtualMachineManager searchVmWithName(final String vmName) throws Exception {
		final VirtualMachine vm = (VirtualMachine) new InventoryNavigator(si_.getRootFolder())
				.searchManagedEntity("VirtualMachine", vmName);
		if (vm == null) {
			throw new Exception("VM " + vmName + " not found");
		}
		return new VirtualMachineManager(vm);
	}
}
