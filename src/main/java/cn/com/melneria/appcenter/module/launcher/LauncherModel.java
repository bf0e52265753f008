/*
 * Launcher model that implements the contract's Model interface with no members.
 */
package cn.com.melneria.appcenter.module.launcher;

public class LauncherModel implements LauncherContract.Model {

    public LauncherModel() {
    }
}
