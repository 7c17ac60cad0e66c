/*
 * Pairs an integer controller key with a counter for the next unit number, which starts at 0 and
 * is advanced by increment or set directly.
 */
package TelleZa;

public class ControllerInfo {

	private int ckey;
	private int nextUnitNumber;

	public ControllerInfo(final int _ckey) {
		ckey = _ckey;
		nextUnitNumber = 0;
	}

	public int getCkey() {
		return ckey;
	}

	public int getNextUnitNumber() {
		return nextUnitNumber;
	}

	public void incrementNextUnitNumber() {
		nextUnitNumber++;
	}

	public void setNextUnitNumber(final int number) {
		nextUnitNumber = number;
	}

}
