/*
 * Shows a full-width dialog inflated from fragment_guide_allow and reports what the user does to
 * MainActivity as a message code. Tapping tv_button logs an analytics event, dismisses the dialog
 * and sends 8194. Cancelling sends 8208. The window is resized in onStart and its background
 * removed, so the layout's own background shows.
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

public class GuideAllowDialog extends AlertDialog implements View.OnClickListener {

    View rootView;

    public GuideAllowDialog(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_guide_allow, null);
        rootView.findViewById(R.id.tv_button).setOnClickListener(this);
        GuideAllowDialog.this.setView(rootView);
        GuideAllowDialog.this.setOnCancelListener(di -> {
            // Runs on cancel only, such as a back press. Dismissing through tv_button does not
            // trigger a cancel listener, so that path sends just 8194.
            MainActivity.sendMessageToActivity(Message.obtain(null, 8208), 0);
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_button) {
            Analytics2.logEvent(getContext(), "Storage权限", "上次拒绝,再次弹出权限提示");
            GuideAllowDialog.this.dismiss();
            MainActivity.sendMessageToActivity(Message.obtain(null, 8194), 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Done in onStart, when the dialog's window is set up. The dialog takes the full
            // screen width and the height of its content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(null);
        }
    }
}
