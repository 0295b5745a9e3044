package ralbelor.object;

/**
 * 请求更新检查参数
 * 
 * 
 */
public class VersionQuerySoftTerminalParam extends BaseObject{
	
	/**当前终端版本号*/
	private String currentVersion;
	
	/**home server地址*/	
	private String homeServer;
	
	/**更新检查服务Ip */
	private String serverIp;
	
	/**更新检查服务端口*/
	private int serverPort;
	
	/**用户类型*/
	private String userType;

	/**
	 * 返回 userType .
	 *
	 * @return userType
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * 输入 userType 的值.
	 *
	 * @param userType 
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * 返回 currentVersion .
	 *
	 * @return currentVersion
	 */
	public String getCurrentVersion() {
		return currentVersion;
	}

	/**
	 * 输入 currentVersion 的值.
	 *
	 * @param currentVersion 
	 */
	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	/**
	 * 返回 homeServer .
	 *
	 * @return homeServer
	 */
	public String getHomeServer() {
		return homeServer;
	}

	/**
	 * 输入 homeServer 的值.
	 *
	 * @param homeServer 
	 */
	public void setHomeServer(String homeServer) {
		this.homeServer = homeServer;
	}

	/**
	 * 返回 serverIp .
	 *
	 * @return serverIp
	 */
	public String getServerIp() {
		return serverIp;
	}

	/**
	 * 输入 serverIp 的值.
	 *
	 * @param serverIp 
	 */
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	/**
	 * 返回 serverPort .
	 *
	 * @return serverPort
	 */
	public int getServerPort() {
		return serverPort;
	}

	/**
	 * 输入 serverPort 的值.
	 *
	 * @param serverPort 
	 */
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
   

}
