/*
 * A disk description mapped by the Simple XML framework; each annotated field is serialized as a
 * child element named after the field.
 */
package TelleZa;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
class DiskInfo {
	@Element
	private String backing;
	@Element
	private long capacityKB;
	@Element
	private int controllerKey;
	@Element
	private int typeController;

	public String getBacking() {
		return backing;
	}

	public void setBacking(final String backing) {
		this.backing = backing;
	}

	public long getCapacityKB() {
		return capacityKB;
	}

	public void setCapacityKB(final long capacityKB) {
		this.capacityKB = capacityKB;
	}

	public int getControllerKey() {
		return controllerKey;
	}

	public void setControllerKey(final int key) {
		controllerKey = key;
	}

	public int getTypeController() {
		return typeController;
	}

	public void setTypeController(final int type) {
		typeController = type;
	}
}
