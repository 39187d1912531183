package music.technostore.mp3player.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the tab and player fragments. context is set on attach. isAttached says the fragment
 * still has its activity, isAlive that its view exists too. The back handlers pop this fragment's
 * own child back stack and say whether they did.
 */
public abstract class BaseFragment2 extends Fragment {
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    public boolean isAlive() {
        return isAttached() && !isRemoving() && getView() != null;
    }

    /**
     * True when the press was used here (a child fragment was popped); false leaves it to the
     * activity.
     */
    public boolean handleBackPressed() {
        if (!isAttached()) return false;
        FragmentManager childManager = getChildFragmentManager();
        if (childManager.getBackStackEntryCount() > 0) {
            childManager.popBackStack();
            return true;
        }
        return false;
    }

    public boolean handleBackPress() {
        return handleBackPressed();
    }
}
