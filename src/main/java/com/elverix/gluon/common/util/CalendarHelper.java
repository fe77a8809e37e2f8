/*
 * Adds a repeating calendar event with a reminder through the Android calendar content provider.
 * addCalendarEvent gets a calendar id from queryCalendarId. If none exists, it first creates a
 * local calendar under this app's account and queries again. It then inserts an event at 09:00
 * today lasting ten minutes, and finally a reminder row tied to the new event's id. Each step
 * needs the id from the one before, and a failure at any step returns false.
 */
package com.elverix.gluon.common.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarHelper {
    /**
     * This account identity fills both the created calendar row and the sync-adapter query
     * parameters.
     */
    private static String accountName = "BOOHEE@boohee.com";
    private static String accountType = "com.android.boohee";
    private static String calendarDisplayName = "BOOHEE账户";
    private static String calendarName = "boohee";
    private static String calendarsUri = "content://com.android.calendar/calendars";
    private static String eventsUri = "content://com.android.calendar/events";
    private static String remindersUri = "content://com.android.calendar/reminders";

    /**
     * Returns the _id of the first row among all listed calendars, or -1 when the query gives null
     * or no rows; no account filter is applied.
     */
    private static int queryCalendarId(Context context) {
        Cursor query = context.getContentResolver().query(Uri.parse(calendarsUri), null, null, null, null);
        if (query == null) {
            if (query != null) {
                query.close();
            }
            return -1;
        }
        try {
            if (query.getCount() <= 0) {
                return -1;
            }
            query.moveToFirst();
            return query.getInt(query.getColumnIndex("_id"));
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * A null context returns false. repeatDays "EVERYDAY", in any case, makes a daily rule; any
     * other value goes verbatim after BYDAY=, e.g. "MO,WE" repeats weekly on those days.
     */
    public static boolean addCalendarEvent(Context context, String title, String description, String repeatDays) {
        Uri uri;
        if (context == null) {
            return false;
        }
        int queryCalendarId = queryCalendarId(context);
        if (queryCalendarId < 0) {
            TimeZone timeZone = TimeZone.getDefault();
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", calendarName);
            contentValues.put("account_name", accountName);
            contentValues.put("account_type", accountType);
            contentValues.put("calendar_displayName", calendarDisplayName);
            contentValues.put("visible", 1);
            contentValues.put("calendar_color", -16776961);
            contentValues.put("calendar_access_level", 700);
            contentValues.put("sync_events", 1);
            contentValues.put("calendar_timezone", timeZone.getID());
            contentValues.put("ownerAccount", accountName);
            contentValues.put("canOrganizerRespond", 0);
            Uri.Builder buildUpon = Uri.parse(calendarsUri).buildUpon();
            // Calendars are inserted as a sync adapter, so the URI carries that flag plus the same
            // account name and type as the row.
            buildUpon.appendQueryParameter("caller_is_syncadapter", "true");
            buildUpon.appendQueryParameter("account_name", accountName);
            buildUpon.appendQueryParameter("account_type", accountType);
            uri = context.getContentResolver().insert(buildUpon.build(), contentValues);
            // When the insert returns a URI with a non-negative id, the calendar id is read back
            // by a fresh query rather than taken from that URI.
            queryCalendarId = uri != null ? ContentUris.parseId(uri) >= 0 ? queryCalendarId(context) : -1 : -1;
        }
        if (queryCalendarId < 0) {
            return false;
        }
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        instance.setTimeZone(TimeZone.getDefault());
        // Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so the start is
        // 09:00:00.000 today in the default zone, even if that time has passed.
        instance.set(11, 9);
        instance.set(12, 0);
        instance.set(13, 0);
        instance.set(14, 0);
        long time = instance.getTime().getTime();
        // the event lasts ten minutes
        instance.setTimeInMillis(instance.getTime().getTime() + 600000L);
        long endTime = instance.getTime().getTime();
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("title", title);
        contentValues2.put("description", description);
        contentValues2.put("calendar_id", Integer.valueOf(queryCalendarId));
        contentValues2.put("dtstart", Long.valueOf(time));
        contentValues2.put("dtend", Long.valueOf(endTime));
        // hasAlarm pairs with the reminder row inserted after the event.
        contentValues2.put("hasAlarm", 1);
        contentValues2.put("eventTimezone", TimeZone.getDefault().getID());
        if ("EVERYDAY".equalsIgnoreCase(repeatDays)) {
            contentValues2.put("rrule", "FREQ=DAILY;INTERVAL=1;");
        } else {
            contentValues2.put("rrule", "FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY=" + repeatDays);
        }
        Uri insert = context.getContentResolver().insert(Uri.parse(eventsUri), contentValues2);
        if (insert == null) {
            return false;
        }
        ContentValues contentValues3 = new ContentValues();
        // The reminder is linked by the id parsed from the event URI; with minutes 0, it fires at
        // the event start.
        contentValues3.put("event_id", Long.valueOf(ContentUris.parseId(insert)));
        contentValues3.put("minutes", 0);
        contentValues3.put("method", 1);
        // true only when all three inserts return a URI; an event whose reminder insert fails
        // still stays in the calendar.
        return context.getContentResolver().insert(Uri.parse(remindersUri), contentValues3) != null;
    }
}
