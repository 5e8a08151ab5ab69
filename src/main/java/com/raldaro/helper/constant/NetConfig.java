/*
 * Collects the fixed URLs the app sends requests to. Most server endpoints are one script name
 * appended to ALL_BASE. A few help and info pages hang off IMAGE_BASE, and two addresses stand
 * alone on other hosts. Nothing here is computed at run time; callers read the constants directly.
 */
package com.raldaro.helper.constant;

/**
 * 网络请求参数配置
 * 
 */
public final class NetConfig {

	/**
	 * Base of every server script below. All of these fields are compile-time constant strings, so
	 * Java copies their values into the classes that use them, and a change here needs those
	 * callers recompiled too.
	 */
	public static final String ALL_BASE = "https://api.example/control/";
	/**
	 * Unlike ALL_BASE, this uses plain http and has no control/ segment. The web pages at the end
	 * of the class are built on it.
	 */
	public static final String IMAGE_BASE = "http://api.example/";
	public static final String UPDATE_VERSION = ALL_BASE + "UpdateVersionNumber.php";

    public static final String USE_LOGIN = ALL_BASE +"UserLogin.php";
	
	public static final String WX_BINDPHONE = ALL_BASE + "WeixinBind.php";
	
	public static final String WX_LOGIN = ALL_BASE + "WeixinLogin.php";

	public static final String LINE_LOGIN = ALL_BASE +"LineLogin.php";
	/**
	 * LOCAL_TO_CLOUD, CLOUD_TO_LOCAL and CLOUD_MERGE are three separate scripts, all under the
	 * same ALL_BASE prefix.
	 */
	public static final String LOCAL_TO_CLOUD = ALL_BASE + "bendifg.php";
	public static final String CLOUD_TO_LOCAL = ALL_BASE + "yunfg.php";
	public static final String CLOUD_MERGE = ALL_BASE + "bdyuntb.php";
	public static final String NEW_ORDER = ALL_BASE + "NewOrder.php";
	public static final String ORDERCOLL = ALL_BASE + "OrderColl.php";

	public static final String USER_ISREGISTER = ALL_BASE +"UserIsRegister.php";
	public static final String USER_REGISTER = ALL_BASE +"UserResult.php";
	public static final String CARE_OVERORDER = ALL_BASE+"OverOrder.php";
	public static final String CARE_CEASEORDER = ALL_BASE+"CeaseOrder.php";
	public static final String JOIN_BAR = ALL_BASE+"JoinBar.php";
	public static final String REMOVE_BAR = ALL_BASE+"RemoveBar.php";

	public static final String LOGOUT = ALL_BASE + "Logout.php";

	public static final String SEND_ORDER = ALL_BASE + "SendOrder.php";

	public static final String CONFIRM_ORDER = ALL_BASE + "ConfirmOrder.php";

	public static final String GETINFOR_ORDER = ALL_BASE + "GetInfor.php";

	public static final String UPDATE_ORDER = ALL_BASE + "UpdateOrder.php";

	public static final String CANCEL_ORDER = ALL_BASE + "CancelOrder.php";

	public static final String GET_MESSAGE_CODE = ALL_BASE + "GetMessageCode.php";

	public static final String RESET_PASS = ALL_BASE + "ResetPass.php";

	public static final String MYOUTSTAND = ALL_BASE + "MyOutstand.php";

	public static final String TIMEOUTSTAND = ALL_BASE + "TimeOutstand.php";

	public static final String GET_PHONETELINFO = ALL_BASE + "GetPhoneTelInfo.php";

	public static final String OPINION = ALL_BASE + "Opinion.php";

	public static final String MODIFY_PASS = ALL_BASE + "ModifyPass.php";

	public static final String MODIFY_PERSON = ALL_BASE + "ModifyPerson.php";

	public static final String IMG_BACKUP = ALL_BASE + "YunImage.php";

	public static final String GET_CLOUD_IMG_NUM = ALL_BASE + "YunImageCount.php";

	public static final String IMG_BACKUP_DOWNLOAD = ALL_BASE + "DownImage.php";

	public static final String DELETE_IMAGE = ALL_BASE + "RemoveImage.php";

	/**
	 * The constant name and the script name differ (newUpdate.php). Find endpoints by the
	 * constant, not by the file name.
	 */
	public static final String CONTACT_UPDATE_UUID = ALL_BASE + "newUpdate.php";

	public static final String GET_CLOUD_CONTACT_NUM = ALL_BASE + "SynchroCount.php";

	public static final String CONTACT_BACKUP_DOWNLOAD = ALL_BASE + "yunfg.php ";

	public static final String MODIFY_HEAD = ALL_BASE + "ModifyImage.php";
	public static final String ADD_IMAGE = ALL_BASE + "AddImage.php";
	/**
	 * A different host from ALL_BASE. It ends with a slash, so a caller can append an object name
	 * directly.
	 */
	public static final String OSS_IMG_BACKUP = "http://storage.example/uploads/";
	
	//删除线上订单
	public static final String ORDER_DELETE_SERVER = ALL_BASE + "deleteOrder.php";
	/**
	 * Stands alone on its own host and is built from neither base.
	 */
	public static final String PERMISSION_GUIDE = "http://guide.example/app.php";
	//协议
	public static final String AGREE_WEB =IMAGE_BASE+"xieyi.php";
	public static final String CONTACT_US_WEB = IMAGE_BASE+"aboutus.php";
	public static final String QUESTION_WEB = IMAGE_BASE+"wenti.php";
	public static final String NEW_FEATURE_WEB = IMAGE_BASE+"xingon.php";
	public static final String DONWNLOAD_WEB = IMAGE_BASE+"xiazai.php";

}
