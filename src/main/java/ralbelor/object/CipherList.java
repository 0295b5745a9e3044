/*
 * Holds a list of CipherListIterm entries together with two int fields, isAdd and iLen. All three
 * are set independently.
 */
package ralbelor.object;

import java.util.List;

public class CipherList extends BaseObject {
	private int isAdd = 0;
	/**
	 * iLen is stored apart from cipherList and is never derived from its size. Code that replaces
	 * the list must set iLen itself wherever the two need to match.
	 */
	private int iLen = 0;

	/**
	 * Null until setCipherList is called. The setter keeps the caller's list reference.
	 */
	private List<CipherListIterm> cipherList;

	public List<CipherListIterm> getCipherList() {
		return cipherList;
	}

	public int getILen() {
		return iLen;
	}

	public int getIsAdd() {
		return isAdd;
	}

	public void setCipherList(final List<CipherListIterm> cipherList) {
		this.cipherList = cipherList;
	}

	public void setILen(final int iLen) {
		this.iLen = iLen;
	}

	public void setIsAdd(final int isAdd) {
		this.isAdd = isAdd;
	}

}
