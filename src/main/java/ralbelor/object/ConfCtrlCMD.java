/*
 * Carries a command id and two string parameters, each written and read through its own getter and
 * setter. toString comes from BaseObject.
 */
package ralbelor.object;

public class ConfCtrlCMD extends BaseObject {

	/**
	 * These fields start as empty strings rather than null. The getters therefore return non-null
	 * values unless a setter is passed null.
	 */
	private String cmdId = "";
	private String param1 = "";
	private String param2 = "";

	public String getCmdId() {
		return cmdId;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setCmdId(final String cmdId) {
		this.cmdId = cmdId;
	}

	public void setParam1(final String param1) {
		this.param1 = param1;
	}

	public void setParam2(final String param2) {
		this.param2 = param2;
	}
}
