package cn.com.pc.framwork.model;

/**
 * A stored HttpDNS answer: the JSON, its ttl in seconds and the time it was stored (milliseconds).
 */
public class CDNDBModel {
    public String data;
    public int ttl;
    public String time;
}
