/*
 * Tests AbstractDrawerActivity through a small caller, ColoursActivity, which supplies a list
 * fragment for the left drawer and a text fragment for the main panel, and records each
 * interaction. The tests cover the toolbar wiring, both fragments attached to their containers,
 * the title switch and the stored flag when the drawer opens, replacing one fragment, and the
 * route from either fragment's onFragmentInteraction to the activity.
 */
package obreto.alib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import obreto.alib.activity.drawer.AbstractDrawerActivity;
import obreto.alib.activity.drawer.AbstractDrawerFragment;
import obreto.alib.activity.drawer.AbstractDrawerListFragment;
import obreto.alib.activity.drawer.DrawerFragment;
import obreto.alib.adapter.ListViewAdapter;
import obreto.alib.adapter.ViewHolder;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * The library's caller: a drawer activity with a menu list on the left and a main panel
     */
    public static class ColoursActivity extends AbstractDrawerActivity {
        /**
         * Holds the last interaction as "intent path", for the tests to read.
         */
        String interaction;

        @Override
        public DrawerFragment makeLeftDrawerFragment() {
            return new MenuFragment();
        }

        @Override
        public DrawerFragment makeMainDrawerFragment() {
            return new MainFragment();
        }

        @Override
        public void onFragmentInteraction(int intent, Object path) {
            // For example, intent 1 with path "Red" gives "1 Red".
            interaction = intent + " " + path;
        }
    }

    public static class MenuFragment extends AbstractDrawerListFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Calls super first, so the base fragment's own setup runs before the adapter is
            // attached.
            super.onActivityCreated(savedInstanceState);
            ListViewAdapter<String> adapter = new ListViewAdapter<String>(getActivity(), android.R.layout.simple_list_item_1) {
                @Override
                public void populateView(int position, ViewHolder viewHolder, String item) {
                    viewHolder.getAsTextView(android.R.id.text1).setText(item);
                }
            };
            // The header sits at position 0 and Red at 1, so a click at 1 passes "Red".
            adapter.addHeader("Colours");
            adapter.addItem("Red");
            setListAdapter(adapter);
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // getItemAtPosition returns the adapter's item at that position, here the string.
            onFragmentInteraction(1, l.getItemAtPosition(position));
        }
    }

    public static class MainFragment extends AbstractDrawerFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getActivity());
            text.setText("main");
            return text;
        }
    }

    private static ColoursActivity start() {
        ActivityController<ColoursActivity> controller = Robolectric.buildActivity(ColoursActivity.class);
        // The theme is set before setup() creates the activity, because getSupportActionBar is
        // backed by the toolbar here and needs an AppCompat theme without its own action bar.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        ColoursActivity activity = controller.setup().get();
        // Idles so the fragment transactions posted during setup are committed before the tests
        // look up the fragments.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsWithTheToolbarAndBothFragments() {
        ColoursActivity activity = start();
        // The activity's toolbar is expected to be the view with id toolbar, and setting the
        // support action bar's title is expected to change its title.
        assertSame(activity.findViewById(R.id.toolbar), activity.getToolbar());
        activity.getSupportActionBar().setTitle("Shown");
        assertEquals("Shown", activity.getToolbar().getTitle().toString());
        assertTrue(((Fragment) activity.getLeftFragmentInstance()).isAdded());
        assertSame(activity.getLeftFragmentInstance(), activity.getFragmentManager().findFragmentById(R.id.obreto_drawerLeftFragment));
        assertSame(activity.getMainFragmentInstance(), activity.getFragmentManager().findFragmentById(R.id.obreto_drawerMainFragment));

        // The first attach is not on the back stack, so Back leaves the activity
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void openDrawerShowsTheAppNameAndIsLearned() {
        ColoursActivity activity = start();
        activity.setTitle("Colours");
        // Opens without animation, so the drawer state and title change at once.
        activity.getDrawerLayout().openDrawer(Gravity.LEFT, false);
        assertTrue(activity.isDrawerOpen());
        // While the drawer is open the title is the app name. The learned flag is stored as the
        // string "true" in preferences named after the activity class.
        assertEquals(activity.getString(R.string.app_name), activity.getToolbar().getTitle().toString());
        assertEquals("true", activity.getSharedPreferences(ColoursActivity.class.getName(), Context.MODE_PRIVATE)
                .getString("mUserLearnedDrawer", null));

        activity.getDrawerLayout().closeDrawer(Gravity.LEFT, false);
        assertFalse(activity.isDrawerOpen());
        // Closing the drawer brings back the title that was set before it opened.
        assertEquals("Colours", activity.getToolbar().getTitle().toString());
    }

    @Test
    public void replaceFragmentsSwapsTheChosenOnes() {
        ColoursActivity activity = start();
        DrawerFragment left = activity.getLeftFragmentInstance();
        DrawerFragment main = activity.getMainFragmentInstance();
        // The arguments (true, false) replace only the left fragment; the main fragment instance
        // must stay the same.
        activity.replaceFragments(true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(left, activity.getLeftFragmentInstance());
        assertFalse(((Fragment) left).isAdded());
        assertSame(activity.getLeftFragmentInstance(), activity.getFragmentManager().findFragmentById(R.id.obreto_drawerLeftFragment));
        assertSame(main, activity.getMainFragmentInstance());
        // The replacement goes on the back stack, unlike the first attach, so the count goes from
        // 0 to 1.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void fragmentInteractionReachesTheActivity() {
        ColoursActivity activity = start();
        ListView menu = ((MenuFragment) activity.getLeftFragmentInstance()).getListView();
        // Position 1 is Red, because the header takes position 0.
        shadowOf(menu).performItemClick(1);
        assertEquals("1 Red", activity.interaction);
        // The main fragment is expected to hold the activity it is attached to, and its
        // interaction call goes to that activity.
        assertSame(activity, activity.getMainFragmentInstance().getDrawerActivity());
        activity.getMainFragmentInstance().onFragmentInteraction(2, "main");
        assertEquals("2 main", activity.interaction);
    }
}
