/*
 * Holds a static folder name, "files", that other code can read or reassign.
 */
package com.evdadex.share.util;

public class AppConstant {

    public static String fileFolder = "files";
}
