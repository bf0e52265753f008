/*
 * Checks whether a file's contents match an expected hex digest. matchesDigest calls hexDigest,
 * which calls digestFile to stream the file through a MessageDigest named by the string table,
 * then turns the bytes into lowercase hex for a plain string comparison. Any failure to open, hash
 * or close the file yields a null digest, which hexDigest turns into an empty string, so the check
 * fails.
 */
package cn.jpush.android.settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class FileHasher {
	/**
	 * Entry 4 names the digest algorithm; the others are text used to build log messages.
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
					i1 = 24;
					break;
				case 0:
					i1 = 28;
					break;
				case 1:
					i1 = 48;
					break;
				case 2:
					i1 = 120;
					break;
				case 3:
					i1 = 5;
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

	// an empty expected digest always matches; otherwise the file must exist, be non-empty and hash to it
	public static boolean matchesDigest(String paramString, File paramFile)
	{
		new StringBuilder(strings[1]).append(paramString).toString();
		Logger.endTrace();
		// A null expected digest takes the same path as an empty one and also returns true.
		if ((paramString != null) && (!"".equals(paramString)))
		{
			// A missing or zero-length file fails without being hashed.
			if (paramFile.exists() && paramFile.length() != 0L)
			{
				String str = hexDigest(paramFile);
				new StringBuilder(strings[0]).append(str).toString();
				Logger.endTrace();
				// The comparison is case-sensitive and hexDigest emits lowercase hex, so an
				// expected value written in uppercase never matches.
				if ((str != null) && (!"".equals(str)) && str.equals(paramString))
				{
					Logger.endTrace();
					return true;
				}
				Logger.endTrace();
			}
			return false;
		}
		new StringBuilder(strings[2]).append(paramString).append(strings[3]).toString();
		Logger.endTrace();
		return true;
	}

	/**
	 * Reads the file in 1024-byte chunks, feeding only the bytes actually read to the digest until
	 * read returns -1. It returns null when the stream, the algorithm lookup, any read or the
	 * final close fails.
	 */
	private static byte[] digestFile(File paramFile)
	{
		InputStream localInputStream = null;
		MessageDigest localMessageDigest;
		try
		{
			try
			{
				localInputStream = new FileInputStream(paramFile);
				byte[] arrayOfByte = new byte[1024];
				localMessageDigest = MessageDigest.getInstance(strings[4]);
				int i;
				do
				{
					i = localInputStream.read(arrayOfByte);
					if (i > 0)
						localMessageDigest.update(arrayOfByte, 0, i);
				}
				while (i != -1);
			}
			catch (Exception localException)
			{
				Logger.onError();
				// A null digest marks failure and is checked after the try, so the stream still
				// gets closed.
				localMessageDigest = null;
			}
		}
		catch (Throwable localThrowable)
		{
			// the stream is closed before anything else is passed on
			if (localInputStream != null)
			{
				try
				{
					localInputStream.close();
				}
				catch (IOException localIOException)
				{
					Logger.onError();
					return null;
				}
			}
			throw localThrowable;
		}
		if (localMessageDigest == null)
		{
			if (localInputStream != null)
			{
				try
				{
					localInputStream.close();
				}
				catch (IOException localIOException)
				{
					Logger.onError();
				}
			}
			return null;
		}
		try
		{
			// The stream is closed before the digest is produced; if closing fails, the computed
			// digest is dropped and null is returned.
			localInputStream.close();
		}
		catch (IOException localIOException)
		{
			Logger.onError();
			return null;
		}
		return localMessageDigest.digest();
	}

	private static String hexDigest(File paramFile)
	{
		byte[] arrayOfByte = digestFile(paramFile);
		String str = "";
		if (arrayOfByte != null)
		{
			// An empty digest array gives an empty string, the same result as a failed digest.
			if (arrayOfByte.length <= 0)
				return str;
			for (int i = 0; i < arrayOfByte.length; ++i)
				str = str + Integer.toString(256 + (0xFF & arrayOfByte[i]), 16).substring(1);
		}
		return str;
	}
}
