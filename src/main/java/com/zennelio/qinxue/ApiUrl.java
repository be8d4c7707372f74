/*
 * Builds the request URLs for the app's HTTP API. Most methods append a route parameter
 * (r=controller/action) to the shared apiBaseUrl, then add their arguments by plain string
 * concatenation. No encoding is applied, so a null String argument appears as the literal text
 * null. Callers pass the result to HttpRequest, and no method keeps state between calls.
 */
package com.zennelio.qinxue;

/**
 * 接口Url类
 *
 */
public class ApiUrl {
	/**
	 * This is a public, mutable static, and it is read each time a URL is built. Every builder
	 * except getRegisterUrl and getFirstVideo uses it, so reassigning it redirects all later URLs.
	 */
	public static String apiBaseUrl = "http://apim.courses.example/index.php";
	
	// 登录和登录也
	public static String login() {
		return apiBaseUrl + "?r=user/login";
	}
	// 跳转uid方式登录
	public static String direct() {
		return apiBaseUrl + "?r=user/direct";
	}

	/**
	 * This fixed address does not depend on apiBaseUrl.
	 */
	public static String getRegisterUrl(){
		return "http://m.courses.example/index.php?r=regist/index";
	}
	
	// 获取用户操作记录
	public static String getPlayerLogsUrl(int tu_id, int tuc_id, String key) {
		return apiBaseUrl + "?r=user/playerLogs&tu_id=" + tu_id + "&tuc_id="
				+ tuc_id + "&key=" + key;
	}
	
	// 获取在线状态
	public static String getUserOnline(String key) {
		return apiBaseUrl + "?r=user/getUserOnline&key="+ key;
	}
	
	// 获取某文档摘要信息
	public static String getSummaryUrl(int id) {
		return apiBaseUrl + "?r=tutorial/summary" + "&id=" + id;
	}

	// 获取某文档中的某章节信息
	public static String getChapterUrl(int id, int page) {
		return apiBaseUrl + "?r=tutorial/chapter" + "&id=" + id
				+ "&page=" + page;
	}

	// 获取某文档分类下的子分类
	public static String getSubCatsUrl(int pid) {
		return apiBaseUrl + "?r=tutorial/getsubcats" + "&pid=" + pid;
	}

	// 获取某个学校的权限申请记录
	public static String getOldTutorials(int tu_id) {
		// The tutorial id is sent under the name id, as in getTutorialUrl.
		return apiBaseUrl + "?r=tutorial/getOldTutorials" + "&id=" + tu_id;
	}
	
	// 获取某个学校的信息
	public static String getTutorialUrl(int tu_id) {
		return apiBaseUrl + "?r=tutorial/info" + "&id=" + tu_id;
	}

	// 获取学校列表
	public static String getTutorialsUrl(int page, int catid, int subcatid, String key) {
		// All four parameters are always sent, including zero ids and the key text.
		return apiBaseUrl + "?r=tutorial/index" + "&page=" + page + "&catid=" + catid + "&subcatid=" + subcatid + "&key=" + key;
	}

	// 获取公告列表
	public static String getNoticeList(int page) {
		return apiBaseUrl + "?r=notice/index" + "&page=" + page;
	}

	// 获取公告详情
	public static String getNoticeDetail(String id) {
		return apiBaseUrl + "?r=notice/detail&id=" + id;
	}

	// 获取题目信息
	public static String getQuestion(int tu_id, int tuc_id) {
		// This endpoint expects the names tuid and tucid rather than the tu_id and tuc_id used by
		// getPlayerLogsUrl.
		return apiBaseUrl + "?r=tutorial/question&tuid=" + tu_id + "&tucid="
				+ tuc_id;
	}

	// 获取视频播放的URL
	public static String getVideoUrls(int tu_id, int tuc_id, int channel) {
		return apiBaseUrl + "?r=tutorial/getVideoUrls&tuid=" + tu_id + "&tucid="
				+ tuc_id + "&channel=" + channel;
	}

	// 提交答案
	public static String getCheckAnswer(int tuca_id, String tuca_answer) {
		// The answer text is appended unencoded after tuca_answer=.
		return apiBaseUrl + "?r=tutorial/answer" + "&tuca_id=" + tuca_id
				+ "&tuca_answer=" + tuca_answer;
	}

	// 获取考题验证码
	public static String getValicode() {
		return apiBaseUrl + "?r=tutorial/getvalicode";
	}

	// 答题超时校验
	public static String getAnswerTimeout(String username, int tu_id, int tuc_id, String qaid) {
		return apiBaseUrl + "?r=user/answerTimeout" + "&username=" + username + "&tuid=" + tu_id + "&tucid=" + tuc_id 
				 + "&qaid=" + qaid;
	}

	// 冻结用户
	public static String getFreezeUser(int uid, int type) {
		return apiBaseUrl + "?r=user/freezeUser&uid=" + uid  + "&type=" + type;
	}

	// 检测应用更新
	public static String getUpdateVersion(int versionCode) {
		return apiBaseUrl + "?r=other/update&version_code="
				+ versionCode;
	}
	//黑名单
	public static String getBlackList(){
		return apiBaseUrl + "?r=other/blackList";
	}
	
	//第一个视频地址
	public static String getFirstVideo(int channel){
		// Channels 1, 2 and 3 each select a host. Any other channel keeps this default, which is
		// the same host as channel 1. The same file name is then appended in every case.
		String file = "http://video.courses.example/";
		switch(channel){
		case 1:
			file = "http://video.courses.example/";
			break;
		case 2:
			file = "http://videoa.courses.example/";
			break;
		case 3:
			file = "http://203.0.113.60/";
			break;
		}
		return file + "7_loadingV6.flv";
	}
	//错误日志
	public static String getCrashHandler(){
		return apiBaseUrl + "?r=other/addErrorLog";
	}
	//添加黑名单
	public static String addUserBlackList(String key){
		return apiBaseUrl + "?r=other/addUserBlackList&key=" + key;
	}
	// 查询播放权限
	public static String getCheckPermission(String key, int tu_id, int tuc_id){
		return apiBaseUrl + "?r=user/checkPermission&key=" + key + "&tuid=" + tu_id + "&tucid=" + tuc_id;
	}
	// 添加模拟器登陆记录
	public static String getAddEmulatorUrl(){
		return apiBaseUrl + "?r=user/addEmulatorLog";
	}
}
