/*
 * Holds a snapshot name and the datastore it belongs to; processCreateSnapShot replies with the
 * name first and then the datastore.
 */
package TelleZa;

public class InfoSnapshot {

	private String datastoreName;
	private String snapName;

	public InfoSnapshot(final String _datastoreName, final String _snapName) {
		datastoreName = _datastoreName;
		snapName = _snapName;
	}

	public String getDatastoreName() {
		return datastoreName;
	}

	public void setDatastoreName(final String datastoreName) {
		this.datastoreName = datastoreName;
	}

	public String getSnapName() {
		return snapName;
	}

	public void setSnapName(final String snapName) {
		this.snapName = snapName;
	}

}
