/*
 * Holds two permission name strings as compile-time constants for code to reference by field name.
 */
package cn.com.melneria.appcenter;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "cn.com.melneria.appcenter.permission.MIPUSH_RECEIVE";
        public static final String appcenter = "getui.permission.GetuiService.cn.com.melneria.appcenter";
    }
}
