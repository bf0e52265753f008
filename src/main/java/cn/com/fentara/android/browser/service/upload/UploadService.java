/*
 * Sends data to a server by HTTP POST and prepares photos for upload. uploadContent posts
 * URL-encoded form fields and returns the response body. uploadPhotos shrinks an image file to at
 * most 700 pixels wide, posts it as a multipart JPEG, and returns the file URL parsed from the
 * JSON reply. Both add a session cookie from the login account. The int constants are the message
 * codes that UploadListener dispatches on.
 */
package cn.com.fentara.android.browser.service.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.com.fentara.android.browser.utils.AccountUtils;
import cn.com.fentara.common.android.utils.Logs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传服务
 */
public class UploadService {

	/** 发送信息：0－参数缺失 */
	public static final int TYPE_SENDFAIL_PARAMETER_LACK = 0;
	/** 发送信息：1－网络异常 */
	public static final int TYPE_SENDFAIL_NETWORK_EXCEPTION = 1;
	/** 发送信息：2－服务器异常 */
	public static final int TYPE_SENDFAIL_SERVER_EXCEPTION = 2;
	/** 发送信息：3－未登录 */
	public static final int TYPE_SENDFAIL_NOT_LOGIN = 3;
	/** 发送信息：4－发送成功 */
	public static final int TYPE_SENDSUCCESS = 4;
	/** 发送信息：5－发送中 */
	public static final int TYPE_SENDING = 5;
	/** 发送信息：6－获得总字节数 */
	public static final int TYPE_SEND_START = 6;

	/**
	 * 上传消息
	 */
	public static String uploadContent(Context context, String url,
			List<NameValuePair> list) throws IOException {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost post = null;
		// A null, empty or blank URL fails before any request is built.
		if (null != url && !"".equals(url.trim())) {
			post = new HttpPost(url);
		} else {
			throw new IllegalStateException("SERVER REQUEST ERROR!!!");
		}
		// The session cookie is added only when logged in; otherwise the request is sent without
		// it.
		if (AccountUtils.isLogin(context)) {
			String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
			post.addHeader("Cookie", "common_session_id=" + sessionId);
		}
		UrlEncodedFormEntity uefe = new UrlEncodedFormEntity(list, "UTF-8");
		post.setEntity(uefe);
		HttpResponse response = httpclient.execute(post);
		int stateCode = response.getStatusLine().getStatusCode();
		// Both 200 and 201 count as success; any other status still reads and logs the body, then
		// falls through to the IOException below.
		if (stateCode == HttpStatus.SC_OK
				|| stateCode == HttpStatus.SC_CREATED) {
			String resultStr = EntityUtils.toString(response.getEntity(), "utf-8");
			Logs.v("wb", "response:"+resultStr);
			// Aborting after the body has been read releases the connection held by this request.
			post.abort();
			return resultStr;
		} else {
			String resultStrs = EntityUtils.toString(response.getEntity(), "utf-8");
			Logs.v("wb", "response:"+resultStrs);
		}
		throw new IOException("SERVER REQUEST ERROR!!!");
	}


