/*
 * Checks CustomDateFormat.formatTimeAgo on instants a given number of milliseconds before now.
 * Only the largest whole unit is shown, so 30 hours reads as 1 day and 90 minutes as 1h, and an
 * instant in the future gives the no-information text.
 */
package hr.zalnoza.widget.vijesti.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class CustomDateFormatTest {

    private static String ago(long millis) {
        return CustomDateFormat.formatTimeAgo(new Date(System.currentTimeMillis() - millis));
    }

    @Test
    public void onlyTheLargestUnitIsShown() {
        assertEquals("prije 3 dana", ago(3 * 86400000L + 5000));
        assertEquals("prije 1 dan", ago(30 * 3600000L));
        assertEquals("prije 1h", ago(90 * 60000L));
        assertEquals("prije 5 min", ago(5 * 60000L + 1000));
        assertEquals("prije 30 sec", ago(30500));
        assertEquals("Nema informacije", ago(-60000));
    }
}
