/*
 * Holds shared constants so that other classes use the same literals: preference file and key
 * names, a registration server URL, notification channel and id values, and topic and broadcast
 * action names.
 */
package com.zenrarex.npacttooldealer;

public class Sp_Keys {
    public static final String mSpFile_DealerRewardKeyCount = "DealerRewardKeyCount";
    public static final String mRewardKeyCount = "rewardKeyCount";
    public static final String mFileName = "fileName";
    public static final String mLastRequestDate = "lastRequestDate";
    public static final String mImageNameDlrPrice = "imageNameDlrPrice";
    public static final String mLastChangeddate = "lastChangeddate";

    public static final String SERVER_URL = "http://portalinfo.dealer-portal.example/dlrfcmreg.aspx?";
    /**
     * The channel id string and NOTIFICATION_ID share the value 100 but are separate constants of
     * different types.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "100";
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final String SHARED_PREF = "ah_firebase";
    public static final String CHANNEL_NAME = "Notification Channel";

    public static final String TOPIC_GLOBAL = "global";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
}
