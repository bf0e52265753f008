/*
 * Callback receiving a boolean whenever an ellipsized state changes.
 */
package cn.com.melneria.appcenter.common.view;

public interface EllipsizeListener{
    void ellipsizeStateChanged(boolean ellipsized);
}
