/*
 * Holds a list of AuxFrameTableItem entries. The setter stores the reference it is given and the
 * getter returns that same list. Its string form comes from BaseObject.
 */
package ralbelor.object;

import java.util.List;

public class AuxFrameTable extends BaseObject {
	/**
	 * Null until setAuxFrameTableList is called.
	 */
	private List<AuxFrameTableItem> auxFrameTableList;

	public List<AuxFrameTableItem> getAuxFrameTableList() {
		return auxFrameTableList;
	}

	public void setAuxFrameTableList(List<AuxFrameTableItem> auxFrameTableList) {
		this.auxFrameTableList = auxFrameTableList;
	}

}
