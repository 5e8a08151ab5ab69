package com.raldaro.helper;

/**
 * Generated holder for the custom permission string declared in the app manifest; the value must
 * match the manifest entry exactly.
 */
public final class Manifest { 
    public static final class permission {
        public static final String helper="getui.permission.GetuiService.com.raldaro.helper";
    }
}
