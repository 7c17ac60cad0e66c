/*
 * Replacement for the com.cybozu.vmbkp library, which no registry serves: written from
 * its callers in TelleZa/VSphere.java, it does their work through vijava.
 */
package com.cybozu.vmbkp.soap;

import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.List;

public class GlobalManager {

	private final Connection conn_;
	private ServiceInstance si_;

	public GlobalManager(final Connection conn) throws Exception {
		conn_ = conn;
		connect();
	}

	public void connect() throws Exception {
		si_ = new ServiceInstance(conn_.url_, conn_.userName_, conn_.password_, true);
	}

	public void disconnect() {
		si_.getServerConnection().logout();
	}

	public List<String> getAllDatastoreNameList() throws Exception {
		final List<String> names = new ArrayList<String>();
		for (final ManagedEntity dc : new InventoryNavigator(si_.getRootFolder())
				.searchManagedEntities("Datacenter")) {
			for (final Datastore datastore : ((Datacenter) dc).getDatastores()) {
				names.add(datastore.getName());
			}
		}
		return names;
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
