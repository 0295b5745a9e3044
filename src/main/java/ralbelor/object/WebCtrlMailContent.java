package ralbelor.object;

/**
 * webCtrlChannel镜像状态
 * 
 *
 */
public class WebCtrlMailContent extends BaseObject{
	
	/**点呼呼叫结果*/
	private WebCtrlCallResponse callResponse;
	
	/**呼叫当前状态
	 * （1 表示正在呼叫，2表示拨号，3表示振铃，4表示该连接已建立，5表示接受到对方断开，6表示接收断开成功）
	 * 对于双向call_state依次为：正在呼叫、接受呼叫、该连接已建立、连接释放、连接删除
	 * 对于单向的呼叫公告发布，call_state为1/4/5/6
	 * 对于单向的摄像头呼叫，call_state为1/3/4/6
	 * 对于单向的视频监视建立后，call_state为1/4/6
	 * 对于单向的IDR呼叫，call_state为1/3/4/6/6或者1/4/6(业务建立，业务停止)*/
	private int callState;
	
	/**主席状态*/
	private int chairState;
	
	/**错误码*/
	private int errorCode;
	
	/**错误码id*/
	private int errorId;
	
	/**是否是点呼*/
	private int isCallResponse;
	
	/**csc_mic_state 麦克风状态*/
	private int micState;
	
	/**命令执行结果*/
	private int operResult;
	
	/**发送辅流状态*/
	private int sendAuxState;

	/**
	 * 返回 callResponse .
	 *
	 * @return callResponse
	 */
	public WebCtrlCallResponse getCallResponse() {
		return callResponse;
	}

	/**
	 * 返回 callState .
	 *
	 * @return callState
	 */
	public int getCallState() {
		return callState;
	}

	/**
	 * 返回 chairState .
	 *
	 * @return chairState
	 */
	public int getChairState() {
		return chairState;
	}

	/**
	 * 返回 errorCode .
	 *
	 * @return errorCode
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 返回 errorId .
	 *
	 * @return errorId
	 */
	public int getErrorId() {
		return errorId;
	}

	/**
	 * 返回 isCallResponse .
	 *
	 * @return isCallResponse
	 */
	public int getIsCallResponse() {
		return isCallResponse;
	}

	/**
	 * 返回 micState .
	 *
	 * @return micState
	 */
	public int getMicState() {
		return micState;
	}

	/**
	 * 返回 operResult .
	 *
	 * @return operResult
	 */
	public int getOperResult() {
		return operResult;
	}

	/**
	 * 返回 sendAuxState .
	 *
	 * @return sendAuxState
	 */
	public int getSendAuxState() {
		return sendAuxState;
	}

	/**
	 * 输入 callResponse 的值.
	 *
	 * @param callResponse 
	 */
	public void setCallResponse(WebCtrlCallResponse callResponse) {
		this.callResponse = callResponse;
	}

	/**
	 * 输入 callState 的值.
	 *
	 * @param callState 
	 */
	public void setCallState(int callState) {
		this.callState = callState;
	}

	/**
	 * 输入 chairState 的值.
	 *
	 * @param chairState 
	 */
	public void setChairState(int chairState) {
		this.chairState = chairState;
	}

	/**
	 * 输入 errorCode 的值.
	 *
	 * @param errorCode 
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 输入 errorId 的值.
	 *
	 * @param errorId 
	 */
	public void setErrorId(int errorId) {
		this.errorId = errorId;
	}

	/**
	 * 输入 isCallResponse 的值.
	 *
	 * @param isCallResponse 
	 */
	public void setIsCallResponse(int isCallResponse) {
		this.isCallResponse = isCallResponse;
	}

	/**
	 * 输入 micState 的值.
	 *
	 * @param micState 
	 */
	public void setMicState(int micState) {
		this.micState = micState;
	}

	/**
	 * 输入 operResult 的值.
	 *
	 * @param operResult 
	 */
	public void setOperResult(int operResult) {
		this.operResult = operResult;
	}

	/**
	 * 输入 sendAuxState 的值.
	 *
	 * @param sendAuxState 
	 */
	public void setSendAuxState(int sendAuxState) {
		this.sendAuxState = sendAuxState;
	}

	
	
	
}
