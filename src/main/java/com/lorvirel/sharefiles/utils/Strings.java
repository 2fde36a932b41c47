/*
 * Holds two fixed lists of Telephony.Sms column names: a core set and an extra set with locked,
 * sent date, seen, error code and service centre.
 */
package com.lorvirel.sharefiles.utils;

import android.provider.Telephony.Sms;

public final class Strings {

    public static final String[] SMS_COLUMNS = {
            Sms.DATE,
            Sms.ADDRESS,
            Sms.TYPE,
            Sms.READ,
            Sms.STATUS,
    };

    public static final String[] SMS_EXTRA_COLUMNS = {
            Sms.LOCKED,
            Sms.DATE_SENT,
            Sms.SEEN,
            Sms.ERROR_CODE,
            Sms.SERVICE_CENTER,
    };
}
