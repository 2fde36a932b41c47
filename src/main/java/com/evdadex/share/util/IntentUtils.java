/*
 * Declares no fields or methods; holds nothing at present.
 */
package com.evdadex.share.util;

public class IntentUtils {
}
