/*
 * Small file helpers: read a stream into trimmed, non-blank lines, delete a path recursively,
 * write a string or byte array over a file, and cut the name or extension out of a path. Charset
 * names and message text come from the decoded string table. writeBytes first has PathUtil create
 * the external directories, and writeText rejects a null Context.
 */
package cn.jpush.android.settings;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class FileUtil {
	/**
	 * Entry 4 is the charset for readLines, entry 1 the charset for writeText, entry 3 the
	 * exception message, and entries 0 and 2 are log text.
	 */
	private static final String[] strings;

	// decodes the XOR-encoded string table
	static
	{
		String[] arrayOfString = new String[5];
		int i = -1;
		int j = 0;
		String str = "";

		decode:
		while (true)
		{
			char[] arrayOfChar = str.toCharArray();
			int k = arrayOfChar.length;
			int n = 0;
			do
			{
				char c = arrayOfChar[n];
				int i1;
				switch (n % 5)
				{
				default:
					i1 = 27;
					break;
				case 0:
					i1 = 117;
					break;
				case 1:
					i1 = 26;
					break;
				case 2:
					i1 = 32;
					break;
				case 3:
					i1 = 62;
				}
				arrayOfChar[n] = ((char)(c ^ i1));
				++n;
			}
			while (n < k);
			String str2 = new String(arrayOfChar).intern();
			switch (i)
			{
			default:
				arrayOfString[j] = str2;
				i = 0;
				str = "";
				j = 1;
				break;
			case 0:
				arrayOfString[j] = str2;
				i = 1;
				j = 2;
				str = "";
				break;
			case 1:
				arrayOfString[j] = str2;
				i = 2;
				j = 3;
				str = "";
				break;
			case 2:
				arrayOfString[j] = str2;
				i = 3;
				j = 4;
				str = "";
				break;
			case 3:
				arrayOfString[j] = str2;
				strings = arrayOfString;
				break decode;
			}
		}
	}

    /**
     * Any exception stops reading and returns the lines gathered so far; it is printed, not
     * rethrown.
     */
    public static ArrayList<String> readLines(InputStream is) {
        ArrayList<String> lines = new ArrayList<String>();

        try {
            String charsetName = strings[4];
            InputStreamReader streamReader = new InputStreamReader(is, charsetName);
            BufferedReader reader = new BufferedReader(streamReader, 2048);

            String position;
            while ((position = reader.readLine()) != null) {
                position = position.trim();
                // Lines that are empty after trimming are dropped, so whitespace-only lines never
                // appear in the result.
                if (!"".equals(position)) {
                    lines.add(position);
                }
            }
            // Closing the reader closes the caller's stream as well.
            streamReader.close();
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    // deletes a file, or a directory with everything in it
    public static void deletePath(String urlPath) {
        File file = new File(urlPath);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                // Each child is emptied by the recursive call before it is deleted, since
                // File.delete fails on a non-empty directory.
                for (File f : files) {
                    deletePath(f.getAbsolutePath());
                    f.delete();
                }
            }
            // The directory is empty by now, so its own delete can succeed; delete results are not
            // checked anywhere.
            file.delete();
        }
    }

    /**
     * Returns false for an empty path or empty text before touching the disk, and false on any
     * IOException, such as a missing parent directory.
     */
    public static boolean writeText(String paramString1, String paramString2,Context context) {
        if(context==null){
        	throw new IllegalArgumentException(strings[3]);
        }
        new StringBuilder(strings[0]).append(paramString1).append(strings[2]).append(paramString2).toString();
        Logger.init();
        if (TextUtils.isEmpty(paramString1) || TextUtils.isEmpty(paramString2)) {
            return false;
        }
        try {
            File localFile = new File(paramString1);
            if (!localFile.exists()) {
                localFile.createNewFile();
            }
            String str = strings[1];
            FileOutputStream localFileOutputStream = null;
            try {
                // Opening without append truncates the file, so earlier content is replaced, not
                // extended.
                localFileOutputStream = new FileOutputStream(localFile);
                byte[] arrayOfByte2 = paramString2.getBytes(str);
                localFileOutputStream.write(arrayOfByte2);
                localFileOutputStream.flush();
            } finally {
                if (localFileOutputStream != null)
                    localFileOutputStream.close();
            }
            return true;
        } catch (IOException localIOException) {
            Logger.onError();
        }
        return false;
    }

    /**
     * Unlike writeText, this lets IOExceptions reach the caller. An empty array returns false, but
     * the external directories are created first in any case.
     */
    public static boolean writeBytes(String path, byte[] bytes, Context context) throws IOException {
        PathUtil.createExternalDirs(context);
        if (TextUtils.isEmpty(path) || (bytes.length <= 0))
            return false;
        File localFile = new File(path);
        if (!localFile.exists())
            localFile.createNewFile();
        FileOutputStream localFileOutputStream = null;
        try {
            localFileOutputStream = new FileOutputStream(localFile);
            localFileOutputStream.write(bytes);
            localFileOutputStream.flush();
        } finally {
            if (localFileOutputStream != null)
                localFileOutputStream.close();
        }
        return true;
    }

    /**
     * Returns the text from the last occurrence of the marker onward, only when that occurrence
     * lies after index 0 and is not the last character; otherwise it returns an empty string.
     */
    public static String getExtension(String paramString){
        if (!StringUtils2.isEmpty(paramString))
        {
            int i = paramString.lastIndexOf("");
            int j = paramString.length();
            if ((i > 0) && (i + 1 != j))
                return paramString.substring(i, paramString.length());
        }
        return "";
    }

    public static String getFileName(String paramString){
        if (StringUtils2.isEmpty(paramString))
        {
            return "";
        }
        else
        {
            // Starts one character past the last occurrence of the marker and keeps the rest of
            // the string.
            int i = paramString.lastIndexOf("") + 1;
            return paramString.substring(i, paramString.length());
        }
    }
}
