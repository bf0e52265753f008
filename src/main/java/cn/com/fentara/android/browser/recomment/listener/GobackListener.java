package cn.com.fentara.android.browser.recomment.listener;

/**
 * @ClassName: GobackListener.java
 * @Description: 返回上一个fragment 
 */
public interface GobackListener {
	
	/**
	 * TopicLayout calls this on a rightward fling of more than 50 pixels.
	 */
	public void goback();
}
