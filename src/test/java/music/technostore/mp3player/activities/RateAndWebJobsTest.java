package music.technostore.mp3player.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import music.technostore.mp3player.Jobs;
import music.technostore.mp3player.R;
import music.technostore.mp3player.utils.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate-us prompt, the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class RateAndWebJobsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void freshProcess() throws Exception {
        Jobs.freshProcess();
    }

    /**
     * The first start shows the ad privacy notice instead of the rate check. After more than
     * 30 minutes of music (the service's played time) the next start asks for a rating; five stars
     * mark the app rated, so the start after asks no more.
     */
    @Test
    public void privacyNoticeFirstThenEnoughListeningBringsTheRatePromptAndFiveStarsEndIt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Service", 0).edit()
                .putLong("played_time", 4000L).commit();
        MainActivity main = Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        assertTrue(Jobs.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString(),
                shadowOf(notice).getMessage().toString().contains("\"Settings\" - \"Privacy policy\""));
        Jobs.settle();
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0L, AppPreferences.getInstance(main).getLastCheckRatePlayTime());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        main = Jobs.relaunch();
        assertTrue(Jobs.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != notice));
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        assertEquals(4000L, AppPreferences.getInstance(main).getLastCheckRatePlayTime());

        shadowOf(rate).clickOnItem(4);
        Jobs.settle();
        assertTrue(AppPreferences.getInstance(main).hasRatedUs());

        Jobs.relaunch();
        Jobs.settle();
        assertEquals(rate, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** With less listening than the interval no prompt comes (the start after the notice's). */
    @Test
    public void littleListeningBringsNoRatePrompt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Service", 0).edit()
                .putLong("played_time", 600L).commit();
        Jobs.start(Jobs.twoSongs(temp.newFolder("music")));
        Jobs.settle();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        Jobs.relaunch();
        Jobs.settle();
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The Settings entry "Privacy policy" opens the web screen on the policy page, under its title. */
    @Test
    public void thePrivacyPolicyEntryOpensTheWebScreen() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_privacy_policy).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AppCompatActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Jobs.settle();
        WebView page = web.findViewById(R.id.web_view);
        String url = settings.getString(R.string.privacy_policy_url);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("Privacy policy", web.getSupportActionBar().getTitle());
        assertFalse(web.isFinishing());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.GONE, web.findViewById(R.id.web_progress).getVisibility());

        // A failed load shows the error page; its refresh loads the page again.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", url);
        assertEquals(View.GONE, page.getVisibility());
        web.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    /** Without a URL there is nothing to show: the screen closes at once. */
    @Test
    public void theWebScreenWithoutAUrlCloses() {
        Activity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)).setup().get();
        assertTrue(web.isFinishing());
    }
}
