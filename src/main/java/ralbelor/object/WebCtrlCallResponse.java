package ralbelor.object;

/**
 * 点呼呼叫结果
 * 
 *
 */
public class WebCtrlCallResponse {
	
	/**呼叫结果（2 表示对方接受， 3 表示对方拒绝） */
	private int callResult;
	
	/**对方的IP地址*/
	private String remoteSite;
	
	/**和call_result相关联的错误id*/
	private int resultId;
	
	/**呼叫号码，会议室号，咨询人号码等*/
	private int siteNum;

	/**
	 * 返回 callResult .
	 *
	 * @return callResult
	 */
	public int getCallResult() {
		return callResult;
	}

	/**
	 * 返回 remoteSite .
	 *
	 * @return remoteSite
	 */
	public String getRemoteSite() {
		return remoteSite;
	}

	/**
	 * 返回 resultId .
	 *
	 * @return resultId
	 */
	public int getResultId() {
		return resultId;
	}

	/**
	 * 返回 siteNum .
	 *
	 * @return siteNum
	 */
	public int getSiteNum() {
		return siteNum;
	}

	/**
	 * 输入 callResult 的值.
	 *
	 * @param callResult 
	 */
	public void setCallResult(int callResult) {
		this.callResult = callResult;
	}

	/**
	 * 输入 remoteSite 的值.
	 *
	 * @param remoteSite 
	 */
	public void setRemoteSite(String remoteSite) {
		this.remoteSite = remoteSite;
	}

	/**
	 * 输入 resultId 的值.
	 *
	 * @param resultId 
	 */
	public void setResultId(int resultId) {
		this.resultId = resultId;
	}

	/**
	 * 输入 siteNum 的值.
	 *
	 * @param siteNum 
	 */
	public void setSiteNum(int siteNum) {
		this.siteNum = siteNum;
	}
	
	
}
