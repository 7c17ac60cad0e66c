package TelleZa;

public class InfoSnapshot {

	private String datastorname;
	private String snapName;

	public InfoSnapshot(final String _datastorname, final String _snapName) {
		datastorname = _datastorname;
		snapName = _snapName;
	}

	public String getDatastorname() {
		return datastorname;
	}

	public void setDatastorname(final String datastorname) {
		this.datastorname = datastorname;
	}

	public String getSnapName() {
		return snapName;
	}

	public void setSnapName(final String snapName) {
		this.snapName = snapName;
	}

}
