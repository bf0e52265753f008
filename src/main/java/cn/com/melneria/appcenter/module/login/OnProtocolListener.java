/*
 * Lets LoginActivity ask the current login page whether its terms box is checked.
 */
package cn.com.melneria.appcenter.module.login;

public interface OnProtocolListener {

    boolean isAgree();
}
