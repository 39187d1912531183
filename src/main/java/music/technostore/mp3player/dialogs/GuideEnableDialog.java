/*
 * Works like the allow guide, but inflates fragment_guide_enable and sends message code 8196 to
 * MainActivity when tv_button is tapped, after logging an analytics event and dismissing.
 * Cancelling sends 8208, the same code as the allow guide. onStart widens the window to match the
 * parent and clears its background.
 */
package music.technostore.mp3player.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import music.technostore.mp3player.R;
import music.technostore.mp3player.activities.MainActivity;
import music.technostore.mp3player.utils.Analytics2;

public class GuideEnableDialog extends AlertDialog implements View.OnClickListener {

    View rootView;

    public GuideEnableDialog(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_guide_enable, null);
        rootView.findViewById(R.id.tv_button).setOnClickListener(this);
        GuideEnableDialog.this.setView(rootView);
        // The cancel listener is not called when onClick dismisses the dialog, so a tap sends only
        // 8196 and never 8208 as well.
        GuideEnableDialog.this.setOnCancelListener(di -> {
            MainActivity.sendMessageToActivity(Message.obtain(null, 8208), 0);
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_button) {
            Analytics2.logEvent(getContext(), "Storage权限", "记住拒绝,再次弹出权限提示");
            GuideEnableDialog.this.dismiss();
            MainActivity.sendMessageToActivity(Message.obtain(null, 8196), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Sets the layout in onStart because the window exists by then. Width matches the
            // parent and height wraps the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(null);
        }
    }
}
