/*
 * Identity key for a ResourceItem, built from its msgId and resourceKey, whose equality needs a
 * non-empty message id on both sides.
 */
package cn.jpush.android.action;

import cn.jpush.android.settings.StringUtils2;

public final class ResourceKey
{
  private static final String[] strings;
  /**
   * Keeps the item the key was made from; equals and toString do not look at it.
   */
  final ResourceItem owner;
  public String msgId;
  public String resourceKey;

  // Decodes the string table by XOR-ing each character with a rotating mask.
  static
  {
    String[] arrayOfString = { "", "" };
    for (int i = 0; i < arrayOfString.length; i++)
    {
      char[] arrayOfChar = arrayOfString[i].toCharArray();
      for (int j = 0; j < arrayOfChar.length; j++)
      {
        int k = j % 5;
        arrayOfChar[j] = ((char)(arrayOfChar[j] ^ (k == 0 ? 89 : k == 1 ? 46 : k == 2 ? 13 : k == 3 ? 123 : 47)));
      }
      arrayOfString[i] = new String(arrayOfChar).intern();
    }
    strings = arrayOfString;
  }

  public ResourceKey(ResourceItem paramResourceItem, ResourceItem paramResourceItem1)
  {
    this.owner = paramResourceItem;
    this.msgId = paramResourceItem1.msgId;
    this.resourceKey = paramResourceItem1.resourceKey;
  }

  @Override
  public final boolean equals(Object paramObject)
  {
    if (!(paramObject instanceof ResourceKey))
      return false;
    ResourceKey localResourceKey = (ResourceKey)paramObject;
    if ((!StringUtils2.isEmpty(this.msgId)) && (!StringUtils2.isEmpty(localResourceKey.msgId)))
    {
      if (!StringUtils2.isEqual(this.msgId, localResourceKey.msgId))
        return false;
      if ((StringUtils2.isEmpty(this.resourceKey)) && (StringUtils2.isEmpty(localResourceKey.resourceKey)))
        return true;
      if ((!StringUtils2.isEmpty(this.resourceKey)) && (!StringUtils2.isEmpty(localResourceKey.resourceKey)) && (StringUtils2.isEqual(this.resourceKey, localResourceKey.resourceKey)))
        return true;
    }
    return false;
  }

  @Override
  public final String toString()
  {
    return strings[1] + this.msgId + strings[0] + this.resourceKey;
  }
}
