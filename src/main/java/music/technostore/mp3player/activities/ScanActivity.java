package music.technostore.mp3player.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import music.technostore.mp3player.R;
import music.technostore.mp3player.model.Exclusion;
import music.technostore.mp3player.model.ThemeUtils;
import music.technostore.mp3player.provider.ExcludeProvider;
import music.technostore.mp3player.scanner.MediaScanner;
import music.technostore.mp3player.threading.BackgroundExecutor;
import music.technostore.mp3player.utils.FileExtensions;

/**
 * Manual library scan (the empty-library button and the folder list's "Scan library" row): has
 * the media scanner index every audio file under the scan paths, except the hidden folders, then
 * refreshes the library and drops songs whose files are gone.
 */
public class ScanActivity extends BaseActivity implements MediaScanner.Callback {

    private ProgressBar progressBar;
    private TextView statusText;
    private FancyButton startButton;
    private boolean scanning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.scan_library);

        progressBar = (ProgressBar) findViewById(R.id.scan_progress);
        statusText = (TextView) findViewById(R.id.scan_status);
        startButton = (FancyButton) findViewById(R.id.scan_start);
        statusText.setTextColor(ThemeUtils.getTextColor(this));
        startButton.setTextColor(ThemeUtils.getButtonColor(this));
        startButton.setBorderColor(ThemeUtils.getButtonColor(this));
        startButton.setOnClickListener(view -> startScan());
    }

    private void startScan() {
        if (scanning) return;
        scanning = true;
        startButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.screens_scan_running);
        // Walking the folders reads the disk, so the scan starts off the main thread; the
        // callback arrives on the main thread.
        BackgroundExecutor.execute(() -> {
            List<String> ignorePaths = new ArrayList<>();
            for (Exclusion exclusion : ExcludeProvider.getInstance().getExcludes(this)) {
                ignorePaths.add(exclusion.path);
            }
            MediaScanner.scan(getApplicationContext(), FileExtensions.getScanPaths(), ignorePaths, true, true, this);
        });
    }

    @Override
    public void onDeleted() {
        finishScan(getString(R.string.screens_scan_done));
    }

    @Override
    public void onError(String error) {
        finishScan(getString(R.string.screens_scan_failed, error));
    }

    private void finishScan(String message) {
        scanning = false;
        if (isFinishing()) return;
        progressBar.setVisibility(View.INVISIBLE);
        startButton.setEnabled(true);
        statusText.setText(message);
    }

    /**
     * No search or ads items on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