	/**
	 * 上传照片
	 */
	public static String uploadPhotos(Context context, String picFilePath)
			throws IOException {

		String url = "https://upload.example/upload_quick.jsp?application=yidong&command=350";
		String sessionId = AccountUtils.getLoginAccount(context).getSessionId();
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost post = null;
		try {
			post = new HttpPost(url);
		} catch (IllegalStateException e) {
			throw new IllegalStateException("SERVER REQUEST ERROR!!!");
		}
		MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		post.addHeader("Cookie", "common_session_id="+ sessionId);

		
		// The image is decoded, scaled to at most 700 pixels wide and re-encoded as JPEG before
		// sending; a file that cannot be decoded ends the upload with an IOException.
		final byte[] data = compressWithWidth(picFilePath, 700);
		if (data == null) {
			throw new IOException("PICTURE DECODE ERROR!!!");
		}
		InputStream in = new ByteArrayInputStream(data);
		InputStreamBody inputStreamBody = new InputStreamBody(in,
				"image/pjpeg", new Date() + ".png") {
			// Reports the byte array's size, so the multipart body has a known length rather than
			// an unknown stream length.
			@Override
			public long getContentLength() {
				return data.length;
			}
		};
		multipartEntity.addPart("file", inputStreamBody);

		post.setEntity(multipartEntity);

		try {
			HttpResponse response = httpclient.execute(post);
			int stateCode = response.getStatusLine().getStatusCode();
			// Only 200 is accepted here, and the returned URL comes from getImgUrl, so it can be
			// null or empty even on success.
			if (stateCode == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "utf-8");
				 
				String chengeUrl = getImgUrl(result);
				 
				post.abort();
				return chengeUrl;
			} else {
				throw new IOException("SERVER REQUEST ERROR!!!");
			}
		} finally {
			// Runs on both success and failure, closing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
	}
	 
	/**
	 * Takes the first element of the "files" array and returns its "url". Malformed JSON, a
	 * missing array or an empty array gives null, and a missing url field gives an empty string.
	 */
	private static String getImgUrl(String data) {
		JSONObject jb = null;
		try {
			jb = new JSONObject(data).getJSONArray("files").getJSONObject(0);
		} catch (JSONException e) {
			return null;
		}
		return jb.optString("url");
		}

	/**
	 * 按宽度700压缩图片并转为JPEG字节数组
	 */
	public static byte[] compressWithWidth(String srcPath, int width) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);

		// Calculate inSampleSize
		final int oldshowWidth = options.outWidth;
		final int oldshowHeight = options.outHeight;
		// Sampling is computed against 700 and is coarse: a 2000-pixel-wide image gets
		// round(2000/700) = 3. The decoder may apply a smaller power of two, so the decoded width
		// can still exceed 700.
		options.inSampleSize = calculateInSampleSize(options, 700);
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(srcPath, options);
		if (bmp == null) {
			return null;
		}
 
		 // This second pass scales exactly, bringing any width still above 700 down to 700 while
		 // keeping the aspect ratio.
		 bmp=compressWithWidth(bmp, 700);
		 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encoded as JPEG at quality 60; the bitmap is recycled only after its bytes have been
		// copied out.
		bmp.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] data = baos.toByteArray();
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			
		}

		return data;
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int backWidth) {
		// Raw width of image
		final int width = options.outWidth;

		// A width at or below backWidth means no sampling; above it the ratio is rounded, so
		// 1000/700 = 1.43 gives 1 and 1500/700 = 2.14 gives 2.
		int inSampleSize = 1;

		if (width > backWidth) {
			inSampleSize = Math.round((float) width / (float) backWidth);
		}

		return inSampleSize;
	}
	
	public static Bitmap compressWithWidth(Bitmap bitmap,int maxWidth) {
		 int toWidth = bitmap.getWidth();
		 int toHeight = bitmap.getHeight();
		 
		 float scale = 1;
		 float scale2 = 1;
		 // Both axes use the same factor, so a 1000x800 bitmap with maxWidth 700 is scaled by 0.7
		 // to 700x560; narrower bitmaps keep a factor of 1.
		 if(toWidth>maxWidth){
			 scale = (float) maxWidth / toWidth;
			 scale2 = scale;
		 }else{
			 scale = 1;
			 scale2 = 1;
		 }
		 
		 Matrix matrix = new Matrix();
		 matrix.postScale(scale,scale2); //长和宽放大缩小的比例
		 Bitmap resize = Bitmap.createBitmap(bitmap, 0, 0, toWidth, toHeight,matrix,false);
		 // createBitmap can return the source itself when nothing changes, so the source is
		 // recycled only when a new bitmap was made; in that case the caller must not use the
		 // passed bitmap afterwards.
		 if(bitmap!=resize) bitmap.recycle();
		 return resize;
	}

}
