/*
 * Checked exception; the no-argument constructor uses the class name as the message.
 */
package cn.com.melneria.appcenter.common.exception;

public class HasInstalledException extends Exception {
    public HasInstalledException() {
        super("HasInstalledException");
    }

    public HasInstalledException(String message) {
        super(message);
    }
}
