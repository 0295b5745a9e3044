package ralbelor.object;

/*
 * 与终端检查更新对应的更新数据
*/

public class VerQuerySoftTerminalRes extends BaseObject{
	
	private String errorCode;
	
	/**错误信息*/
	private String errorMsg;
	
	/**是否为EMC版本, 1-是，0-否*/
	private String isConsistent;
	
	/**是否强制更新*/
	private int isForce;
	
	/**服务器名称或IP地址*/
	private String serviceIP;
	
	/**系统版本号*/
	private String upgradeVersion;

	/**用户*/
	private String user;
	
	/**用户类型*/
	private String userType;
	
	/**版本描述*/
	private String versionDescription;
	
	/**英文版本描述*/
	private String versionDescriptionEn;
	
	/**系统版本安装包路径与名称*/	
	private String versionPath;
	
	/**终端更新服务器地址*/	
	private String registeredUrl;	
	
	/**终端更新服务器登录域名*/	
	private String serviceDomain;

	
	/**
	 * @return  errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}

	/**
	 * @return   errorMsg
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * @return isConsistent
	 */
	public String getIsConsistent() {
		return isConsistent;
	}

	/**
	 * @return   isForce
	 */
	public int getIsForce() {
		return isForce;
	}

	/**
	 * @return  serviceIP
	 */
	public String getServiceIP() {
		return serviceIP;
	}
 
	/**
	 * @return  upgradeVersion
	 */
	public String getUpgradeVersion() {
		return upgradeVersion;
	}
	
	/**
	 * @return  user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return  userType
	 */
	public String getUserType() {
		return userType;
	}
	
	/**
	 * @return  versionDescription
	 */
	public String getVersionDescription() {
		return versionDescription;
	}

	
	/**
	 * @return  versionDescriptionEn
	 */
	public String getVersionDescriptionEn() {
		return versionDescriptionEn;
	}
	
	
	/**
	 * @return  versionPath
	 */
	public String getVersionPath() {
		return versionPath;
	}

	/**
	 * @返回   registeredUrl
	 */
	public String getregisteredUrl() {
		return registeredUrl;
	}

	/**
	 * @返回   serviceDomain
	 */
	public String getserviceDomain() {
		return serviceDomain;
	}

	
	/**
	 * @param errorCode
	 *            the errorCode to set
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * @param errorMsg
	 *            the errorMsg to set
	 */
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * @param isConsistent
	 *            the isConsistent to set
	 */
	public void setIsConsistent(String isConsistent) {
		this.isConsistent = isConsistent;
	}

	/**
	 * @param isForce
	 *            the isForce to set
	 */
	public void setIsForce(int isForce) {
		this.isForce = isForce;
	}

	/**
	 * @param serviceIP
	 *            the serviceIP to set
	 */
	public void setServiceIP(String serviceIP) {
		this.serviceIP = serviceIP;
	}

	/**
	 * @param upgradeVersion
	 *            the upgradeVersion to set
	 */
	public void setUpgradeVersion(String upgradeVersion) {
		this.upgradeVersion = upgradeVersion;
	}
	
	
	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @param userType
	 *            the userType to set
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}
	
	/**
	 * @param versionDescription
	 *            the versionDescription to set
	 */
	public void setVersionDescription(String versionDescription) {
		this.versionDescription = versionDescription;
	}

	/**
	 * @param versionDescriptionEn
	 *            the versionDescriptionEn to set
	 */
	public void setVersionDescriptionEn(String versionDescriptionEn) {
		this.versionDescriptionEn = versionDescriptionEn;
	}
	
	/**
	 * @param versionPath
	 *            the versionPath to set
	 */
	public void setVersionPath(String versionPath) {
		this.versionPath = versionPath;
	}

	/**
	 * @param registeredUrl
	 *            the registeredUrl to set
	 */
	public void setregisteredUrl(String registeredUrl) {
		this.registeredUrl = registeredUrl;
	}

	/**
	 * @param serviceDomain
	 *            the serviceDomain to set
	 */
	public void setserviceDomain(String serviceDomain) {
		this.serviceDomain = serviceDomain;
	}

}
