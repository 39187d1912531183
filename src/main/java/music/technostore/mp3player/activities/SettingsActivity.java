/*
 * Each row opens a dialog whose choice goes to AppPreferences or to NowPlayingActivity's style.
 * updateSummaries then redraws the three value texts from what is stored, not from the dialog. The
 * two filter switches store their flag and publish both current flags as one pair. A language
 * change rebuilds the task, while a style choice or a Last.fm sign-in only refreshes the
 * summaries. The style dialog opens on its own only on first creation, so recreating the screen
 * does not show it twice.
 */
package music.technostore.mp3player.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import music.technostore.mp3player.R;
import music.technostore.mp3player.http.lastfmapi.LastfmApi;
import music.technostore.mp3player.http.lastfmapi.models.LastfmUserSession;
import music.technostore.mp3player.utils.AppPreferences;
import music.technostore.mp3player.utils.LocaleWrapper;
import music.technostore.mp3player.utils.Navigator;
import music.technostore.mp3player.utils.PlayerBroadcasts;

/**
 * The settings the app reads: the language (AppPreferences "Language", applied by every screen's
 * attachBaseContext), the now-playing style (NowPlayingActivity) and the library filters
 * (ignore_short_file, ignore_short_song, applied by DataManager's song relay); the Last.fm sign-in
 * (the session LastfmApi scrobbles with) and the privacy policy page (WebActivity). Opened with
 * the action "settings_style_selector" it goes straight to the style choice.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * The style choices in the order of Navigator.styleIndex: "timber7" first, then 1 to 6.
     */
    private static final String[] STYLES = {"timber7", "timber1", "timber2", "timber3", "timber4", "timber5", "timber6"};

    private AppPreferences prefs;
    private TextView languageValue;
    private TextView styleValue;
    private TextView lastfmValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
        prefs = AppPreferences.getInstance(this);

        languageValue = (TextView) findViewById(R.id.settings_language_value);
        styleValue = (TextView) findViewById(R.id.settings_now_playing_style_value);
        findViewById(R.id.settings_language).setOnClickListener(v -> showLanguageDialog());
        findViewById(R.id.settings_now_playing_style).setOnClickListener(v -> showStyleDialog());
        lastfmValue = (TextView) findViewById(R.id.settings_lastfm_value);
        findViewById(R.id.settings_lastfm).setOnClickListener(v -> showLastfmDialog());
        findViewById(R.id.settings_privacy_policy).setOnClickListener(v -> startActivity(new Intent(this, WebActivity.class)
                .putExtra("Extra_URL", getString(R.string.privacy_policy_url))
                .putExtra("Extra_Title", getString(R.string.ad_privacy_policy))));

        SwitchCompat shortFile = (SwitchCompat) findViewById(R.id.settings_ignore_short_file);
        SwitchCompat shortSong = (SwitchCompat) findViewById(R.id.settings_ignore_short_song);
        // Stored values are applied before the listeners are set, so loading them neither writes
        // them back nor publishes them.
        shortFile.setChecked(prefs.isIgnoreShortFile());
        shortSong.setChecked(prefs.isIgnoreShortSong());
        shortFile.setOnCheckedChangeListener((button, checked) -> {
            prefs.setIgnoreShortFile(checked);
            // Both flags go out, not just the changed one: turning short files on while short
            // songs is off sends (true, false).
            publishFilters();
        });
        shortSong.setOnCheckedChangeListener((button, checked) -> {
            prefs.setIgnoreShortSong(checked);
            publishFilters();
        });

        updateSummaries();

        // Skipped when state is restored, so a recreated screen does not pop the style dialog
        // again.
        if (savedInstanceState == null && "settings_style_selector".equals(getIntent().getAction())) {
            showStyleDialog();
        }
    }

    /**
     * The song relay re-filters the library when the flags change.
     */
    private void publishFilters() {
        // The pair is ordered as (ignore short file, ignore short song).
        PlayerBroadcasts.flagsSubject.a_(Pair.create(prefs.isIgnoreShortFile(), prefs.isIgnoreShortSong()));
    }

    private void updateSummaries() {
        languageValue.setText(languageName(prefs.getLanguage()));
        // styleIndex gives the stored style's position in STYLES. For example, "timber7" is at
        // index 0 and shows as style 7.
        styleValue.setText(styleName(Navigator.styleIndex(NowPlayingActivity.getStyle(this))));
        LastfmUserSession session = LastfmUserSession.getSession(this);
        // With no stored session it shows the not-signed-in text; otherwise it shows the session's
        // user name.
        lastfmValue.setText(session == null ? getString(R.string.lastfm_not_signed_in) : session.mUsername);
    }

    /**
     * The language in its own name; -1 (or an unknown index) is the system language.
     */
    private String languageName(int language) {
        // With LANGUAGES of length 5, indices 0 to 4 get a language name, while -1 or 5 get the
        // system-language text.
        if (language < 0 || language >= LocaleWrapper.LANGUAGES.length) {
            return getString(R.string.screens_settings_language_system);
        }
        Locale locale = Locale.forLanguageTag(LocaleWrapper.LANGUAGES[language]);
        // The display name is taken in the language itself; for a tag such as "fr" this gives
        // "français".
        return locale.getDisplayName(locale);
    }

    private String styleName(int index) {
        // Index 0 shows as 7 and the others keep their number, so the list reads 7, 1, 2 up to 6.
        return getString(R.string.screens_settings_style_n, index == 0 ? 7 : index);
    }

    private void showLanguageDialog() {
        // One extra entry comes first for the system language, so entry i names language i - 1. A
        // LANGUAGES array of 3 gives 4 entries: system, 0, 1 and 2.
        final String[] names = new String[LocaleWrapper.LANGUAGES.length + 1];
        for (int i = 0; i < names.length; i++) {
            names[i] = languageName(i - 1);
        }
        // A stored -1 checks entry 0, the system row; a stored index out of range also falls back
        // to that row.
        int checked = prefs.getLanguage() + 1;
        if (checked < 0 || checked >= names.length) checked = 0;
        new AlertDialog.Builder(this)
                .setTitle(R.string.screens_settings_language)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // Choosing the current language only closes the dialog; nothing restarts.
                    if (which - 1 == prefs.getLanguage()) return;
                    // Stored as which - 1, so entry 0 saves -1, the system language.
                    prefs.setLanguage(which - 1);
                    restartInNewLanguage();
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Screens read the language when they are created, so the task is rebuilt: the library with
     * this screen above it.
     */
    private void restartInNewLanguage() {
        TaskStackBuilder.create(this)
                .addNextIntent(new Intent(this, MainActivity.class))
                .addNextIntent(new Intent(this, SettingsActivity.class))
                .startActivities();
        // Finishing the old instance leaves only the rebuilt settings screen above the library.
        finish();
    }

    private void showStyleDialog() {
        final String[] names = new String[STYLES.length];
        for (int i = 0; i < STYLES.length; i++) {
            // names is parallel to STYLES, so the chosen position indexes STYLES directly.
            names[i] = styleName(i);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.screens_settings_now_playing_style)
                .setSingleChoiceItems(names, Navigator.styleIndex(NowPlayingActivity.getStyle(this)), (dialog, which) -> {
                    dialog.dismiss();
                    NowPlayingActivity.setStyle(this, STYLES[which]);
                    updateSummaries();
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Asks for the Last.fm user name and password and signs in; a refused sign-in shows Last.fm's
     * message.
     */
    private void showLastfmDialog() {
        final EditText username = new EditText(this);
        username.setHint(R.string.lastfm_username);
        final EditText password = new EditText(this);
        password.setHint(R.string.lastfm_password);
        // The password field masks its input.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(username);
        fields.addView(password);
        new AlertDialog.Builder(this)
                .setTitle(R.string.lastfm)
                .setView(fields)
                .setPositiveButton(R.string.lastfm_sign_in, (dialog, which) -> LastfmApi.getInstance(this).getMobileSession(
                        username.getText().toString(), password.getText().toString(), new LastfmApi.SessionCallback() {
                            @Override
                            public void onSession(LastfmUserSession session) {
                                // The summary reads the session back through
                                // LastfmUserSession.getSession rather than using the session
                                // passed in.
                                updateSummaries();
                            }

                            @Override
                            public void onError(String message) {
                                // Last.fm's own message is shown when there is one; a null message
                                // falls back to the generic failure text.
                                Toast.makeText(SettingsActivity.this, message != null ? message
                                        : getString(R.string.lastfm_sign_in_failed), Toast.LENGTH_LONG).show();
                            }
                        }))
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * No search or ads items on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
