package com.example.tuesday.down;

/**
 * Constants shared by DownloadService and DownloadReceiver: the broadcast action, the intent extra
 * keys, and the integer download states compared against DownloadFile.getStatus().
 */
public class DownloadParams{
	
	
	/**
	 * static final String 广播的Action
	 */
	public static final String DOWN_RECEIVER_ACTION = "cn.com.melneria.appcenter.download.receiver";
	
	/** 
	 * 广播的Action***********
	 */
	public static final String NOTIFICATION_RECEIVER_ACTION = "cn.com.melneria.appcenter.notification.receiver";
	
	/** *******************************************定义下载的状态********************************************************* */
	/**
	 * 等待状态
	 */
	public static final int DOWN_WAIT = 1;			//待开始状态
	
	/**
	 * 下载状态
	 */
	public static final int DOWN_RUNNING = 2;
	
	/**
	 * 暂停状态
	 */
	public static final int DOWN_PAUSE = 3;			//暂停状态
	
	/**
	 * 完成状态
	 */
	public static final int DOWN_OVER = 4;			//完成
	
	/**
	 * 没有状态改变
	 */
	public static final int DOWN_NORMAL = 0;		//获取不到状态
	
	/**
	 * onCancel stores an installed-status result of -1 or 0 directly as the file status, so this
	 * value and DOWN_NORMAL must stay -1 and 0 for that status to read as one of these states.
	 */
	public static final int DOWN_UPDATE = -1;   				
	
	public static final int DOWN_INSTALLED = 5;    				//安装完成
	
	
	/** *******************************************定义下载的显示状态********************************************************* */
	/**
	 * static final String 等待状态
	 */
	public static final String DOWN_DISPLAY_WAIT = "待开始";			//待开始状态
	
	/**
	 * static final String 下载状态
	 */
	public static final String DOWN_DISPLAY_RUNNING = "暂停";
	
	/**
	 * static final String 暂停状态
	 */
	public static final String DOWN_DISPLAY_PAUSE = "已暂停";		//暂停状态
	
	/**
	 * static final String 完成状态
	 */
	public static final String DOWN_DISPLAY_NOTIFICATION = "完成";	//完成
	
	/**
	 * static final String 没有状态改变
	 */
	public static final String DOWN_DISPLAY_NOMAL = "下载";		//获取不到状态
	
	/**
	 * 打开
	 */
	public static final String DOWN_DISPLAY_OPEN = "打开";
	
	/**
	 * 安装
	 */
	public static final String DOWN_DISPLAY_OVER = "安装";
	
	/**
	 * 更新
	 */
	public static final String DOWN_DISPLAY_UPDATE = "更新";
	
	/** *******************************************定义下载的状态********************************************************* */
	/**
	 * 暂停状态 自动暂停
	 */
	public static final int DOWN_PAUSE_AUTO = 0;		//暂无网络
	
	/**
	 * 暂停状态 手动暂停
	 */
	public static final int DOWN_PAUSE_HAND = 1;		//用户强制暂停
	
	

	/** *******************************************定义发送传递的Key********************************************************* */
	/**
	 * static final String  保存文件的KEY
	 */
	public static final String TRANSFER_DOWNLOADFILE = "downloadFile";
	
	/**
	 * static final String 速度的Key
	 */
	public static final String TRANSFER_SPEED = "speed";
	
	/**
	 * static final String 继续暂停Key
	 */
	public static final String TRANSFER_RESUME_PAUSE = "resume_pause";
	
	/**
	 * static final String 从数据库中获取Key
	 */
	public static final String TRANSFER_APP_RESUME = "app_resume";

	/**
	 * 用传递多个DownloadFile
	 */
	public static final String TRANSFER_DOWNLOADFILE_LIST = "downloadfile_list";
	
	/**
	 * static final String 是否删除的Key
	 */
	public static final String TRANSFER_DEL = "del";
	
	/**
	 * Extra holding a download id. DownloadService reads it only when no DownloadFile extra is
	 * sent, and then takes the file from the live Downloader for that id.
	 */
	public static final String TRANSFER_KEY = "key";
	
	/**
	 * Extra holding the remaining-time text. Pause, wait and cancel updates send null here, so
	 * readers must accept a missing value.
	 */
	public static final String TRANSFER_LIFE = "life";


	// 更新状态的时间间隔
	public static final int UPDATE_TIME = 500;
	
	// 每次从目标地址获取4KB
	public static final int UPDATE_SIZE = 1024 * 4;
	
	/**************************************** 缺省值*************************************** **/
	//资源存放的URL
	public static final String DOWN_URL = "game_name";
	
	//资源名称
	public static final String DOWN_NAME = "game_name";
	
	//资源类型
	public static final String DOWN_TYPE = "game_type";
	
	//英文名称
	public static final String DOWN_ENGLISH_NAME = "game_english_name";
	
	//开发商
	public static final String DOWN_COMAPNY = "game_company";
	
	//下载量
	public static final String DOWN_COUNT = "game_down_count";
	
	//评分星级
	public static final String DOWN_STAR = "game_star";
	
	//资源大小
	public static final String DOWN_SIZE_MB = "game_size_mb";
	
	//ICON资源
	public static final String DOWN_ICON = "game_icon";
	
	//编号
	public static final String DOWN_ID = "game_id";
	
	//等级
	public static final String DOWN_GRADE = "game_grade";
	
	//存放类型
	public static final String DOWN_TYPE_ID = "game_type_id";
	
	/** ***********************************数据库字段***************************************************** */
	//创建的表名
	public static final String DOWN_TABLE = "down_table";
	
	//下载状态
	public static final String DOWN_RUN_STATUS = "game_run_status";
	
	/** ***********************************异常处理***************************************************** */
	//网络故障
	public static final String EXCEPTION_NETWORK = "网络不给力";
	// 写入文件异常
	public static final String EXCEPTION_FILE = "创建文件异常";
	// 内存不足
	public static final String EXCEPTION_SDCCARD = "SD卡或内部存储空间不足";
	
	// 内存不存在
	public static final String EXCEPTION_NO_SDCARD = "SD卡或内部存储不存在";
}
