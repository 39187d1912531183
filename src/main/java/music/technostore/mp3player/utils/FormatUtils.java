/*
 * Static text helpers: duration formatting through one shared Formatter and two string resources,
 * upper-case hex for ints, a theme-type label and a null-tolerant string comparison. The builder
 * and formatter are shared static state, so formatDuration empties the builder before each use.
 */
package music.technostore.mp3player.utils;

import android.content.Context;

import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

import music.technostore.mp3player.R;

public class FormatUtils {
    private static Pattern articlePattern = Pattern.compile("^(?i)\\s*(?:the |an |a )|(?:, the|, an|, a)\\s*$|[\\[\\]()!?.,']");

    private static StringBuilder builder = new StringBuilder();
    /**
     * The formatter appends to builder, so the builder must be emptied before each format call or
     * earlier output would lead the result.
     */
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());

    public static String formatDuration(Context context, long seconds) {
        builder.setLength(0);
        // Under one hour uses the short resource pattern; from 3600 seconds up, the long one.
        if (seconds < 3600) {
            return formatShortDuration(context, seconds);
        } else {
            return formatLongDuration(context, seconds);
        }
    }

    private static String formatLongDuration(Context context, long seconds) {
        String format = context.getString(R.string.durationformatlong);
        return formatWith(format, seconds);
    }

    private static String formatShortDuration(Context context, long seconds) {
        String format = context.getString(R.string.durationformatshort);
        return formatWith(format, seconds);
    }

    private static String formatWith(String format, long seconds) {
        // Supplies five arguments for the resource pattern to pick by position: whole hours, total
        // minutes, minutes within the hour, total seconds and seconds within the minute; 3725
        // seconds gives 1, 62, 2, 3725 and 5.
        return formatter.format(format, seconds / 3600, seconds / 60, (seconds / 60) % 60, seconds, seconds % 60).toString();
    }

    public static String toHex(int value) {
        // Negative values print as 32-bit two's complement, e.g. -1 gives FFFFFFFF.
        return Integer.toHexString(value).toUpperCase();
    }

    /**
     * The kind of a stored theme value for analytics: 0 the custom background, 1 to 7 a skin,
     * anything else a solid colour.
     */
    public static String getThemeTypeName(int theme) {
        if (theme == 0) {
            return "custom";
        }
        if (theme >= 1 && theme <= 7) {
            return "skin" + theme;
        }
        return "color#" + toHex(theme);
    }

    public static boolean equalsNullSafe(String str1, String str2) {
        // A null first argument with a non-null second gives false, as does any pair that equals
        // rejects.
        return (str1 == null && str2 == null) || (str1 != null && str1.equals(str2));
    }
}
