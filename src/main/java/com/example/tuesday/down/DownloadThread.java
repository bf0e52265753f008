/*
 * Downloads one file on a background thread, resuming at a given byte offset and writing through a
 * RandomAccessFile to a path chosen when the object is built. run first resolves the address with
 * getRealDownloadUrl, which may fetch a token URL when the server answers 403. It then opens a raw
 * socket with getSocketInputStream, which sends a ranged HTTP/1.0 GET, follows Location headers
 * and records the total length. Progress is saved to the database through DownloadDBOperate and
 * posted as messages to a Handler, which calls the file's download listener. The shared status on
 * downloadFile controls the copy loop, so changing it from outside stops the transfer after the
 * current chunk.
 */
package com.example.tuesday.down;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.fentara.android.browser.main.protecturl.TokenBean;
import cn.com.fentara.android.common.config.Interface;
import cn.com.fentara.common.android.utils.Logs;

import com.velrelin.android.basic.Mofang;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Handler is created in the constructor with no Looper argument, so the constructing thread
 * must have a Looper, and every listener callback runs on that thread rather than on this download
 * thread.
 */
@SuppressLint("HandlerLeak")
public class DownloadThread extends Thread{

	private File saveFile;
	/**
	 * Message codes for the Handler; they are local to this class and are not the DownloadParams
	 * status values stored on downloadFile.
	 */
	private final int DOWN_RUNNING = 1;
	private final int DOWN_PAUSE = 2;
	private final int DOWN_OVER = 3;
	private final int DOWN_EXCEPETION = 4;
	private final int DOWN_CANCEL = 5;
	
	private final float DOWN_NO_SPEED = -1.0f;
	/**
	 * Cleared by init when the save path cannot be set up, so run returns at once; the failure was
	 * already reported.
	 */
	private boolean isStart = true;	
	
	private Context context;
	private Handler handler;
	/**
	 * Used both as a real response header name and as the map key that carries the address to
	 * request, which getRealDownloadUrl fills in for direct (200/206) answers.
	 */
	private static final String DOWNLOAD_URL = "Location";
	private static final int RECY_NUM = 3;				// 重定向重试次数	
	private static Map<String, String> commonHeader;	// http通用头信息
	
	private DownloadFile downloadFile;
	private DownloadDBOperate dbOperate;
	
	
	/**
	 * 300000 ms, used only as the connect timeout of the HttpURLConnection requests; socket reads
	 * use the 30000 ms value below.
	 */
	private static final int CON_TIME_OUT = 5 * 60 * 1000;		// 超时时间
	private static final int CON_READ_TIME_OUT = 30 * 1000;		// 数据读取超时时间
								
	/**
	 * Set by getSocketInputStream and closed in run's finally block; a redirect replaces it after
	 * closing the previous one.
	 */
	private  Socket socket ;
	
	/**
	 * Default headers copied onto each HttpURLConnection by addCommonHeader; the raw socket
	 * request writes its own headers instead.
	 */
	static
	{
		if (commonHeader == null)
		{
			commonHeader = new HashMap<String, String>();
			commonHeader.put("Accept","image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			commonHeader.put("Accept-Language", "zh-CN");
			commonHeader.put("Charset", "UTF-8");
			commonHeader.put("User-Agent","Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			commonHeader.put("Connection", "Keep-Alive");
		}
	}
	
	
	/**
	 * Byte offset sent in the Range header, and also the running count of bytes written, which run
	 * advances after each chunk.
	 */
	private int startBytes;
	
	public DownloadThread(Context context,DownloadFile downloadFile,int startBytes){
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_PAUSE:
					onPause(msg);
					break;
				case DOWN_EXCEPETION:
					onException(msg);
					break;
				case DOWN_RUNNING:
					onRunning(msg);
					break;
				case DOWN_CANCEL:
					onCancel();
					break;
				default:
					break;
				}
			}
			
		};
		this.context = context;
		this.startBytes = startBytes;
	
