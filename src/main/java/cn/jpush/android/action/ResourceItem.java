/*
 * Models a pushed message parsed from JSON, and provides static helpers that fetch its resource
 * files over HTTP into a per-message directory. parse reads the display and delivery settings, an
 * optional nested style object and an optional resource object holding a URL list, then passes a
 * validated content object to the subclass's parseContent. downloadAll later walks those urls and
 * fills localFiles. The getContent, getExtra and getSubtitle accessors branch on messageType and
 * cast to PushMessage or ActionMessage, so a subclass must match its messageType value. Download
 * failures go out through ServiceInterface.reportStatus: code 1020 for a single file and 1014 for
 * the whole item.
 */
package cn.jpush.android.action;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.AppInfo;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.settings.FileUtil;
import cn.jpush.android.settings.HttpUtil;
import cn.jpush.android.settings.Logger;
import cn.jpush.android.settings.PathUtil;
import cn.jpush.android.settings.PushSupport;
import cn.jpush.android.settings.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ResourceItem
  implements Serializable
{
  /**
   * Filled once by the static block. Entries are read by position as JSON keys, log prefixes and
   * URL pieces, so the order of the table matters to every caller.
   */
  private static final String[] strings;
  public String features;
  public List<ResourceItem> children;
  public int styleId;
  public int layoutId;
  public String styleText;
  public String styleExtra;
  public int iconId;
  public int type;
  public int showtype;
  public String extraInfo;
  public String sourceInfo;
  public String tag;
  public String localPath;
  public int flags;
  /**
   * Identifies the message in status reports and names its download directory through
   * PathUtil.getDirectory.
   */
  public String msgId;
  public String resourceKey;
  public boolean localOnly;
  public int status;
  /**
   * Together with localOnly, lets parse fall back to AppInfo.defaultLabel for a missing label and
   * accept a content object that fails validation.
   */
  public boolean allowDefaults;
  public String contentType;
  public String source;
  public String content;
  public String extras;
  public String channel;
  public String messageText;
  public int messageType;
  public int deliveryMode;
  public boolean showNotification;
  public String title;
  public String resourceJson;
  public boolean keepResources;
  public int openMode;
  public String summary;
  public int level;
  public String label;
  public boolean shown = false;
  public boolean handled = false;
  /**
   * Stays null until parse finds the resource object; downloadAll treats null or empty as a
   * failure.
   */
  public List<String> urls = null;
  public int setter = -1;
  public boolean cancelled = false;
  public boolean processed = false;
  public boolean reported = false;
  /**
   * Set by parse only when allowDefaults and localOnly both hold, or through setActive. getContent
   * returns localPath while this is true, for messages that are neither push nor action.
   */
  private boolean active = false;
  public boolean persistent = false;
  public int notificationId = -1;
  /**
   * Rebuilt by downloadAll in URL order; after a failure it holds only the files written before
   * the failing URL.
   */
  public ArrayList<String> localFiles = null;
  public String linkParam = "";

  // Decodes the string table by XOR-ing each character with a rotating mask.
  static
  {
    String[] arrayOfString = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    for (int i = 0; i < arrayOfString.length; i++)
    {
      char[] arrayOfChar = arrayOfString[i].toCharArray();
      for (int j = 0; j < arrayOfChar.length; j++)
      {
        int k = j % 5;
        arrayOfChar[j] = ((char)(arrayOfChar[j] ^ (k == 0 ? 8 : k == 1 ? 99 : k == 2 ? 78 : k == 3 ? 67 : 47)));
      }
      arrayOfString[i] = new String(arrayOfChar).intern();
    }
    strings = arrayOfString;
  }

  /**
   * Downloads each URL in order and stops at the first blank URL, failed download, path outside
   * the message directory, failed write or IOException. Returns the same item on full success, or
   * null after reporting 1014. Example: with three URLs where the second download returns null,
   * the first path stays in localFiles, 1020 is reported for the second, then 1014 follows, and
   * the third URL is never fetched.
   */
  public static ResourceItem downloadAll(Context paramContext, ResourceItem paramResourceItem)
  {
    boolean bool = false;
    if ((paramResourceItem.urls != null) && (paramResourceItem.urls.size() > 0))
    {
      paramResourceItem.localFiles = new ArrayList<String>();
      bool = true;
      for (String str1 : paramResourceItem.urls)
      {
        if (StringUtils2.isEmpty(str1))
        {
          Logger.close();
          bool = false;
          break;
        }
        byte[] arrayOfByte = HttpUtil.download(str1, 5, 5000L, 4);
        if (arrayOfByte == null)
        {
          new StringBuilder(strings[1]).append(str1).toString();
          Logger.onFailure();
          // The per-file code 1020 carries report info built from the failing URL; the item-level
          // 1014 is sent after the loop.
          ServiceInterface.reportStatus(paramResourceItem.msgId, 1020, PushSupport.getReportInfo(paramContext, str1), paramContext);
          bool = false;
          break;
        }
        try
        {
          // The saved path is the message directory plus the URL's tail. isWithin then rejects any
          // tail that resolves outside that directory before anything is written.
          String str2 = str1.substring(str1.lastIndexOf("") + 1);
          String str4 = PathUtil.getDirectory(paramContext, paramResourceItem.msgId);
          String str3 = str4 + str2;
          if ((!isWithin(str4, str3)) || (!FileUtil.write(str3, arrayOfByte, paramContext)))
          {
            Logger.close();
            bool = false;
            break;
          }
          paramResourceItem.localFiles.add(str3);
          new StringBuilder(strings[0]).append(str3).toString();
          Logger.init();
        }
        catch (IOException localIOException)
        {
          Logger.onError();
          bool = false;
          break;
        }
      }
    }
    else
    {
      Logger.close();
    }
    // bool is still false when urls was null or empty, so an item with no URLs also ends in a 1014
    // report and null.
    if (bool)
    {
      Logger.pause();
      return paramResourceItem;
    }
    Logger.onFailure();
    ServiceInterface.reportStatus(paramResourceItem.msgId, 1014, paramContext);
    return null;
  }

  /**
   * Fetches one URL into the directory for message paramString2 under the name paramString3 and
   * returns the full path. It returns "" on invalid input, a failed download, a path escaping the
   * directory or an IOException. Only the failed-download case reports 1020.
   */
  static String downloadFile(String paramString1, String paramString2, String paramString3, Context paramContext)
  {
    new StringBuilder(strings[29]).append(paramString1).toString();
    Logger.init();
    if ((ResourceValidator.isValid(paramString1)) && (paramContext != null) && (!TextUtils.isEmpty(paramString2)) && (!TextUtils.isEmpty(paramString3)))
    {
      byte[] arrayOfByte = HttpUtil.download(paramString1, 5, 5000L, 4);
      if (arrayOfByte != null)
      {
        try
        {
          String str2 = PathUtil.getDirectory(paramContext, paramString2);
          String str1 = str2 + paramString3;
          if (!isWithin(str2, str1))
            return "";
          FileUtil.write(str1, arrayOfByte, paramContext);
          new StringBuilder(strings[0]).append(str1).toString();
          Logger.init();
          return str1;
        }
        catch (IOException localIOException)
        {
          Logger.onIoError();
        }
      }
      else
      {
        ServiceInterface.reportStatus(paramString2, 1020, PushSupport.getReportInfo(paramContext, paramString1), paramContext);
      }
    }
    return "";
  }

  /**
   * Fetches each name in the list into the primary directory for paramString2, or the secondary
   * one when paramBoolean is true. A failing entry makes the result false, but the loop still goes
   * on with the remaining names.
   */
  static boolean downloadFiles(ArrayList<String> paramArrayList, Context paramContext, String paramString1, String paramString2, boolean paramBoolean)
  {
    new StringBuilder(strings[27]).append(paramString1).toString();
    Logger.init();
    boolean bool = ResourceValidator.isValid(paramString1);
    boolean bool1 = true;
    if ((bool) && (paramContext != null) && (paramArrayList.size() > 0) && (!TextUtils.isEmpty(paramString2)))
    {
      for (String str1 : paramArrayList)
      {
        // Names without the prefix are relative to the base URL
        String str2;
        if ((str1 != null) && (!str1.startsWith(strings[28])))
          str2 = paramString1 + str1;
        else
          str2 = str1;
        byte[] arrayOfByte = HttpUtil.download(str2, 5, 5000L, 4);
        if (arrayOfByte != null)
        {
          try
          {
            // Absolute names are cut down to their file name, so the local file never carries the
            // URL's directory parts.
            if (str1.startsWith(strings[28]))
              str1 = FileUtil.getFileName(str1);
            String str3;
            if (!paramBoolean)
              str3 = PathUtil.getDirectory(paramContext, paramString2);
            else
              str3 = PathUtil.getSecondaryDirectory(paramContext, paramString2);
            String str4 = str3 + str1;
            if (isWithin(str3, str4))
            {
              FileUtil.write(str4, arrayOfByte, paramContext);
              new StringBuilder(strings[0]).append(str4).toString();
              Logger.init();
              // continue skips the bool1 = false below. That line is reached only when this entry
              // failed to download, resolved outside the directory or threw.
              continue;
            }
          }
          catch (IOException localIOException)
          {
            Logger.onError();
          }
        }
        else
        {
          ServiceInterface.reportStatus(paramString2, 1020, PushSupport.getReportInfo(paramContext, str2), paramContext);
        }
        bool1 = false;
      }
    }
    return bool1;
  }

  /**
   * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
   * Appending the separator stops a sibling such as /d/m2 passing as inside /d/m. Example: base
   * /d/m with path /d/m/../x resolves to /d/x, which lacks the prefix /d/m/, so the result is
   * false. The directory itself is also rejected.
   */
  private static boolean isWithin(String paramDir, String paramPath)
    throws IOException
  {
    String base = new File(paramDir).getCanonicalPath();
    String target = new File(paramPath).getCanonicalPath();
    return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  public abstract void handle(Context paramContext);

  public final void setLocalPath(String paramString)
  {
    this.localPath = paramString;
  }

  public final void setActive(boolean paramBoolean)
  {
    this.active = paramBoolean;
  }

  /**
   * Types 1 and 3 count as push messages whose accessors read PushMessage fields; type 3 is also
   * the rich case.
   */
  public final boolean isPushMessage()
  {
    return (this.messageType == 3) || (this.messageType == 1);
  }

  protected abstract boolean parseContent(Context paramContext, JSONObject paramJSONObject);

  public final boolean isActionMessage()
  {
    return this.messageType == 2;
  }

  /**
   * Steps run in a fixed order: top-level settings, the optional style object, link-parameter
   * substitution into features, the optional resource object, the label default, then content
   * validation. Returns false and reports 996 if the resource object has no readable URL array, or
   * if the label is empty without allowDefaults. When validation yields no content object, the
   * result is true only for a local-only item that allows defaults; otherwise parseContent
   * decides.
   */
  public final boolean parse(Context paramContext, JSONObject paramJSONObject)
  {
    Logger.init();
    // When keys are absent, deliveryMode defaults to 3 and openMode to 1. The boolean flags become
    // true only for positive values.
    this.deliveryMode = paramJSONObject.optInt(strings[15], 3);
    this.showNotification = paramJSONObject.optInt(strings[16], 0) > 0;
    this.persistent = paramJSONObject.optInt(strings[25], 0) > 0;
    this.level = paramJSONObject.optInt(strings[21], 0);
    this.openMode = paramJSONObject.optInt(strings[17], 1);
    this.summary = paramJSONObject.optString(strings[23], "");
    this.label = paramJSONObject.optString(strings[11], "");
    this.features = paramJSONObject.optString(strings[22], "");
    this.title = paramJSONObject.optString(strings[3]);
    this.linkParam = paramJSONObject.optString(strings[14], "");
    this.extras = paramJSONObject.optString(strings[10], "");
    JSONObject localJSONObject = paramJSONObject.optJSONObject(strings[13]);
    if (localJSONObject != null)
    {
      Logger.pause();
      this.setter = localJSONObject.optInt(strings[9], -1);
      this.styleId = localJSONObject.optInt(strings[19], -1);
      this.layoutId = localJSONObject.optInt(strings[5], -1);
      this.styleText = localJSONObject.optString(strings[26]);
      this.iconId = localJSONObject.optInt(strings[2]);
      // Integer.MIN_VALUE marks a type missing from the style object.
      this.type = localJSONObject.optInt(strings[8], Integer.MIN_VALUE);
      this.showtype = localJSONObject.optInt(strings[18], 0);
    }
    // Runs only after features has been read and only when linkParam is non-empty. The replacement
    // text ends with the URL suffix from ServiceInterface.
    if (!StringUtils2.isEmpty(this.linkParam))
      this.features = this.features.replaceAll(strings[6], new StringBuilder(strings[20]).append(ServiceInterface.getUrlSuffix(paramContext)).toString());
    JSONObject localJSONObject2 = paramJSONObject.optJSONObject(strings[12]);
    if (localJSONObject2 != null)
    {
      Logger.pause();
      try
      {
        this.resourceJson = localJSONObject2.toString();
        // getJSONArray throws when the array key is missing, so a resource object without URLs
        // fails the whole parse through the catch below.
        JSONArray localJSONArray = localJSONObject2.getJSONArray(strings[7]);
        int j = localJSONArray.length();
        this.urls = new LinkedList<String>();
        for (int k = 0; k < j; k++)
          this.urls.add(localJSONArray.getString(k));
        // keepResources defaults to true when the key is absent.
        this.keepResources = localJSONObject2.optInt(strings[24], 1) > 0;
      }
      catch (Exception localException)
      {
        Logger.onError();
        ServiceInterface.reportStatus(this.msgId, 996, paramContext);
        return false;
      }
    }
    if (StringUtils2.isEmpty(this.label))
    {
      if (!this.allowDefaults)
      {
        Logger.endTrace();
        ServiceInterface.reportStatus(this.msgId, 996, paramContext);
        return false;
      }
      Logger.endTrace();
      this.label = AppInfo.defaultLabel;
    }
    JSONObject localJSONObject1 = ResourceValidator.parseJson(paramContext, this.msgId, paramJSONObject, strings[4]);
    if (localJSONObject1 == null)
      return (this.allowDefaults) && (this.localOnly);
    // active is set before parseContent runs, so the subclass already sees the local-only state.
    if ((this.allowDefaults) && (this.localOnly))
      this.active = true;
    return parseContent(paramContext, localJSONObject1);
  }

  public final boolean isRichMessage()
  {
    return this.messageType == 3;
  }

  /**
   * Push messages give content and action messages give title3; any other type gives localPath
   * while active, otherwise "".
   */
  public final String getContent()
  {
    if (isPushMessage())
      return ((PushMessage)this).content;
    if (isActionMessage())
      return ((ActionMessage)this).title3;
    if (this.active)
      return this.localPath;
    return "";
  }

  public final String getExtra()
  {
    if (isPushMessage())
      return ((PushMessage)this).extra;
    if (isActionMessage())
      return ((ActionMessage)this).title2;
    return "";
  }

  public final boolean isActive()
  {
    return this.active;
  }

  /**
   * A null or empty subtitle comes back as null, while types that are neither push nor action get
   * "", so callers must handle both.
   */
  public final String getSubtitle()
  {
    String str;
    if (isPushMessage())
      str = ((PushMessage)this).subtitle2;
    else if (isActionMessage())
      str = ((ActionMessage)this).pkgName;
    else
      return "";
    if ((str == null) || ("".equals(str)))
      return null;
    return str.trim();
  }

  /**
   * Both arguments are this item, so the key copies msgId and resourceKey as they are at call
   * time; later reassignment of those fields does not change the key.
   */
  public final ResourceKey getKey()
  {
    return new ResourceKey(this, this);
  }
}
