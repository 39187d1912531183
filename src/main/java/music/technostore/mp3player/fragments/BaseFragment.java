/*
 * Keeps the Context received in onAttach and a viewActive flag that onViewCreated sets true and
 * onDestroyView sets false, so subclasses can tell whether their view currently exists.
 */
package music.technostore.mp3player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    protected Context context;
    public boolean viewActive = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewActive = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.viewActive = false;
    }

}
