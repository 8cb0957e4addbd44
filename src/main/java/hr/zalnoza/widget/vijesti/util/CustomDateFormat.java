/*
 * Static helpers that turn a Date into display text, either as a fixed date and time pattern or as
 * a relative "time ago" string with Croatian labels.
 */
package hr.zalnoza.widget.vijesti.util;

import android.text.format.DateFormat;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CustomDateFormat extends DateFormat {
	
	public CustomDateFormat() {
		super();
	}
	
	public static CharSequence formatDateAndTime(Date date) {
	    // Uses the static format inherited from android.text.format.DateFormat with a pattern of
	    // the form day.month.year | hour:minute.
	    return format("dd.MM.yyyy | kk:mm", date);
	}
	
	/**
	 * Only the largest unit is shown. For example, 90 minutes gives "prije 1h", 30 hours gives
	 * "prije 1 dan", and under one second, or no date, gives "Nema informacije".
	 */
	public static String formatTimeAgo(Date date) {
	    if (date == null) {
	        return "Nema informacije";
	    }

	    Date dateNow = new Date();

	    // Each unit is computed from the same millisecond difference and truncated toward zero, so
	    // the checks below pick the largest non-zero unit.
	    long dateDiffDays = TimeUnit.MILLISECONDS.toDays(dateNow.getTime() - date.getTime());
	    long dateDiffSeconds = TimeUnit.MILLISECONDS.toSeconds(dateNow.getTime() - date.getTime());
	    long dateDiffMinutes = TimeUnit.MILLISECONDS.toMinutes(dateNow.getTime() - date.getTime());
	    long dateDiffHours = TimeUnit.MILLISECONDS.toHours(dateNow.getTime() - date.getTime());


	    // The day branch tests for any non-zero count, while the smaller units test for a positive
	    // one. A future date less than one day ahead therefore yields non-positive hours, minutes
	    // and seconds and ends in the last branch.
	    if(dateDiffDays != 0) {
	    	return dateDiffDays == 1 ? "prije 1 dan" : "prije " + dateDiffDays + " dana";
		} else if (dateDiffHours > 0) {
			return "prije " + dateDiffHours + "h";
		} else if(dateDiffMinutes > 0){
			return "prije " + dateDiffMinutes + " min";
		} else if(dateDiffSeconds > 0){
			return "prije " + dateDiffSeconds + " sec";
		} else {
		  return "Nema informacije";
		}
	}
}
