/*
 * Carries a login result; each constructor sets isLogin and at most one of message or intent, so
 * the other stays null and receivers must check it.
 */
package cn.com.melneria.appcenter.common.Events;

import android.content.Intent;

public class LoginEvent {

  public boolean isLogin;
  public Intent intent;
  public String message;

  public LoginEvent(boolean isLogin) {
    this.isLogin = isLogin;
  }

  public LoginEvent(boolean isLogin, String message) {
    this.isLogin = isLogin;
    this.message = message;
  }

  public LoginEvent(boolean isLogin, Intent intent) {
    this.isLogin = isLogin;
    this.intent = intent;
  }
}
