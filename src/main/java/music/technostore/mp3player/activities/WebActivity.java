/*
 * Shows the web page whose address arrives in the "Extra_URL" intent extra, with an optional
 * toolbar title from "Extra_Title". onCreate binds the views, tints the progress bar, sets up the
 * WebView and starts the load. A WebChromeClient feeds load progress to the bar. A WebViewClient
 * hides the bar when the page finishes, or replaces the page with an error view and a reload
 * button when loading fails. onDestroy releases the view bindings, which sets the view fields to
 * null, so load callbacks arriving afterwards see null views and return early.
 */
package music.technostore.mp3player.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.utils.ActivityThemer;
import music.technostore.mp3player.utils.Analytics2;
import reactive.core.subscriptions.Subscription;

/**
 * Shows the page at the URL passed in the intent extras.
 */
public class WebActivity extends BaseThemedActivity{

    /**
     * Set by ButterKnife.bind and released in onDestroy; stays null when onCreate finishes early
     * for a missing URL.
     */
    private Unbinder unbinder;

    @BindView(R.id.web_view)
    WebView webView;

    @BindView(R.id.web_progress)
    ProgressBar progressBar;

    private Subscription subscription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no URL there is nothing to load, so the activity closes before inflating any
        // layout; the return skips the rest of onCreate.
        if(getIntent() == null || !getIntent().hasExtra("Extra_URL")){
            finish();
            return;
        }

        setContentView(R.layout.activity_web);

        if (ThemeUtils.isThemeEnabled(this)) {
            ActivityThemer.applyTheme(this);
            ActivityThemer.applyStatusBarColor(this);
        }

        // Binding has to follow setContentView, because the fields are looked up in the inflated
        // layout.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The title is optional; without the extra the toolbar keeps its default title.
        if (getIntent().hasExtra("Extra_Title"))
            getSupportActionBar().setTitle(getIntent().getStringExtra("Extra_Title"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // WebChromeClient reports progress from 0 to 100 and ProgressBar clamps to its max, so
        // with a max of 60 the bar is already full at 60 percent; a report of 30 fills half of it.
        progressBar.setMax(60);

        int controlColor = ThemeUtils.getControlColor(this);
        com.afollestad.appthemeengine.c.b_2.a(progressBar, controlColor, false);
        // SRC_ATOP paints the control color only where the drawable is opaque, so the bar keeps
        // its shape while taking the theme color.
        progressBar.getProgressDrawable().setColorFilter(controlColor, PorterDuff.Mode.SRC_ATOP);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl(getIntent().getStringExtra("Extra_URL"));

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The views are nulled by unbinding in onDestroy, and page callbacks can still
                // arrive after that.
                if(progressBar == null)
                    return;

                // Fills the bar to its max before hiding it, in case the last progress report was
                // below 60.
                progressBar.setProgress(60);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showNetworkError();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(progressBar == null)
                    return;

                progressBar.setProgress(newProgress);
            }
        });
    }

    /**
     * Returns early once the bindings are cleared; otherwise hides both the page and the bar
     * before revealing the error layout.
     */
    private void showNetworkError(){
        if(webView == null)
            return;

        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        showErrorStub(R.id.network_error, R.id.network_error_stub);
        // The refresh button only exists once the error layout is on screen, so it is looked up
        // after showErrorStub; a tap reloads the current page.
        findViewById(R.id.refresh).setOnClickListener(v -> webView.reload());
    }

    /**
     * Reveals the error layout at most once: it returns if either the stub or the view it turns
     * into is already shown. Making a ViewStub visible inflates it and replaces it in the
     * hierarchy, so on later calls the stub lookup returns null and the check on the inflated view
     * applies instead.
     */
    private void showErrorStub(int viewStubResId, int viewResId) {
        ViewStub viewStub = (ViewStub) findViewById(viewStubResId);
        if (viewStub != null && viewStub.isShown())
            return;

        View view = findViewById(viewResId);
        if (view != null && view.isShown())
            return;

        if (viewStub != null)
            viewStub.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStart(){
        super.onStart();
        // Logs a screen view under a fixed screen name each time the activity becomes visible.
        Analytics2.logScreenView(this, "订阅详情界面");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen instead of navigating to a parent
        // activity.
        if(id == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onDestroy() {

        // The null check covers the early-finish path in onCreate, where binding never ran.
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        if(subscription != null && !subscription.isUnsubscribed())
            subscription.unsubscribe();

        super.onDestroy();
    }
}
