/*
 * Resolves configured hosts to IPs through an HttpDNS service and caches each answer per network
 * in a database. A singleton, it needs setContext before getInstants, because the constructor
 * registers a connectivity receiver on the static context. Enabling calls initCDNDomainList, which
 * builds a key from the current network and either applies a fresh cached answer or calls
 * updateDomain. updateDomain fetches asynchronously, applies the answer and stores it with a TTL.
 * The domain map is mutated and read in methods synchronized on the manager. getCNDIP returns a
 * random resolved IP, and a return to the foreground re-runs initialization once five seconds have
 * passed since construction.
 */
package cn.com.pc.framwork.module.http;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.com.pc.framwork.dao.CDNDataHelper;
import cn.com.pc.framwork.model.CDNDBModel;
import cn.com.pc.framwork.model.ConnectionChangeReceiver;
import cn.com.pc.framwork.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCDNManager {
  //HttpDNS server (host or host:port), set with the system property httpdns.server
  private final String CDNURL = "http://" + System.getProperty("httpdns.server", "203.0.113.10") + "/dns?domain=#domains#&ttl=" + TTL;//HttpDNS 正式地址
  private static Context context;
  private String storeKey;
  private String localIpAddress;
  private String networkType;

  private static HttpCDNManager httpCDNManager;

  public static boolean httpCDNEnable = false;

  private static boolean isInBackground = true;

  /**
   * Seconds. It is attached to every parsed IP and becomes the ttl stored with a non-empty answer.
   */
  private static int TTL = 120;
  private static CDNDataHelper cdnDataHelper;

  /**
   * Keys are exactly the configured domains; a null value means no usable answer for that domain.
   */
  private static HashMap<String, DomainModel> cdnDomainList;//domain -》 cdn list

  private static List<String> domains = new ArrayList<>();//the hosts HttpDNS resolves

  /**
   * Start of the five-second window after creation during which foreground and connectivity events
   * do not re-resolve.
   */
  private long receiverInitTime = System.currentTimeMillis();

  private ConnectionChangeReceiver connectionChangeReceiver = new ConnectionChangeReceiver();

  /**
   * Package-private and reached through getInstants. context must already be set or
   * registerReceiver cannot run.
   */
  HttpCDNManager() {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    context.registerReceiver(connectionChangeReceiver, intentFilter);
    onAppRunInBackgroundListener = new SessionManager.OnAppRunInBackgroundListener() {
      @Override
      public void onAppRunInBackground(boolean inBackground) {
        if (!inBackground) {
          isInBackground = false;
          // Re-resolves only on coming to the foreground, with CDN enabled, more than 5000 ms
          // after this manager was created.
          if (httpCDNEnable && receiverInitTime > 0 && (System.currentTimeMillis() - receiverInitTime) > 5 * 1000) {
            addListener();
            initCDNDomainList();
          }
        } else {
          isInBackground = true;
        }
      }
    };
  }

  private void addListener() {
    //注册监听
    SessionManager.addOnAppRunInBackgroundListenerList(onAppRunInBackgroundListener);
  }

  private void removeListener() {
    //注销监听
    SessionManager.removeOnAppRunInBackgroundListenerList(onAppRunInBackgroundListener);
  }

  public static HttpCDNManager getInstants() {
    if (httpCDNManager == null) {
      httpCDNManager = new HttpCDNManager();
    }
    return httpCDNManager;
  }

  public static void setDomains(List<String> domains) {
    // A null list becomes empty, leaving the domain map empty, so updateDomain sends no request.
    HttpCDNManager.domains = domains != null ? domains : new ArrayList<String>();
  }

  public static void setContext(Context context) {
    HttpCDNManager.context = context;
    cdnDataHelper = new CDNDataHelper(context);
  }

  public void onConnectionStateChange() {
    // Same gate as the foreground listener, plus the app must currently be in the foreground.
    if (!isInBackground && httpCDNEnable && receiverInitTime > 0 && (System.currentTimeMillis() - receiverInitTime) > 5 * 1000) {
      addListener();
      initCDNDomainList();
    }
  }

  public boolean isHttpCDNEnable() {
    return httpCDNEnable;
  }

  public void setHttpCDNEnable(boolean httpCDNEnable) {
    this.httpCDNEnable = httpCDNEnable;
    if (httpCDNEnable) {
      //注册监听
      addListener();
      initCDNDomainList();
    } else {
      //注销监听
      removeListener();
    }
  }


  //初始化cdn地址
  private synchronized void initCDNDomainList() {
    // Rebuilt from domains with null values each time, so removed domains drop out and new ones
    // start unresolved.
    if (cdnDomainList == null) {
      cdnDomainList = new HashMap<>();
    } else {
      cdnDomainList.clear();
    }

    for (String domain : domains) {
      cdnDomainList.put(domain, null);
    }
    localIpAddress = "192.168.1.1";
    networkType = "2";
    storeKey = "3";

    localIpAddress = NetworkUtils.getIpAddress();
    networkType = NetworkUtils.getCurrentNetworkType(context);

    storeKey = null;
    if (networkType != null && localIpAddress != null) {
      if (networkType.equals("Wi-Fi")) {
        String bssid = NetworkUtils.getWifiBssid(context);
        if (bssid != null) {
          storeKey = bssid + "_" + localIpAddress;
        }
      } else {
        storeKey = networkType + "_" + localIpAddress;
      }
    }

    CDNDBModel cdnDBModel = cdnDataHelper.getCDNByKey(storeKey);
    if (cdnDBModel != null && cdnDBModel.data != null) {
      if (cdnDBModel.ttl > 0) {
        // A cached answer is used only within 75% of its TTL. With ttl 120 stored at time T ms, it
        // applies until T+90000, and after that a fetch is made.
        if (System.currentTimeMillis() > Long.valueOf(cdnDBModel.time) + cdnDBModel.ttl * 1000 * 0.75) {
          updateDomain();
        } else {
          resetCDNDomainList(cdnDBModel.data);
        }
      } else {
        // A stored ttl of 0 marks an answer that resolved nothing, so each init fetches again.
        updateDomain();
      }
    } else {
      updateDomain();
    }

  }

  private void clearCDNDomainList() {
    // Keeps every key but drops all IPs, so a failed or empty answer leaves no stale addresses.
    HashMap<String, DomainModel> cleared = new HashMap<>();
    for (String key : cdnDomainList.keySet()) {
      cleared.put(key, null);
    }
    cdnDomainList.clear();
    cdnDomainList.putAll(cleared);
  }

  /**
   * Expects {"code":0,"message":[{"domain":...,"httpdns":[{"ip":...}]}]}. Domains with no IPs are
   * skipped, and entries parsed before a JSONException are still applied.
   */
  private void resetCDNDomainList(String response) {
    HashMap<String, DomainModel> parsed = new HashMap<>();

    try {
      JSONObject result = new JSONObject(response);
      int code = result.optInt("code", -1);
      if (code == 0) {
        JSONArray messageArr = result.getJSONArray("message");
        if (messageArr != null) {
          for (int i = 0; i < messageArr.length(); i++) {
            ArrayList<String> ips = new ArrayList<>();
            ArrayList<Integer> ttls = new ArrayList<>();

            JSONObject domainObj = messageArr.getJSONObject(i);
            String domain = domainObj.optString("domain", null);
            if (domain != null) {
              String ip = domainObj.optString("user_ip", null);
              String area = domainObj.optString("user_ip_area", null);
              // getJSONArray throws when "httpdns" is missing, which ends parsing of the remaining
              // entries through the catch below.
              JSONArray ipsArr = domainObj.getJSONArray("httpdns");
              if (ipsArr != null && ipsArr.length() > 0) {
                for (int j = 0; j < ipsArr.length(); j++) {
                  JSONObject iptObj = ipsArr.getJSONObject(j);
                  String h_ip = iptObj.getString("ip");
                  String h_area = iptObj.optString("area", null);
                  String h_device_isp = iptObj.optString("isp", null);
                  ips.add(h_ip);
                  ttls.add(TTL);
                }
              }
            }
            if (ips.size() > 0) {
              DomainModel domainModel = new DomainModel();
              domainModel.startTime = System.currentTimeMillis();
              domainModel.ttls = ttls;
              domainModel.ips = ips;
              parsed.put(domain, domainModel);
            }
          }
        }
      }
    } catch (JSONException e) {

      e.printStackTrace();
    }

    // Only configured keys are updated; domains in the answer that are not configured are ignored,
    // and unmatched keys become null.
    for (String key : cdnDomainList.keySet()) {
      DomainModel domainModel = parsed.get(key);
      cdnDomainList.put(key, domainModel);
    }
  }

  private void updateDomain() {
    // Keys are joined with ';', for example a.com and b.com give "a.com;b.com", in HashMap order.
    if (cdnDomainList.size() > 0) {
      Iterator iter = cdnDomainList.keySet().iterator();
      String domains = "";
      while (iter.hasNext()) {
        domains += ((String) iter.next()) + ";";
      }
      if (domains != null && domains.length() > 0) {
        domains = domains.substring(0, domains.length() - 1);

        if (localIpAddress == null) {
          localIpAddress = "";
        }

        final String url = CDNURL.replace("#domains#", domains).replace("#selfIp#", localIpAddress);
        final String tag = "updateDomain";

        // Uses the same tag as the request below, so an earlier pending refresh is cancelled
        // before a new one starts.
        HttpManager.cancelRequest(tag);

        HttpManager.getInstance().asyncRequest(url, new HttpManager.RequestCallBack() {
          @Override
          public void onReceiveFailure(Exception e) {
            // The callback runs off the caller's thread, so it locks the same monitor as getCNDIP
            // and initCDNDomainList.
            synchronized (HttpCDNManager.this) {
              clearCDNDomainList();
            }
          }

          @Override
          public void onReceiveResponse(HttpManager.PCResponse response) {
            synchronized (HttpCDNManager.this) {
              clearCDNDomainList();
              if (response.getCode() == 200 && response.getResponse() != null && response.getResponse().length() > 0) {
                resetCDNDomainList(response.getResponse());
              }

              // ttl comes from the first IP of the last resolved domain visited; all entries carry
              // TTL, so any resolved domain gives 120.
              int nullDomainCount = 0;
              int ttl = 0;
              for (String key : cdnDomainList.keySet()) {
                DomainModel domainModel = cdnDomainList.get(key);
                if (domainModel != null && domainModel.ttls != null && domainModel.ttls.size() > 0) {
                  ttl = (int) domainModel.ttls.get(0);
                } else {
                  nullDomainCount++;
                }
              }
              // If no domain resolved, the body is stored with ttl 0, so the next init skips the
              // cache.
              if (nullDomainCount == cdnDomainList.size()) {
                cdnDataHelper.updateCDNInfo(storeKey, response.getResponse(), 0, String.valueOf(System.currentTimeMillis()));
              } else {
                cdnDataHelper.updateCDNInfo(storeKey, response.getResponse(), ttl, String.valueOf(System.currentTimeMillis()));
              }
            }


          }
        }, HttpManager.RequestType.FORCE_NETWORK, tag);
      }
    }
  }

  /**
   * Returns null when CDN is disabled, the domain is unknown or unresolved, or the single random
   * pick fails ipCheck; no other IP is tried.
   */
  public synchronized String getCNDIP(String domain) {
    String ip = null;
    //read once: updateDomain's answer rewrites the list on another thread
    DomainModel domainModel = httpCDNEnable && cdnDomainList != null && domain != null && domain.length() > 0 ? cdnDomainList.get(domain) : null;
    if (domainModel != null && domainModel.ips != null && domainModel.ips.size() > 0) {
      //RANDOM
      Random random = new Random();
      ip = domainModel.ips.get(random.nextInt(domainModel.ips.size()));
      if (!NetworkUtils.ipCheck(ip)) {
        ip = null;
      }
    }
    return ip;
  }

  /**
   * ttls runs parallel to ips, one entry per address.
   */
  public class DomainModel {
    public ArrayList<String> ips = new ArrayList<>();
    public long startTime;
    public ArrayList<Integer> ttls = new ArrayList<>();

    @Override
    public String toString() {
      return "DomainModel{" +
              "ips=" + ips + ips.size() +
              ", startTime=" + startTime +
              ", ttls=" + ttls + ttls.size() +
              '}';
    }
  }

  /**
   * Assigned in the constructor. addListener and removeListener pass this same instance to
   * SessionManager.
   */
  private SessionManager.OnAppRunInBackgroundListener onAppRunInBackgroundListener;

}
