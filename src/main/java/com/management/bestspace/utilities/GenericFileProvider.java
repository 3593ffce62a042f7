/*
 * Subclasses the support-library FileProvider unchanged and publishes one authority string as a
 * constant.
 */
package com.management.bestspace.utilities;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
    public static final String PROVIDER_NAME = "com.apks.spacemanagerplus.FILE_PROVIDER";
}
