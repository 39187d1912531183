package music.technostore.mp3player.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Gives a context the language the user chose (AppPreferences.getLanguage: an index into
 * {@link #LANGUAGES}, -1 for the system language).
 */
public class LocaleWrapper {

    /** The app's languages, as BCP 47 tags, in the order the language setting lists them. */
    public static final String[] LANGUAGES = {
            "en", "zh-CN", "zh-TW", "es", "pt", "fr", "de", "it", "ru", "ja", "ko", "ar", "hi",
            "in", "tr", "vi", "th"
    };

    public static Context wrap(Context context, int language) {
        if (language < 0 || language >= LANGUAGES.length) {
            return context;
        }
        return wrap(context, LANGUAGES[language]);
    }

    /**
     * @param language a language tag; null or empty leaves the system language
     */
    public static Context wrap(Context context, String language) {
        if (context == null || TextUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
