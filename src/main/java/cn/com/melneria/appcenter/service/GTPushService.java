package cn.com.melneria.appcenter.service;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务（SDK 要求应用声明自己的 PushService 子类，运行在 :pushservice 进程）
 */
public class GTPushService extends PushService {
}
