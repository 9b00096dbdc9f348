/*
 * Pairs each notification event name with a text that SystemNotificationReceiver searches for, by
 * substring, in a posted notification's package name. The three mail entries have their own names
 * but all report through the one EnumEmail event, whose own package text that receiver does not
 * match. The calls and SMS entries are read only for their event names.
 */
package com.welreZo.notification_receivers;

import com.welreZo.Constants;

public class EventPackagesNames {

    protected enum EventPackage {
        EnumGmail("GMAIL", "com.google.android.gm"),
        EnumHotmail("HOTMAIL", "outlook"),
        EnumDefaultMail("DEFAULT_MAIL", "android.email"),
        EnumEmail(Constants.eventEmail, "any_email_package"),
        EnumTwitter(Constants.eventTwitter, "twitter"),
        EnumFacebook(Constants.eventFacebook, "facebook"),
        EnumWhatsapp(Constants.eventWhatsapp, "whatsapp"),
        EnumInstagram(Constants.eventInstagram, "instagram"),
        EnumTelegram(Constants.eventTelegram, "telegram"),
        EnumMahou(Constants.eventMahou, "es.mahou.mahoudridglasses"),
        EnumSchedule(Constants.eventSchedule, "calendar"),
        EnumCalls(Constants.eventCalls, "android.phone"),
        /**
         * Its package text is empty; IncomingSmsReceiver reads only its event name.
         */
        EnumSMS(Constants.eventSMS, "")
        ;

        private final String name;
        private final String pack;

        EventPackage(String eventName, String packageName) {
            this.name = eventName;
            this.pack = packageName;
        }
        public String getName() {
            return this.name;
        }

        public String getPack() {
            return this.pack;
        }
    }


}
