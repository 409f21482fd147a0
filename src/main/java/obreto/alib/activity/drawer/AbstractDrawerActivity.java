package obreto.alib.activity.drawer;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

import obreto.alib.R;

/**
 * <p/>
 * Abstract class for creating an Drawer Activity with Drawer Fragment
 * <p/>
 */
public abstract class AbstractDrawerActivity extends ActionBarActivity {
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * toolbar instance
     */
    private Toolbar mToolbar;

    /**
     * Fragment managing the behaviors, interactions and presentation of the left drawer. EG. the menu.
     */
    private DrawerFragment mLeftFragment;

    /**
     * Fragment managing the behaviors, interactions and presentation of the main panel.
     */
    private DrawerFragment mMainFragment;

    /**
     * Used to store the last title screen title and restore
     */
    private CharSequence mTitle;

    /**
     * User learned the drawer
     */
    private boolean mUserLearnedDrawer;

    /**
     * Indicates that the Activity was created from a saved instance
     */
    private boolean mFromSavedInstanceState;

    /**
     * @return the current toolbar instance
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }


    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    public DrawerFragment getLeftFragmentInstance() {
        return mLeftFragment;
    }

    public DrawerFragment getMainFragmentInstance() {
        return mMainFragment;
    }

    /**
     * @return if mDrawerLayout is open
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    /**
     * Close drawer layout
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Open drawer layout
     */
    public void openDrawer() {
        // Opening is skipped until a left drawer fragment exists, so the drawer is never opened
        // empty.
        if (mLeftFragment != null) mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mToolbar != null) mToolbar.setTitle(title);
        // Remembered so onDrawerClosed can restore this title after the open drawer showed the app
        // name.
        mTitle = title;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (mToolbar != null) mToolbar.setTitle(titleId);
        // Stored as the resolved string so the drawer callbacks handle both overloads the same
        // way.
        mTitle = getString(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.obreto_drawer_template);

        //init toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        //set as actionBar
        setSupportActionBar(mToolbar);

        //action bar display home button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //now initialize drawer layout
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Seeds mTitle before the toggle exists, so the first close restores the activity title.
        mTitle = getTitle();

        makeLeftDrawerFragment();
        makeMainDrawerFragment();

        // Creates both fragments and attaches them in one transaction before the toggle is wired
        // up.
        replaceFragments(true, true);


        // ActionBarDrawerToggle ties together the the proper interactions between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                mToolbar,
                R.string.navigation_drawer_open,   //open drawer description for accessibility
                R.string.navigation_drawer_close  //close drawer description for accessibility
        ) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getToolbar().setTitle(mTitle);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The toolbar title is captured before it is replaced with the app name, and
                // onDrawerClosed puts it back.
                mTitle = getToolbar().getTitle();
                getToolbar().setTitle(R.string.app_name);


                //save user learned the drawer
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    savePreference("mUserLearnedDrawer", "true");
                }

                invalidateOptionsMenu();
            }
        };


        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        mDrawerToggle.syncState();


        //check user learned drawer
        mUserLearnedDrawer = Boolean.valueOf(getPreferenceValue("mUserLearnedDrawer", "false"));

        if (savedInstanceState != null) mFromSavedInstanceState = true;

    }

    /**
     * Replace one or more drawer fragments
     *
     * @param replaceDrawer is true then replace  left drawer fragment
     * @param replaceContent is true then replace main content
     */
    public void replaceFragments(boolean replaceDrawer, boolean replaceContent) {
        // When both flags are false, no transaction is created or committed.
        if (replaceContent || replaceDrawer) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            boolean firstAttach = mLeftFragment == null && mMainFragment == null;

            if (replaceDrawer) {
                // Replace the menu fragment with menu fragment
                if (mLeftFragment != null) ft.remove((Fragment) mLeftFragment);
                // Implementations must return a Fragment subclass, otherwise the cast on the next
                // line throws ClassCastException.
                mLeftFragment = makeLeftDrawerFragment();
                ft.replace(R.id.obreto_drawerLeftFragment, (Fragment) mLeftFragment);
            }

            if (replaceContent) {
                // Replace the content fragment
                if (mMainFragment != null) ft.remove((Fragment) mMainFragment);
                mMainFragment = makeMainDrawerFragment();
                ft.replace(R.id.obreto_drawerMainFragment, (Fragment) mMainFragment);

            }
            // A replacement goes on the back stack, so Back can reverse it. The first attach does
            // not, so Back leaves the activity instead of emptying the panels.
            if (!firstAttach) ft.addToBackStack(null);
            ft.commit();

        }
    }


    private void savePreference(String name, String value) {
        // The preferences file is named after the runtime subclass, so each concrete activity
        // keeps its own learned-drawer flag.
        String sharedPrefName = getClass().getName();
        SharedPreferences pref = getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        pref.edit().putString(name, value).apply();
    }

    /**
     * Returns defaultValue when the key was never saved.
     */
    private String getPreferenceValue(String key, String defaultValue) {
        String sharedPrefName = getClass().getName();
        SharedPreferences pref = getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * The implementation must returns always an instance of {@link DrawerFragment} by give to us ability to manage any a customize drawer fragment
     *
     * @return the new instance
     */
    public abstract DrawerFragment makeLeftDrawerFragment();


    /**
     * The implementation must returns always an instance of {@link DrawerFragment} by give to us ability to manage any a customize main drawer fragment
     *
     * @return the new instance
     */
    public abstract DrawerFragment makeMainDrawerFragment();


    /**
     * Fragment's interaction callback
     *
     * @param intent the magic number used to identify the fragment sender. Suggested to use always an static value.
     * @param path an addictional data for interaction
     */
    public abstract void onFragmentInteraction(int intent, Object path);

}
