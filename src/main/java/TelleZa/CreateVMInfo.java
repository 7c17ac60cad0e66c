/*
 * An immutable result of VM creation: the datastore, folder and VM name, which processCreateVM
 * sends back to the client in that order.
 */
package TelleZa;

public class CreateVMInfo {

	private String dataStoreName;
	private String folderName;
	private String vmName;

	public CreateVMInfo(final String _dataStoreName, final String _folderName, final String _vmName) {
		dataStoreName = _dataStoreName;
		folderName = _folderName;
		vmName = _vmName;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getDataStoreName() {
		return dataStoreName;
	}

	public String getVmName() {
		return vmName;
	}

}
