/*
 * Replacement for the com.cybozu.vmbkp library, which no registry serves: written from
 * its callers in TelleZa/VSphere.java, it does their work through vijava.
 */
package com.cybozu.vmbkp.soap;

import com.cybozu.vmbkp.util.VmdkInfo;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualMachineConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineConfig {

	private final VirtualMachineConfigInfo config_;

	VirtualMachineConfig(final VirtualMachineConfigInfo config) {
		config_ = config;
	}

	public List<VmdkInfo> getAllVmdkInfo() {
		final List<VmdkInfo> list = new ArrayList<VmdkInfo>();
		for (final VirtualDevice device : config_.getHardware().getDevice()) {
			if (device instanceof VirtualDisk && device.getBacking() instanceof VirtualDeviceFileBackingInfo) {
				list.add(new VmdkInfo(((VirtualDeviceFileBackingInfo) device.getBacking()).getFileName()));
			}
		}
		return list;
	}
}
