/*
 * Checked exception; the no-argument constructor uses the class name as the message.
 */
package cn.com.melneria.appcenter.common.exception;

public class ModelResolveException extends Exception {
    public ModelResolveException() {
        super("ModelResolveException");
    }

    public ModelResolveException(String message) {
        super(message);
    }
}
