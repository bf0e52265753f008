/*
 * Works out and creates the storage directories. When external storage is mounted, paths sit under
 * its root in an app folder whose name getAppFolderName chooses once and caches in the default
 * SharedPreferences, with fixed subfolders taken from the string table. Without external storage,
 * getDirectory falls back to the app's internal files directory under dirSuffix. The static block
 * fills the table and dirSuffix before any method runs, and deleteRecursive and clearStaleFiles
 * prune old internal entries.
 */
package cn.jpush.android.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Pattern;

public final class PathUtil {
    /**
     * Wrapped in File.separator on both sides, so callers can append a folder name directly after
     * the internal files path.
     */
    public static final String dirSuffix;
    /**
     * Entry 0 is the pattern for clearStaleFiles, entries 1 and 3 are subfolders, entry 2 is the
     * prefix under the storage root, entry 4 is the preference key, and entries 5 and 6 are log
     * text.
     */
    private static final String[] strings;

	// decodes the XOR-encoded string table and the internal directory suffix
	static {
		String[] local = new String[7];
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
					i1 = 104;
					break;
				case 0:
					i1 = 43;
					break;
				case 1:
					i1 = 14;
					break;
				case 2:
					i1 = 53;
					break;
				case 3:
					i1 = 16;
				}
				arrayOfChar[n] = ((char)(c ^ i1));
				++n;
			}
			while (n < k);
			String str2 = new String(arrayOfChar).intern();
			switch (i)
			{
			default:
				local[j] = str2;
				i = 0;
				str = "";
				j = 1;
				break;
			case 0:
				local[j] = str2;
				i = 1;
				j = 2;
				str = "";
				break;
			case 1:
				local[j] = str2;
				i = 2;
				j = 3;
				str = "";
				break;
			case 2:
				local[j] = str2;
				i = 3;
				j = 4;
				str = "";
				break;
			case 3:
				local[j] = str2;
				i = 4;
				j = 5;
				str = "";
				break;
			case 4:
				local[j] = str2;
				i = 5;
				j = 6;
				str = "";
				break;
			case 5:
				local[j] = str2;
				strings = local;
				// The suffix is decoded with the same five-key cycle used for the table.
				char[] suffixChars = "".toCharArray();
				int suffixLength = suffixChars.length;
				int p = 0;
				do
				{
					int key;
					switch (p % 5)
					{
					default:
						key = 104;
						break;
					case 0:
						key = 43;
						break;
					case 1:
						key = 14;
						break;
					case 2:
						key = 53;
						break;
					case 3:
						key = 16;
					}
					suffixChars[p] = ((char)(suffixChars[p] ^ key));
					++p;
				}
				while (p < suffixLength);
				dirSuffix = File.separator + new String(suffixChars).intern()
						+ File.separator;
				break decode;
			}
		}
	}

    /**
     * mkdir makes only the last level, so the parent must already exist; the path is returned
     * whether or not creation worked.
     */
    public static String ensureDir(Context context, String paramString)
    {
        String str = context.getFilesDir() + "" + paramString;
        File localFile = new File(str);
        if (!localFile.exists())
            localFile.mkdir();
        return str + "";
    }

	/**
	 * The result reflects only the top-level delete. A failed nested delete leaves the parent
	 * non-empty, so it reports false, and any exception, including a null listing, also ends as
	 * false.
	 */
	private static boolean deleteRecursive(File paramFile)
	{
		boolean deleted = false;
		try
		{
			if (paramFile.exists())
			{
				if (paramFile.isFile())
				{
					deleted = paramFile.delete();
				} else {
					String[] names = paramFile.list();
					int k = names.length;
					int i = 0;
					while (i < k) {
						File fp = new File(paramFile, names[i]);
						if (fp.isDirectory())
							deleteRecursive(fp);
						else
							fp.delete();
						i++;
					}
					deleted = paramFile.delete();
				}
			}
		}
		catch (Exception e)
		{
			Logger.close();
		}
		return deleted;
	}
    private static String withTrailingSeparator(String paramString)
    {
        if (TextUtils.isEmpty(paramString))
            return "";
        // The while returns on its first test, so it acts as an if: "/sdcard" has its only
        // separator at index 0 and is returned unchanged, while "/storage/emulated/0" gets a
        // separator appended.
        while (paramString.lastIndexOf(File.separator) == 0)
            return paramString;
        return paramString + File.separator;
    }

    /**
     * Does nothing if external storage is not mounted. Otherwise it builds the app folder, its two
     * subfolders and a folder named after the package, with mkdirs creating any missing parents
     * and its result ignored.
     */
    public static void createExternalDirs(Context paramContext)
    {
        if (!PushSupport.isExternalStorageMounted())
        {
            Logger.close();
            return;
        }
        String str1 = getAppFolderName(paramContext);
        String str2 = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The root and folder name are joined with no separator between them, so the name from
        // getAppFolderName must supply one.
        File localFile1 = new File(str2 + str1);
        if (!localFile1.isDirectory())
            localFile1.mkdirs();
        File localFile2 = new File(str2 + str1 + strings[1]);
        if (!localFile2.isDirectory())
            localFile2.mkdirs();
        File localFile3 = new File(str2 + str1 + strings[3]);
        if (!localFile3.isDirectory())
            localFile3.mkdirs();
        File localFile4 = new File(str2 + str1 + File.separator + paramContext.getPackageName());
        if (!localFile4.isDirectory())
            localFile4.mkdirs();
    }

    public static String getExternalBaseDir(Context paramContext)
    {
        if (!PushSupport.isExternalStorageMounted())
            return "";
        // Unlike createExternalDirs, the root passes through withTrailingSeparator first; the
        // directories are created only when this subfolder is missing.
        String str = withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getAppFolderName(paramContext) + strings[1];
        File localFile = new File(str);
        if (!localFile.isDirectory())
            createExternalDirs(paramContext);
        // This path ends with a separator, while getExternalDataDir returns its path without one.
        return str + File.separator;
    }

    public static String getDirectory(Context context, String project)
    {
        if (PushSupport.isExternalStorageMounted())
        {
        	// The external path ends with a separator; the internal path built below does not, so
        	// callers get different endings depending on storage.
        	String newPath = Environment.getExternalStorageDirectory()
        			.getAbsolutePath()
        			+ strings[2] + context.getPackageName() + File.separator + project + File.separator;
        	File folder = new File(newPath);
        	if (!folder.exists())
        		folder.mkdirs();
        	return newPath;
        }
        String path = context.getFilesDir()+dirSuffix;
        File rootFile = new File(path);
        // with more than ten entries, the last one in sort order is removed
        if(rootFile.exists()&&rootFile.isDirectory()){
        	File[] allfiles = rootFile.listFiles();
        	if(allfiles.length > 10){
        		Arrays.sort(allfiles, new FileComparator());
        		// Only one entry is removed per call, so a folder holding 14 entries needs four
        		// calls to get down to ten, and the project folder made below can push the count
        		// back up.
        		PathUtil.deleteRecursive(allfiles[allfiles.length - 1]);
        	}
        }
    	String path2 = context.getFilesDir()
    			+ dirSuffix + project;
    	File folder2 = new File(path2);
    	if (!folder2.exists())
    		folder2.mkdirs();
    	return path2+"";
    }

    public static String getExternalDataDir(Context paramContext)
    {
        if (!PushSupport.isExternalStorageMounted())
            return "";
        String str = withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + getAppFolderName(paramContext) + strings[3];
        File localFile = new File(str);
        if (!localFile.isDirectory())
            createExternalDirs(paramContext);
        return str + "";
    }

    public static void clearStaleFiles(Context context)
    {
        // Top-level entries whose whole name matches the pattern are deleted, with a full match
        // required rather than a partial one; the pattern is compiled again for each entry.
        for (File f : context.getFilesDir().listFiles()) {
            String name = f.getName();
            boolean del = (!TextUtils.isEmpty(name)) && Pattern.compile(strings[0]).matcher(name).matches();
            if (del)
                FileUtil.deletePath(f.getAbsolutePath());
        }
    }

    // picks the middle existing folder, or a new random one, and remembers it in the preferences
    private static String getAppFolderName(Context paramContext)
    {
        // Once a name is stored under the preference key, it is returned as it is, without
        // checking that the folder still exists.
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
        String str = localSharedPreferences.getString(strings[4], "");
        if (TextUtils.isEmpty(str))
        {
            String prefix = strings[2];
            String str2=Environment.getExternalStorageDirectory().getAbsolutePath()+prefix;
            File localFile = new File(str2);
            if (localFile.exists())
            {
                ArrayList localArrayList = new ArrayList();
                for (File f: localFile.listFiles()) {
                    if (!f.isDirectory())
                        continue;
                    localArrayList.add(f.getName());
                    new StringBuilder(strings[5]).append(f.getName()).toString();
                    Logger.init();
                }
                int distance = localArrayList.size();
                // Half the count picks the middle entry, so with four folders index 2, the third,
                // is chosen; which folder that is depends on the order listFiles returns.
                if (distance > 0)
                    str = prefix + localArrayList.get(distance / 2);
                else
                    str = prefix + UUID.randomUUID().toString().substring(0, 5);
            }
            else
            {
                localFile.mkdirs();
                str = prefix + UUID.randomUUID().toString().substring(0, 5);
            }

            new StringBuilder(strings[6]).append(str).toString();
            Logger.pause();
            // commit writes the choice synchronously, so the next call reads it back instead of
            // choosing again.
            localSharedPreferences.edit().putString(strings[4], str).commit();
        }
        return str;
    }


}
