package com.tallavio.getnowat.utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Date parsing as My orders (server "modified") and Feedback (order and delivery dates) use it. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static String show(Date date) {
        return Utils.parseDateToString(date, "dd-MM-yyyy HH:mm:ss");
    }

    @Test
    public void parsesDayFirstDatesWithAndWithoutTime() {
        assertEquals("05-03-2016 00:00:00", show(Utils.parseStringToDate("05-03-2016")));
        assertEquals("05-03-2016 14:07:09", show(Utils.parseStringToDate("05-03-2016 14:07:09")));
        // a time that is not numbers is dropped, the date stays
        assertEquals("05-03-2016 00:00:00", show(Utils.parseStringToDate("05-03-2016 ab:cd:ef")));
        assertNull(Utils.parseStringToDate("yesterday"));
        assertNull(Utils.parseStringToDate(null));
    }

    @Test
    public void parsesWithAPatternAndFormatsBack() {
        // the server's "yyyy-MM-dd HH:mm:ss" read with the date pattern keeps the day, as My orders shows it
        Date modified = Utils.parseStringToDate("2026-12-17 22:05:01", "yyyy-MM-dd");
        assertEquals("17-12-2026", Utils.parseDateToString(modified, "dd-MM-yyyy"));
        assertNull(Utils.parseStringToDate("17/12/2026", "yyyy-MM-dd"));
        assertNull(Utils.parseDateToString(null, "dd-MM-yyyy"));
    }
}
