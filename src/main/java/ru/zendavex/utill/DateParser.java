/*
 * Converts between dates and text with fixed patterns: a millisecond timestamp becomes a local
 * clock string, a second count becomes an HH:mm:ss duration, and generic helpers format or parse
 * through a caller-supplied SimpleDateFormat such as the shared instances below. Failures return
 * an empty string or null instead of throwing.
 */
package ru.zendavex.utill;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Класс со всеми правилами конвертации дат. Умеет парсить стринг в дату и обратно.
 */
public class DateParser {

    private static final String TAG = "DateParser";

    public static final String SDF_SIMPLE_TIME_FORMAT = "HH:mm:ss";
    public static final String SDF_TIME_FORMAT_MILLIS = "HH:mm:ss.SSS";
    public static final SimpleDateFormat SDF_BIRTHDAY = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat SDF_REG_BIRTHDAY = new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat SDF_NOTIFICATION = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    public static final SimpleDateFormat DF_FILE = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss_SS");

    public static String getTimeStampString(long timeStamp){
        try{
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timeStamp);
            // Only the time of day is kept, so the date part of the timestamp is dropped.
            SimpleDateFormat chatDate = new SimpleDateFormat(SDF_TIME_FORMAT_MILLIS);
            String newDateStr = chatDate.format(calendar.getTime());
            return newDateStr;
        }
        catch(Exception e){
            return "";
        }
    }

    /**
     * Конвертировать кол-во секунд в формат времени
     */
    public static String convertSecondsToTime(long seconds){
        try {
            // With UTC the epoch offset is zero, so seconds read as elapsed time: 3725 gives
            // 01:02:05, and 90000 gives 01:00:00 because HH counts only hours within a day.
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat df = new SimpleDateFormat(SDF_SIMPLE_TIME_FORMAT);
            df.setTimeZone(tz);
            return df.format(new Date(seconds * 1000));
        }
        catch(Exception e){
            return "";
        }
    }

    public static final String dateToString (Date date, SimpleDateFormat sdf){
        if (date == null || sdf == null)
            return null;

        return sdf.format(date);
    }
    public static final Date stringToDate (String dateAsString, SimpleDateFormat sdf){
        // Null arguments or the literal "00.00.0" return null without parsing; text that fails to
        // parse also returns null.
        if (dateAsString == null || sdf == null || "00.00.0".equals(dateAsString))
            return null;

        Date result;
        try {
            result = sdf.parse(dateAsString);
        } catch (Exception e){
            result = null;
        }
        return result;
    }

}
