/*
 * Checks how ActionBarHelper maps screens to navigation entries: the index it finds from an
 * activity's component class name, the label it reads for each index, and the drop-down list it
 * installs in a Sherlock action bar. The tests reach the drop-down by walking the decor view for
 * its Spinner and firing its item-selected listener by hand. They then read the started intent
 * from the activities Robolectric records. The last test runs the three non-launcher screens
 * through navigation, a stop and restart, and the About menu item.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

    /**
     * A bare Sherlock activity that lets the tests choose the intent, so the helper sees whatever
     * component name the test sets.
     */
    public static class ScreenActivity extends SherlockActivity {
    }

    /**
     * With a null class name the intent has no component, which the first test expects to give
     * index -1. Otherwise the component makes the activity look like the named screen. setup()
     * runs create, start and resume before the activity is returned.
     */
    private static ScreenActivity screen(String className) {
        Intent intent = new Intent();
        if (className != null) {
            intent.setComponent(new ComponentName("com.mivorio.dev86290.app231140", className));
        }
        return Robolectric.buildActivity(ScreenActivity.class, intent).setup().get();
    }

    @Test
    public void indexAndLabelComeFromActivityClassesAndManifest() {
        assertEquals(1, ActionBarHelper.getActivityIndex(screen("com.mivorio.dev86290.app231140.Flickr2972")));
        assertEquals(-1, ActionBarHelper.getActivityIndex(screen(null)));
        ScreenActivity activity = screen(null);
        // Labels are looked up by index alone, so the same unnamed screen can ask for entry 0 and
        // entry 3.
        assertEquals("Podcast", ActionBarHelper.getActivityLabel(activity, 0));
        assertEquals("Videos", ActionBarHelper.getActivityLabel(activity, 3));
    }

    @Test
    public void listNavigationLoadsIconsIntoRowsAndStartsOtherScreens() throws Exception {
        ScreenActivity activity = screen(null);
        ActionBarHelper.setupListNavigation(activity.getSupportActionBar(), 0);
        Spinner spinner = findSpinner(activity.getWindow().getDecorView());
        SpinnerAdapter adapter = spinner.getAdapter();
        assertEquals(4, adapter.getCount());

        // getView needs a parent to inflate rows against; a fresh FrameLayout serves because the
        // rows are never attached.
        ViewGroup parent = new FrameLayout(activity);
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = adapter.getView(i, null, parent);
        }
        assertEquals("Website", ((TextView) rows[2].findViewById(R.id.navigation_label)).getText().toString());
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) rows[i].findViewById(R.id.navigation_icon);
            // Icons arrive asynchronously, so each row waits up to 100 rounds of a 20 ms sleep
            // plus a main-looper drain, about two seconds, for its drawable. Once the drawable is
            // there, the row's tag must be null.
            for (int wait = 0; wait < 100 && icon.getDrawable() == null; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("icon of row " + i, icon.getDrawable());
            assertNull(icon.getTag());
        }

        // Choosing entry 2 must start that screen's class while the action bar still shows entry
        // 0, the screen the user is on.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, rows[2], 2, 2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mivorio.dev86290.app231140.Website110217", started.getComponent().getClassName());
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void photosWebsiteAndVideoScreensNavigateAndShowAbout() {
        Class<?>[] screens = {Flickr2972.class, Website110217.class, Youtube37949.class};
        String[] classes = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_classes);
        for (int index = 1; index <= 3; index++) {
            @SuppressWarnings("unchecked")
            ActivityController<SherlockActivity> controller =
                    Robolectric.buildActivity((Class<SherlockActivity>) screens[index - 1]).setup();
            SherlockActivity activity = controller.get();
            assertEquals(4, activity.getSupportActionBar().getNavigationItemCount());
            assertEquals(index, activity.getSupportActionBar().getSelectedNavigationIndex());

            // Worked values: index 1 picks 2, index 2 picks 3, and index 3 wraps to 0, so every
            // screen starts a different one and the last returns to entry 0.
            int other = (index + 1) % 4;
            Spinner spinner = findSpinner(activity.getWindow().getDecorView());
            // The test passes no row view, so the listener has to work from the position alone.
            spinner.getOnItemSelectedListener().onItemSelected(spinner, null, other, other);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("com.mivorio.dev86290.app231140." + classes[other], started.getComponent().getClassName());
            // A full pause-to-resume cycle must leave the action bar on this screen's own index,
            // not on the one just chosen.
            controller.pause().stop().restart().start().resume();
            assertEquals(index, activity.getSupportActionBar().getSelectedNavigationIndex());

            // A Sherlock MenuBuilder gives onCreateOptionsMenu a menu to fill, so the About item
            // can be found and selected. The dialog this opens is the latest one Robolectric
            // tracked.
            MenuBuilder menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.about)));
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.app_version));
            // Each screen is destroyed before the next is built, so no activity outlives its
            // iteration.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Depth-first search that returns the first Spinner at or under view, or null when there is
     * none.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
