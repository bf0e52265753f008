package cn.com.melneria.appcenter.common.Events;

/** 软件更新异常时发送的Event事件 */
public class UpdateExceptionEvent {}
