/*
 * Plain holder for one blessing record, made of its content (message, date header text, timestamp,
 * deity id) and its deity part (name).
 */
package com.elverix.gluon.feature.deity.blessing;

public final class BlessingData {
    public BlessingContent content;
    public DeityInfo deity;

    public static final class BlessingContent {
        public String message = "";
        /**
         * Left null by default; BlessingPresenter sets it, and an empty value hides the row's date
         * header.
         */
        public String dateText;
        public long timestamp;
        public int id;

    }

    public static final class DeityInfo {
        public String name = "";
    }

}
