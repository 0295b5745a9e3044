package ralbelor.object;

/**
 * 连接控制信息
 * 
 *
 */
public class WebCtrlChn extends BaseObject{
	
	/**用户名*/
	private String userName = "";
	
	/**用户密码*/
	private String userPwd = "";
	
	/**终端控制端口*/
	private int ctrlPort = 0;
	
	/**控制连接对方的地址(用IPV4地址表示)*/
	private String ctrlAddr = "";

	/**
	 * 返回 ctrlAddr .
	 *
	 * @return ctrlAddr
	 */
	public String getCtrlAddr() {
		return ctrlAddr;
	}

	/**
	 * 返回 ctrlPort .
	 *
	 * @return ctrlPort
	 */
	public int getCtrlPort() {
		return ctrlPort;
	}

	/**
	 * 返回 userName .
	 *
	 * @return userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 返回 userPwd .
	 *
	 * @return userPwd
	 */
	public String getUserPwd() {
		return userPwd;
	}

	/**
	 * 输入 ctrlAddr 的值.
	 *
	 * @param ctrlAddr 
	 */
	public void setCtrlAddr(String ctrlAddr) {
		this.ctrlAddr = ctrlAddr;
	}

	/**
	 * 输入 ctrlPort 的值.
	 *
	 * @param ctrlPort 
	 */
	public void setCtrlPort(int ctrlPort) {
		this.ctrlPort = ctrlPort;
	}

	/**
	 * 输入 userName 的值.
	 *
	 * @param userName 
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 输入 userPwd 的值.
	 *
	 * @param userPwd 
	 */
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	
	
	

}
