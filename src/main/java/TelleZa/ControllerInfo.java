package TelleZa;

public class ControllerInfo {

	private int ckey;
	private int nextUnitNunber;

	public ControllerInfo(final int _ckey) {
		ckey = _ckey;
		nextUnitNunber = 0;
	}

	public int getCkey() {
		return ckey;
	}

	public int getNextInitNunber() {
		return nextUnitNunber;
	}

	public void incrementNextUnitNumber() {
		nextUnitNunber++;
	}

	public void setNextNunber(final int nunber) {
		nextUnitNunber = nunber;
	}

}
