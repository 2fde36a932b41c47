/*
 * Two fixed arrays of column names from the platform SMS provider: a base set of date, address,
 * type, read and status, and an extra set of locked, date-sent, seen, error-code and
 * service-center columns.
 */
package com.evdadex.share.util;

import android.provider.Telephony;

public final class Strings {

    public static final String[] smsBaseColumns = {
            Telephony.Sms.DATE,
            Telephony.Sms.ADDRESS,
            Telephony.Sms.TYPE,
            Telephony.Sms.READ,
            Telephony.Sms.STATUS
    };

    public static final String[] smsExtraColumns = {
            Telephony.Sms.LOCKED,
            Telephony.Sms.DATE_SENT,
            Telephony.Sms.SEEN,
            Telephony.Sms.ERROR_CODE,
            Telephony.Sms.SERVICE_CENTER
    };
}
