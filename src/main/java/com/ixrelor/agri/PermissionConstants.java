/*
 * Builds a permission name by appending the application id to a fixed prefix.
 */
package com.ixrelor.agri;

public final class PermissionConstants {

    public static final class GetuiPermission {
        public static final String PERMISSION = "getui.permission.GetuiService." + BuildConfig.APPLICATION_ID;
    }
}