	    dbOperate = new DownloadDBOperate(context);
	    this.downloadFile = downloadFile;
		// init must run before initCreateTime: it stores the record first, and initCreateTime then
		// reads back the createTime held under the same id.
		init();
		
		initCreateTime();
	}
	
	public DownloadFile getDownloadFile(){
		return downloadFile;
	}
	
	private void init(){
		try {
			saveFile =Utils.getPathFile(context,downloadFile);
			downloadFile.setSavePath(saveFile.getAbsolutePath());
			dbOperate.saveDownloadFile(downloadFile);
		} catch (Exception e) {
			isStart = false;
			sendMessage(DOWN_EXCEPETION,DOWN_NO_SPEED,new RuntimeException("SD卡或内部存储不存在"));
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据下载地址，获data库中的createTime
	 * 防止不同渠道createTime不一致
	 */
	private void initCreateTime(){
		// Keeps the createTime already in the database so that saving this object again does not
		// replace it.
		DownloadFile storedFile = dbOperate.getDownloadFile(downloadFile.getId());
		if(storedFile!=null){
			downloadFile.setCreateTime(storedFile.getCreateTime());
		}
	}
	
	/**
	 * 下载中给予提示
	 * @param msg
	 */
	private void onRunning(Message msg){
		if(msg != null && downloadFile!=null && downloadFile.getDownloadListener() != null){
			float speed = (Float)msg.obj;
			// Example: 10485760 bytes left and a speed of 1000 gives 10240 KB / 1000 = 10 seconds
			// passed to TimeUtils.getTime.
			int  remainingKb = (downloadFile.getTotalLength() - downloadFile.getCurrentLength())/1024;
			String life = "剩余" + TimeUtils.getTime(remainingKb / (int) (speed == 0 ? 1 : speed));
			String speedText ;
			// Speeds are in KB/s, so anything above 1000 is divided by 1024 and shown in MB/s,
			// e.g. 2048 becomes "2.0MB/s".
			if(speed>1000){
				speed =speed/1024;
				speedText = String.format("%.1f", speed);
				speedText = speedText+"MB/s";
			}else{
				speedText = String.format("%.1f", speed);
				speedText = speedText+"kb/s";
			}
			downloadFile.getDownloadListener().onDownload(downloadFile, speedText,life);
		}
	}
	
	/**
	 * 暂停
	 * @param msg
	 */
	private void onPause(Message msg){
		if(msg != null && downloadFile!=null && downloadFile.getDownloadListener() != null){
			downloadFile.getDownloadListener().onPause(downloadFile);
		}
	}
	
	/**
	 * 错误
	 * @param msg
	 */
	private void onException(Message msg){
		if(msg != null && downloadFile!=null && downloadFile.getDownloadListener() != null && msg!=null){
			downloadFile.getDownloadListener().onException(downloadFile,(Exception)msg.obj);
		}
	}
	
	/**
	 * 取消
	 */
	private void onCancel(){
		if(downloadFile!=null && downloadFile.getDownloadListener() != null){
			// Progress is reset to zero before the listener is told, so the listener sees a
			// cancelled file as empty.
			downloadFile.setCurrentLength(0);
			downloadFile.getDownloadListener().onCancel(downloadFile);
		}
	}

	@Override
	public void run() {
		
		if(!isStart){
			return;
		}
		
		if(downloadFile == null){
			return;
		}

		String downloadUrl =downloadFile.getUrl();
		if(TextUtils.isEmpty(downloadUrl)){
			return;
		}
		InputStream inputStream = null;
		RandomAccessFile fos = null;
		
		// Stops only a task still waiting to start; a task in any other status goes on to try the
		// connection.
		if (!NetworkUtils.canDownloadNoToast(context) && downloadFile.getStatus() == DownloadParams.DOWN_WAIT)
		{
			sendMessage(DOWN_EXCEPETION,DOWN_NO_SPEED,new RuntimeException("网络不给力"));
			return;
		}
		
		try {
			// A null map from getRealDownloadUrl, or a null stream from getSocketInputStream,
			// makes a later call throw; the catch below then reports it as a network failure.
			inputStream = getSocketInputStream(getRealDownloadUrl(downloadUrl, 0),0);
			
			byte[] b = new byte[50*1024];
			
			// 文件存储
			fos = new RandomAccessFile(saveFile, "rwd");
			// The file position comes from currentLength, while the request range comes from
			// startBytes, so the caller must pass matching values.
			fos.seek(downloadFile.getCurrentLength());
			
			int i = -1;
			
			long lastTimeMillis = System.currentTimeMillis();
			// Baseline for the speed sample; it is moved forward each time progress is saved.
			int tempCurrentLength = startBytes;
			 
			downloadFile.setStatus(DownloadParams.DOWN_RUNNING);// 正在下载
			// The loop ends on network loss, on any status change made elsewhere (pause or
			// cancel), on end of stream, or after the completion branch sets DOWN_OVER.
			while (NetworkUtils.canDownloadNoToast(context) && DownloadParams.DOWN_RUNNING == downloadFile.getStatus() && -1 != (i = inputStream.read(b)))
			{
				fos.write(b, 0, i);
				startBytes += i;
				// Once the byte count reaches the known total, the record is marked complete and
				// saved; the next loop check then exits.
				if(startBytes >= downloadFile.getTotalLength()){
					downloadFile.setCurrentLength(startBytes);	
					downloadFile.setStatus(DownloadParams.DOWN_OVER);// 下载完成
					dbOperate.update(downloadFile);
				}
				long currentTimeMillis = System.currentTimeMillis();
				long elapsedMillis = currentTimeMillis - lastTimeMillis;
				// 控制数据库更新频率--间隔超过500ms||下载完成时 更新数据库
				if (elapsedMillis >= DownloadParams.UPDATE_TIME || downloadFile.getStatus() == DownloadParams.DOWN_OVER)
				{
					downloadFile.setCurrentLength(startBytes);
					dbOperate.update(downloadFile);
					// Bytes since the last sample divided into KB per second; e.g. 512000 bytes in
					// 500 ms gives 512000*1000/(1024*500) = 1000. Math.max keeps the divisor above
					// zero.
					float speed = (downloadFile.getCurrentLength()- tempCurrentLength) * 1000 / (1024L * Math.max(elapsedMillis, 1));
					lastTimeMillis = System.currentTimeMillis();
					tempCurrentLength = downloadFile.getCurrentLength();
					sendMessage(DOWN_RUNNING,speed,null);
				}
				
			}
			
			// 没有网络提示
			onNoNetwork();
			// 暂停 、 取消、完成之后提示
			onPauseOverCancel();
		}catch (Exception e) {
			Logs.i("pconline", "exception e==  "+e.toString());
			e.printStackTrace();
			// Any failure becomes an automatic pause, so the task can be resumed later rather than
			// being lost.
			downloadFile.setStatus(DownloadParams.DOWN_PAUSE);// 下载失败
			downloadFile.setPauseStatus(DownloadParams.DOWN_PAUSE_AUTO);// 暂停状态码
			if(!NetworkUtils.canDownloadNoToast(context)){
				// 移除所有等待队列中的任务
				PoolManger.getInstance().clearWorkQueue();
			}
			// The free-space error keeps its own message; every other failure is reported with the
			// generic network message.
			sendMessage(DOWN_EXCEPETION,DOWN_NO_SPEED,new RuntimeException(DownloadParams.EXCEPTION_SDCCARD.equals(e.getMessage()) ? e.getMessage() : "网络不给力"));
		}finally{
			// Runs on every path, so the last byte count and status are stored even after an
			// exception.
			dbOperate.update(downloadFile);
			try {
				if(fos != null){
					fos.close();
				}
				if(inputStream!= null){
					inputStream.close();
				}
				if (socket!=null) 
				{
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 *  网络不可用时候 提示
	 */
	private void onNoNetwork(){
		// Only applies when the loop stopped while still running because the network dropped. The
		// status becomes paused, so onPauseOverCancel, which runs next, sends a pause message as
		// well.
		if(DownloadParams.DOWN_RUNNING == downloadFile.getStatus() && !NetworkUtils.canDownloadNoToast(context)){
			downloadFile.setStatus(DownloadParams.DOWN_PAUSE);
			downloadFile.setPauseStatus(DownloadParams.DOWN_PAUSE_AUTO);
			dbOperate.update(downloadFile);
			// 移除所有等待队列中的任务
			PoolManger.getInstance().clearWorkQueue();
			sendMessage(DOWN_PAUSE,DOWN_NO_SPEED,new RuntimeException("网络不给力"));
		}
	}
	
	/**
	 * 暂停 、 取消、完成之后提示
	 */
	private void onPauseOverCancel(){
		Logs.i("pconline",">>>>>>>>>>>>>   完成         <<<<<<<<<");
        // Maps the final status to a message: paused gives a pause, complete gives an over, and
        // DOWN_NORMAL (set by a cancel) gives a cancel; any other status sends nothing.
        if (DownloadParams.DOWN_PAUSE == downloadFile.getStatus())
        {
        	dbOperate.update(downloadFile);
			sendMessage(DOWN_PAUSE,DOWN_NO_SPEED,null);
		}else if (DownloadParams.DOWN_OVER == downloadFile.getStatus() ) {
			sendMessage(DOWN_OVER,DOWN_NO_SPEED,null);
		}else if (downloadFile.getStatus() == DownloadParams.DOWN_NORMAL) {
			sendMessage(DOWN_CANCEL,DOWN_NO_SPEED,null);
		}
	}
	
	
	/**
	 * 遍历socket 头部分信息 
	 */
	public InputStream getSocketInputStream(Map<String, String> mapTemp,int num) throws Exception
	{
		// The Location entry holds either the address to fetch or the redirect target from the
		// previous answer.
		String url =mapTemp.get(DOWNLOAD_URL);
		boolean secure = url.startsWith("https://");
		String strServer = url.replace("http://", "").replaceAll("https://", "");
		String strPage = strServer.substring(strServer.indexOf("/"), strServer.length());
		strServer = strServer.substring(0, strServer.indexOf("/"));
		URL target = new URL(url);
		// Falls back to 443 or 80 from the scheme when the URL has no explicit port.
		int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
		
		if (secure)
		{
			SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(target.getHost(), port);
			socket = sslSocket;
			sslSocket.setSoTimeout(CON_READ_TIME_OUT);
			sslSocket.startHandshake();
			// A raw SSLSocket does not check the host name itself, so the default HTTPS verifier
			// is applied to the session after the handshake.
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(target.getHost(), sslSocket.getSession()))
			{
				sslSocket.close();
				throw new IOException("Hostname verification failed: " + strServer);
			}
			socket = sslSocket;
		}
		else
		{
			InetAddress addr = InetAddress.getByName(target.getHost());
			socket= new Socket(addr, port);
		}
		socket.setKeepAlive(true);
		socket.setSoTimeout(CON_READ_TIME_OUT);
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8"));
		// HTTP/1.0 with the response read raw, so the body stream starts right after the header
		// block.
		writer.write("GET "+strPage+" HTTP/1.0\r\n");
		writer.write("HOST:"+strServer+"\r\n");
		writer.write("Accept:"+"*/*\r\n");
		writer.write("Referer:"+url+"\r\n");
		writer.write("devId:"+ Mofang.getDevId(context) +"\r\n");
		writer.write("Cookie:"+ mapTemp.get("Set-Cookie") +"\r\n");
		// An open-ended range from startBytes, so the server sends only the remaining bytes.
		writer.write("Range:bytes="+ startBytes +"-\r\n");
		writer.write("\r\n");
		writer.flush();
		
		int nextByte;
		InputStream  input = socket.getInputStream();
		StringBuffer sb = new StringBuffer();
		// Reads one byte at a time until the first blank line, so no body byte is consumed before
		// the stream is returned.
		do {
			nextByte=input.read();
			if(nextByte==-1)
				break;
			sb.append((char)nextByte);
			if(sb.toString().contains("\r\n\r\n")){
				break;
			}
		} while (true);
		
		String[] tempArr = sb.toString().split("\r\n");
		// Case-insensitive keys, so "content-length" and "Content-Length" both match; lines
		// without a colon, such as the status line, are skipped.
		Map<String, String> httpHeader_Map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (String strTemp : tempArr) {
			if(strTemp.contains(":")){
				String[] headerArr = strTemp.split(":", 2);
				httpHeader_Map.put(headerArr[0].trim(), headerArr[1].trim());
			}
		}
		String content_Type = null;
		content_Type = httpHeader_Map.get("Content-Type");
		// Only an APK content type is treated as the file; parameters after ";" are ignored.
		if ( content_Type!= null && content_Type.split(";")[0].trim().equalsIgnoreCase("application/vnd.android.package-archive"))
		{
			// A missing Content-Length makes Integer.valueOf throw, which ends the download
			// through run's catch.
			int contentLength = Integer.valueOf(httpHeader_Map.get("Content-Length"));			
			if(contentLength>0){
				// With a ranged request, Content-Length counts only the remaining bytes, so the
				// total is offset plus that length, e.g. 1000 + 4000 = 5000.
				downloadFile.setTotalLength(startBytes + contentLength);
			}
			dbOperate.saveDownloadFile(downloadFile);
			// The whole total is compared with free space, not just the bytes still to come.
			if(downloadFile.getTotalLength() > SDCardUtils.getSDCarFreeSize()){
				throw new IOException(DownloadParams.EXCEPTION_SDCCARD);
			}
		} else{
			// 重定向处理 最多3次: 跟随这次应答的Location
			if (num< RECY_NUM && httpHeader_Map.containsKey(DOWNLOAD_URL))
			{
				// Follows the Location answer on a new socket; after RECY_NUM redirects, or when
				// there is no Location, the method returns null.
				socket.close();
				input=getSocketInputStream(httpHeader_Map,num+1);
			}else {
				input = null;
			}
		}
		return input;
	}
	
	/**
	 * 添加通用的头信息
	 * 
	 * @param httpUrlConnection
	 */
	private void addCommonHeader(HttpURLConnection httpUrlConnection)
	{
		// Each key in the static map is set as a request property on the given connection.
		if (commonHeader != null)
		{
			Iterator<String> iterator = commonHeader.keySet().iterator();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				String value = commonHeader.get(key);
				httpUrlConnection.setRequestProperty(key, value);
			}
		}
	}
	
	/**
	 * 解析 目标的 JSONObject 获取 token 和 effectTime
	 * 
	 * @param desc
	 * @return
	 */
	public TokenBean parseUrl(String desc) {
		// Missing keys give empty strings from optString; only text that is not valid JSON gives
		// null.
		TokenBean item = new TokenBean();
		JSONObject obj;
		try {
			obj = new JSONObject(desc.trim());
			item.setEffectTime(obj.optString("effectTime"));
			item.setToken(obj.optString("token"));
		} catch (JSONException e) {
			item = null;
			e.printStackTrace();
		}
		return item;
	}
	
	private static String changeHttpUrl(String orginalUrl, String token,String effectTime) {
		String regist = "/appdl_";
		int index = orginalUrl.indexOf(regist);
		if (index != -1) {
			String[] urls = new String[2];
			urls[0] = orginalUrl.substring(0, index);
			urls[1] = orginalUrl.substring(index);
			urls[0] = urls[0].substring(0, urls[0].lastIndexOf("/"));
			urls[0] = urls[0].substring(0, urls[0].lastIndexOf("/"));
			urls[0] += "/" + token + "/" + effectTime;
			orginalUrl = urls[0] + urls[1];
		}
		return orginalUrl;
	}
	
	/**
	 * 保护下载 防盗链
	 */
	public String getTokenURL(String downloadUrl)
	{
		// Stays empty if the token request fails, so the retry in getRealDownloadUrl then fails to
		// build a URL and returns null.
		String result = "";
		HttpURLConnection urlConnection = null;
		try {
			// The token service address is fixed; the download address is used only to build the
			// result.
			URL url = new URL(Interface.PROTECTION_URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			InputStream in = urlConnection.getInputStream();
			// 对获取到的输入流进行读取
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader buffer = new BufferedReader(reader);

			StringBuilder builder = new StringBuilder();
			String tempData =null;
			while ((tempData = buffer.readLine()) != null) {
				builder.append(tempData);
			}
			
			// 返回的内容为 json: {"effectTime":"...","token":"..."}
			TokenBean tokenItem = parseUrl(builder.toString());
			// Unparseable token data falls back to the unchanged download address.
			if (tokenItem != null) {
				result = changeHttpUrl(downloadUrl, tokenItem.getToken(),tokenItem.getEffectTime());
			} else {
				result = downloadUrl;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		
		return result;
	}
	/**
	 *  访问下载资源,获取真实的下载地址
	 */
	private Map<String, String> getRealDownloadUrl(String downloadUrl,int num) {
		// Stays null for any response code other than 200, 206, 302 or 403.
		Map<String, String> mapTemp = null;
		HttpURLConnection httpUrlConnection = null;
		try {
			URL url = new URL(downloadUrl);
			httpUrlConnection = (HttpURLConnection) url.openConnection();
			httpUrlConnection.setRequestMethod("GET");
			addCommonHeader(httpUrlConnection);
			httpUrlConnection.setRequestProperty("Referer", downloadUrl);
			httpUrlConnection.setRequestProperty("devId", Mofang.getDevId(context));
			// The probe always asks from byte 0; the resume offset is applied later by the socket
			// request.
			httpUrlConnection.setRequestProperty("Range", "bytes=0-");
			httpUrlConnection.setConnectTimeout(CON_TIME_OUT);
			/* 不自动跟随重定向，手动处理 */
			httpUrlConnection.setInstanceFollowRedirects(false);
			// Redirects are not followed, so a 302 exposes its Location header, which is copied
			// into the map below.
			int response_code = httpUrlConnection.getResponseCode();
			if (response_code == HttpURLConnection.HTTP_MOVED_TEMP|| response_code == HttpURLConnection.HTTP_OK || response_code == HttpURLConnection.HTTP_PARTIAL) {
				mapTemp = new HashMap<String, String>();
				Iterator<?> set = httpUrlConnection.getHeaderFields().keySet().iterator();
				while (set.hasNext()) {
					String key = (String) set.next();
					String value = httpUrlConnection.getHeaderField(key);
					mapTemp.put(key, value);
				}
				if (response_code == HttpURLConnection.HTTP_OK || response_code == HttpURLConnection.HTTP_PARTIAL) {
					// 直接地址: 资源就在这个地址
					mapTemp.put(DOWNLOAD_URL, downloadUrl);
				}
			}else if (response_code == HttpURLConnection.HTTP_FORBIDDEN) 
			{
				//保护下载
				if (num<RECY_NUM)
				{
					// A 403 is answered by requesting a token address and probing again, at most
					// RECY_NUM times in total.
					String tokenUrl= getTokenURL(downloadUrl);
					mapTemp=getRealDownloadUrl(tokenUrl,num+1);
				}else {
					
					return null;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any network or URL error gives null, which callers must expect.
			return null;
		}finally{
			if(httpUrlConnection!=null){
				httpUrlConnection.disconnect();
			}
		}
		return mapTemp;
	}
	
	/**
	 * 获取HttpURLConnection
	 * 
	 * @param mapTemp
	 * @return
	 */
	private HttpURLConnection getHttpURLConnection(Map<String, String> mapTemp) throws IOException {
		// Uses the same Location key that getRealDownloadUrl fills in.
		String downloadUrl = mapTemp.get(DOWNLOAD_URL);
		URL url = new URL(downloadUrl);
		HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
		httpUrlConnection.setConnectTimeout(CON_TIME_OUT);
		httpUrlConnection.setReadTimeout(CON_READ_TIME_OUT); 
		httpUrlConnection.setRequestMethod("GET");
		httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
		httpUrlConnection.setUseCaches(false);
		addCommonHeader(httpUrlConnection);
		httpUrlConnection.setRequestProperty("Referer", downloadUrl);
		httpUrlConnection.setRequestProperty("devId", Mofang.getDevId(context));
		httpUrlConnection.setRequestProperty("Cookie", mapTemp.get("Set-Cookie"));
		httpUrlConnection.setRequestProperty("Range", "bytes=" + startBytes + "-");
		printResponseHeader(httpUrlConnection);
		Map<String, String> httpHeader_Map = getHttpResponseHeader(httpUrlConnection);
		// Unlike the socket path, this check compares the whole Content-Type exactly, so a value
		// with parameters is rejected.
		if(httpHeader_Map != null && httpHeader_Map.get("Content-Type")!=null&& !httpHeader_Map.get("Content-Type").equals("application/vnd.android.package-archive")){
			throw new RuntimeException("网络不给力");
		}
		int totalLength = httpUrlConnection.getContentLength();
		if(totalLength>0){
			// Total is the resume offset plus the remaining length that the server reports.
			downloadFile.setTotalLength(startBytes + httpUrlConnection.getContentLength());
		}
		dbOperate.saveDownloadFile(downloadFile);
		if(downloadFile.getTotalLength() > SDCardUtils.getSDCarFreeSize()){
			throw new IOException(DownloadParams.EXCEPTION_SDCCARD);
		}
		return httpUrlConnection;
	}
	

	/**
	 * 向 handler 发送下载状态消息
	 */
	private void sendMessage(int status,float speed,Exception e){
		// Only DOWN_EXCEPETION carries the exception and only DOWN_RUNNING carries the speed; any
		// other status sends just its code.
		Message msg = handler.obtainMessage();
		msg.what = status;
		if(DOWN_EXCEPETION == status){
			msg.obj = e;
			handler.sendMessage(msg);
		}else{
			if(DOWN_RUNNING == status){
				msg.obj = speed;
				handler.sendMessage(msg);
			}else{
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 获取下载响应头信息
	 */
	public Map<String, String> getHttpResponseHeader(HttpURLConnection http)
	{
		// Keeps the header order; a repeated key keeps only its last value.
		Map<String, String> header = new LinkedHashMap<String, String>();
		if (http != null)
		{
			// Header fields are read by index until the first null value.
			for (int i = 0; true; i++)
			{
				String value = http.getHeaderField(i);
				if (value == null)
				{
					break;
				}
				header.put(http.getHeaderFieldKey(i), value);
			}
		}
		return header;
	}

	/**
	 * 遍历响应头信息
	 */
	public void printResponseHeader(HttpURLConnection http)
	{
		if (http != null)
		{
			Map<String, String> httpHeader_Map = getHttpResponseHeader(http);
			if(httpHeader_Map == null || httpHeader_Map.isEmpty()){
				return;
			}
			for (Map.Entry<String, String> entry : httpHeader_Map.entrySet())
			{
				// Each non-null header name is turned into a "name:" string; entries with a null
				// key are skipped.
				if(entry.getKey()!= null ){
					String key = entry.getKey() + ":";
				}
			}
		}
	}

	
}
