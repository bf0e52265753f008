/*
 * Each construction overwrites the static isBackground flag and increments postCount, so every
 * reader sees the latest value and the total count.
 */
package cn.com.melneria.appcenter.common.Events;

public class InBackgroundEvent {
    public static boolean isBackground;
    public static int postCount = 0;
    public InBackgroundEvent(boolean isBackground){
        InBackgroundEvent.isBackground = isBackground;
        postCount++;
    }
}
