package obreto.alib.activity.drawer;

/**
 * Base interface for managing drawer fragment
 */
public interface DrawerFragment {

    /**
     * @param intent  an identity code to identify sender
     * @param path an optional object param
     */
    void onFragmentInteraction(int intent, Object path);

    /**
     * @return the current drawer activity instance
     */
    AbstractDrawerActivity getDrawerActivity();
}
