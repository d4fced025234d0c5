/*
 * Turns a JSON primitive into a Date: a number is read as milliseconds since the epoch, and text
 * is tried against a fixed yyyy-MM-dd'T'HH:mm:ss pattern and then against the US date-time format
 * of the configured styles, the first successful parse winning. Null or non-primitive elements and
 * text neither format accepts give null rather than an exception.
 */
package elrorio.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the feeds' dates: the rail API's ISO date-times, epoch milliseconds as numbers, and
 * DateFormat text of the given styles. Anything else gives null.
 */
public final class DateTimeDeserializer implements JsonDeserializer<Date> {

    private final int dateStyle;
    private final int timeStyle;

    public DateTimeDeserializer(int dateStyle, int timeStyle) {
        this.dateStyle = dateStyle;
        this.timeStyle = timeStyle;
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || !json.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // A number such as 1500000000000 goes straight to the Date constructor, with no text
        // parsing.
        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        }
        String text = primitive.getAsString();
        // Both formats are built on each call, so no format object is shared between calls; the
        // fixed pattern is tried first and parses in the default time zone.
        DateFormat[] formats = {
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
                DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US)
        };
        for (DateFormat format : formats) {
            try {
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }
}
