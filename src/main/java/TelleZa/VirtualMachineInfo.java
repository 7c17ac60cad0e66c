/*
 * Collects one virtual machine's description and its list of disks, then serializes them as XML
 * with Simple XML. Callers fill the fields through the setters and call addDisk once per disk.
 * outputToTextFile then writes the whole object to a Writer, followed by a line separator.
 */
package TelleZa;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * With no name given, Simple XML names the root element after the class, so it becomes
 * virtualMachineInfo.
 */
@Root
class VirtualMachineInfo {
	@Element
	private String vmName;
	@Element
	private String guestFullName;
	@Element
	private String guestID;
	@Element
	private String vmVersion;
	@Element
	private int memoryMBs;
	@Element
	private int numCPUs;
	@Element
	private String cardAdapterNetwork;
	@ElementList
	private List<DiskInfo> disks = new ArrayList<DiskInfo>();

	public void setVmName(final String vmName) {
		this.vmName = vmName;
	}

	public void setGuestFullName(final String guestFullName) {
		this.guestFullName = guestFullName;
	}

	public void setGuestID(final String guestID) {
		this.guestID = guestID;
	}

	public void setVmVersion(final String vmVersion) {
		this.vmVersion = vmVersion;
	}

	public void setMemoryMBs(final int memoryMBs) {
		this.memoryMBs = memoryMBs;
	}

	public void setNumCPUs(final int numCPUs) {
		this.numCPUs = numCPUs;
	}

	public void setCardAdapterNetwork(final String cardAdapterNetwork) {
		this.cardAdapterNetwork = cardAdapterNetwork;
	}

	/**
	 * Each call appends one DiskInfo. The list keeps the call order, and the XML lists the disks
	 * in that order.
	 */
	public void addDisk(final String backing, final long capacityKB, final int typeController,
			final int controllerKey) {
		final DiskInfo disk = new DiskInfo();
		disk.setBacking(backing);
		disk.setCapacityKB(capacityKB);
		disk.setTypeController(typeController);
		disk.setControllerKey(controllerKey);
		disks.add(disk);
	}

	public void outputToTextFile(final Writer output) throws IOException {
		try {
			// Any serialization failure is wrapped in an IOException, so callers handle a single
			// exception type.
			new Persister().write(this, output);
		} catch (final Exception e) {
			throw new IOException(e);
		}
		// The separator after each record keeps several records written to the same Writer on
		// separate lines.
		output.write(System.getProperty("line.separator"));
	}
}
