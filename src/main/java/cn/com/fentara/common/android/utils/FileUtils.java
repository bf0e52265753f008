package cn.com.fentara.common.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files (UTF-8) and folders.
 */
public class FileUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * Reads the stream to its end as UTF-8 text and closes it.
	 */
	public static String readTextInputStream(InputStream inputStream) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString(CHARSET);
		} finally {
			inputStream.close();
		}
	}

	public static String readTextFile(File file) throws IOException {
		return readTextInputStream(new FileInputStream(file));
	}

	/**
	 * Replaces the file's content with the text.
	 */
	public static void writeTextFile(File file, String text) throws IOException {
		OutputStream out = new FileOutputStream(file, false);
		try {
			out.write(text.getBytes(CHARSET));
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes everything inside the folder, and the folder too when deleteSelf is true.
	 */
	public static void deleteDirectory(File directory, boolean deleteSelf) {
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child, true);
				} else {
					child.delete();
				}
			}
		}
		if (deleteSelf) {
			directory.delete();
		}
	}

	/**
	 * @return the bytes of every file under the folder (or of the file itself); 0 when it is
	 *         missing
	 */
	public static long getDirSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}
}
