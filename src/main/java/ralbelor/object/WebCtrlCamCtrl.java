package ralbelor.object;

/**
 * 摄像头控制消息
 * 
 *
 */
public class WebCtrlCamCtrl extends BaseObject{
	
	/**摄像头操作*/
	private int camAction;
	
	/**添加摄像头：值为连接编号
	 * 连接类型：
	 * dcf_control或dcf_control_b：前摄像头画面
	 * dcf_control_third：后摄像头画面
	 * stream_video_chairman：主会场视频
	 * stream_video_sec：副会场视频
	 * stream_video_chairman_second：画中画视频*/	
	private int camPos;
	
	/**已经存在的摄像头
	 * 值为连接编号
	 * 连接类型：
	 * dcf_control或dcf_control_b：前摄像头画面
	 * dcf_control_third：后摄像头画面
	 * stream_video_chairman：主会场视频
	 * stream_video_sec：副会场视频
	 * stream_video_chairman_second：画中画视频*/
	private int camSrc;
	
	/**摄像头状态*/
	private int camState;

	/**
	 * 返回 camAction .
	 *
	 * @return camAction
	 */
	public int getCamAction() {
		return camAction;
	}

	/**
	 * 返回 camPos .
	 *
	 * @return camPos
	 */
	public int getCamPos() {
		return camPos;
	}

	/**
	 * 返回 camSrc .
	 *
	 * @return camSrc
	 */
	public int getCamSrc() {
		return camSrc;
	}

	/**
	 * 返回 camState .
	 *
	 * @return camState
	 */
	public int getCamState() {
		return camState;
	}

	/**
	 * 输入 camAction 的值.
	 *
	 * @param camAction 
	 */
	public void setCamAction(int camAction) {
		this.camAction = camAction;
	}

	/**
	 * 输入 camPos 的值.
	 *
	 * @param camPos 
	 */
	public void setCamPos(int camPos) {
		this.camPos = camPos;
	}

	/**
	 * 输入 camSrc 的值.
	 *
	 * @param camSrc 
	 */
	public void setCamSrc(int camSrc) {
		this.camSrc = camSrc;
	}

	/**
	 * 输入 camState 的值.
	 *
	 * @param camState 
	 */
	public void setCamState(int camState) {
		this.camState = camState;
	}
	
	

}
