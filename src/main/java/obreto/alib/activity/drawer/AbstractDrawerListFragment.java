/*
 * Gives a ListFragment the same host wiring as AbstractDrawerFragment. onAttach stores the host
 * activity cast to AbstractDrawerActivity, and each interaction is relayed to that activity's
 * onFragmentInteraction.
 */
package obreto.alib.activity.drawer;

import android.app.Activity;
import android.app.ListFragment;

/**
 * <p/>
 * Base class that implements {@link DrawerFragment} interface
 */
public abstract class AbstractDrawerListFragment extends ListFragment implements DrawerFragment {
    /*parent drawer activity*/
    AbstractDrawerActivity mDrawerParentActivity;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not extend AbstractDrawerActivity makes the cast fail, and that
        // exception is replaced by one naming the expected class.
        try {
            mDrawerParentActivity = (AbstractDrawerActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity class  must extends " + AbstractDrawerActivity.class.getName() + " class !!");
        }

    }

    @Override
    public void onFragmentInteraction(int intent, Object path) {
        mDrawerParentActivity.onFragmentInteraction(intent, path);
    }

    /**
     * @return the parent drawer activity
     */
    public AbstractDrawerActivity getDrawerActivity() {
        // Returns null until onAttach has run.
        return mDrawerParentActivity;
    }
}
