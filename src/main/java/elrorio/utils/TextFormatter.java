/*
 * Formatting helpers that fall back to plain output instead of throwing: HTML becomes styled text,
 * and dates become month-day-year text from one formatter shared by all calls.
 */
package elrorio.utils;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextFormatter {
    private static SimpleDateFormat dateFormat =
            new SimpleDateFormat("MM-dd-yyyy");

    public static Spanned fromHtmlText(String text) {
        try {
            return Html.fromHtml(text);
        } catch (Exception e) {
            Log.e("", "getText exception for " + text, e);
            // On failure the raw text, markup included, comes back unstyled.
            return new SpannableString(text);
        }
    }

    public static String formatDate(Date date) {
        try {
            return dateFormat.format(date);
        } catch (Exception e) {
            Log.e("", "getTextFromDate exception for " + date, e);
            return date.toString();
        }
    }
}
