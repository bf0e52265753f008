package com.example.tuesday.down;

import android.content.Context;

import cn.com.fentara.common.android.utils.Logs;
import cn.com.melneria.appcenter.common.utils.PackageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Installs and uninstalls apps: through the system screens, or silently through su on a rooted
 * device.
 */
public class InstallUtils {

	private static final String TAG = "InstallUtils";

	/**
	 * Where su is found on rooted devices.
	 */
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su", "/su/bin/su" };

	/**
	 * @return true when the device has an su binary
	 */
	public static boolean isRoot() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the system installer for the downloaded APK; may be called off the main thread.
	 */
	public static void installApp(Context context, DownloadFile downloadFile) {
		File apk = new File(downloadFile.getSavePath());
		if (!apk.exists()) {
			Logs.e(TAG, "no apk at " + downloadFile.getSavePath());
			return;
		}
		PackageUtil.start4Install(context, apk);
	}

	/**
	 * Installs the APK with "pm install -r" as root. Blocks until pm ends: call it off the main
	 * thread.
	 *
	 * @return true when pm answered Success
	 */
	public static boolean installSilent(Context context, String apkPath) {
		return runAsRoot("pm install -r " + quote(apkPath));
	}

	/**
	 * Opens the system screen that uninstalls the package.
	 */
	public static void uninstallNormal(Context context, String packageName) {
		PackageUtil.start4Uninstall(context, packageName);
	}

	/**
	 * Uninstalls the package with "pm uninstall" as root. Blocks until pm ends: call it off the
	 * main thread.
	 *
	 * @return 1 when pm answered Success, 0 otherwise
	 */
	public static int uninstallSilent(Context context, String packageName) {
		return runAsRoot("pm uninstall " + quote(packageName)) ? 1 : 0;
	}

	/**
	 * Runs the command through su and reads what it prints.
	 *
	 * @return true when the output holds "Success", as pm prints it
	 */
	private static boolean runAsRoot(String command) {
		Process process = null;
		try {
			process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringBuilder output = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				output.append(line).append('\n');
			}
			process.waitFor();
			Logs.i(TAG, command + ": " + output);
			return output.toString().contains("Success");
		} catch (IOException e) {
			Logs.e(TAG, command + ": " + e);
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	/**
	 * Puts the argument in single quotes for the shell su starts.
	 */
	private static String quote(String argument) {
		return "'" + argument.replace("'", "'\\''") + "'";
	}
}
