/*
 * Base Fragment for panels hosted by AbstractDrawerActivity. It captures the host when attached
 * and forwards every onFragmentInteraction call to that host, so each fragment talks to the
 * activity through one callback.
 */
package obreto.alib.activity.drawer;

import android.app.Activity;
import android.app.Fragment;

/**
 * <p/>
 * Utility class to manage a default navigation drawer
 */
public abstract class AbstractDrawerFragment extends Fragment implements DrawerFragment {

    /*parent drawer activity*/
    AbstractDrawerActivity mDrawerParentActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The exception is rethrown with a message naming the required base class, so any other
        // host fails attachment.
        try {
            mDrawerParentActivity = (AbstractDrawerActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity class  must extends " + AbstractDrawerActivity.class.getName() + " class !!");
        }
    }

    @Override
    public void onFragmentInteraction(int intent, Object path) {
        // The field stays null until onAttach runs, so a call made earlier throws
        // NullPointerException.
        mDrawerParentActivity.onFragmentInteraction(intent, path);
    }

    /**
     * @return the parent drawer activity
     */
    public AbstractDrawerActivity getDrawerActivity() {
        return  mDrawerParentActivity;
    }
}
