package cn.com.fentara.common.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换肤: images downloaded for one app version (files/skins/<versionName>/) stand in for the
 * built-in ones of the same name, e.g. app_launcher.jpg for the launcher picture. Without a
 * downloaded image the built-in one stays.
 */
public class SkinUtils {

	private static final String TAG = "SkinUtils";
	private static final String SKIN_FOLDER = "skins";
	private static final int TIME_OUT = 10 * 1000;

	/**
	 * Shows the downloaded image of that name as the ImageView's picture.
	 */
	public static void setSkin4Src(Context context, ImageView imageView, String fileName) {
		Bitmap bitmap = getSkin(context, fileName);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Shows the downloaded image of that name as the view's background.
	 */
	public static void setSkin(Context context, View view, String fileName) {
		Bitmap bitmap = getSkin(context, fileName);
		if (bitmap != null) {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/**
	 * Fetches the skin list at configUrl and downloads its images for that app version. The list
	 * is JSON: {"skins":[{"name":"app_launcher.jpg","url":"https://..."}]}. An empty url does
	 * nothing. Blocks: call it off the main thread.
	 */
	public static void downLoadNewSkins(Context context, String configUrl, String versionName) {
		if (TextUtils.isEmpty(configUrl)) {
			return;
		}
		try {
			JSONArray skins = new JSONObject(readText(configUrl)).optJSONArray("skins");
			if (skins == null) {
				return;
			}
			File folder = getSkinFolder(context, versionName);
			folder.mkdirs();
			for (int i = 0; i < skins.length(); i++) {
				JSONObject skin = skins.getJSONObject(i);
				String name = new File(skin.optString("name")).getName();
				String url = skin.optString("url");
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
					download(url, new File(folder, name));
				}
			}
		} catch (IOException e) {
			Logs.e(TAG, "skins not downloaded: " + e);
		} catch (JSONException e) {
			Logs.e(TAG, "bad skin list: " + e);
		}
	}

	private static Bitmap getSkin(Context context, String fileName) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			File file = new File(getSkinFolder(context, versionName), fileName);
			return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static File getSkinFolder(Context context, String versionName) {
		return new File(new File(context.getFilesDir(), SKIN_FOLDER), String.valueOf(versionName));
	}

	private static String readText(String url) throws IOException {
		HttpURLConnection connection = open(url);
		try {
			return FileUtils.readTextInputStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Writes to a temporary file first, so a broken download never replaces a good skin.
	 */
	private static void download(String url, File target) throws IOException {
		File temp = new File(target.getPath() + ".tmp");
		HttpURLConnection connection = open(url);
		try {
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		if (!temp.renameTo(target)) {
			temp.delete();
			throw new IOException("cannot write " + target);
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIME_OUT);
		connection.setReadTimeout(TIME_OUT);
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + url);
		}
		return connection;
	}
}
