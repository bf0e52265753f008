/*
 * Holds one Wi-Fi access point's BSSID, SSID and signal level, either copied from an Android
 * ScanResult or passed in directly, and can write them out as a JSON object. Sorting puts the
 * strongest signal first. Equality and hashing use the BSSID and level but ignore the SSID, so the
 * same access point seen at two levels counts as two distinct entries.
 */
package cn.jpush.android.scan;

import android.net.wifi.ScanResult;

import cn.jpush.android.settings.Logger;

import org.json.JSONObject;

public final class WifiNetwork implements Comparable {
	public final String bssid;
	public final String ssid;
	public final int level;
	final WifiHelper helper;
	/**
	 * Filled once by the static block below; toJson reads four of its entries as JSON keys.
	 */
	private static final String[] strings;

	// decodes the XOR-encoded string table
	static {
		String[] arrayOfString = new String[4];
		// i is the state of the loop and j is the next slot; each pass decodes one string, XORing
		// every character with a key picked by its position modulo 5, stores it and moves on, and
		// the last state publishes the array.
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
					i1 = 88;
					break;
				case 0:
					i1 = 109;
					break;
				case 1:
					i1 = 90;
					break;
				case 2:
					i1 = 96;
					break;
				case 3:
					i1 = 57;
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
				strings = arrayOfString;
				break decode;
			}
		}
	}

	public WifiNetwork(WifiHelper paramWifiHelper, ScanResult paramScanResult)
	{
		this.helper = paramWifiHelper;
		this.bssid = paramScanResult.BSSID;
		this.level = paramScanResult.level;
		this.ssid = paramScanResult.SSID;
	}

	public WifiNetwork(WifiHelper paramWifiHelper, String paramString1, int paramInt, String paramString2)
	{
		this.helper = paramWifiHelper;
		this.bssid = paramString1;
		this.level = paramInt;
		this.ssid = paramString2;
	}

	public int compareTo(Object paramObject)
	{
		// Subtracts this level from the other level, so stronger signals sort first: comparing a
		// -40 entry against a -70 entry gives -70 - (-40) = -30, which places -40 first.
		return ((WifiNetwork)paramObject).level - this.level;
	}

	public boolean equals(Object paramObject)
	{
		if (paramObject == this)
			return true;
		if ((paramObject instanceof WifiNetwork))
		{
			WifiNetwork localWifiNetwork = (WifiNetwork)paramObject;
			// Only the level and BSSID decide equality, matching the two fields hashCode mixes.
			if ((localWifiNetwork.level == this.level) && (localWifiNetwork.bssid.equals(this.bssid)))
				return true;
		}
		return false;
	}

	public int hashCode()
	{
		// Uses the same two fields as equals, so equal networks always hash alike.
		return this.level ^ this.bssid.hashCode();
	}

	public JSONObject toJson()
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put(strings[0], this.bssid);
			localJSONObject.put(strings[3], this.level);
			localJSONObject.put(strings[1], this.ssid);
			// The fourth key is always written as 0.
			localJSONObject.put(strings[2], 0);
		}
		catch (Exception localException)
		{
			// On a put failure the partly filled object is still returned rather than null.
			Logger.onReset();
		}
		return localJSONObject;
	}

}
