/*
 * Checks that Gson with DateTimeDeserializer registered for Date reads three JSON forms: ISO local
 * date-time text, epoch milliseconds, and US medium-style date-time text. JSON null and text in no
 * known form both give null.
 */
package elrorio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeDeserializerTest {
    /**
     * The two 2s are DateFormat.MEDIUM styles, the same pair passed to getDateTimeInstance below.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTimeDeserializer(2, 2)).create();

    private Date parse(String json) {
        return gson.fromJson(json, Date.class);
    }

    @Test
    public void readsIsoEpochMillisAndDateFormatText() throws Exception {
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-12-16 08:15:00"), parse("\"2026-12-16T08:15:00\""));
        assertEquals(new Date(1797411600000L), parse("1797411600000"));
        Date date = new Date(1797411600000L);
        String text = DateFormat.getDateTimeInstance(2, 2, Locale.US).format(date);
        assertEquals(DateFormat.getDateTimeInstance(2, 2, Locale.US).parse(text), parse("\"" + text + "\""));
    }

    @Test
    public void nullOrUnreadableGivesNull() {
        assertNull(parse("null"));
        // Free text matching none of the forms is not an error here; it yields null.
        assertNull(parse("\"next tuesday\""));
    }
}
