package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

    public static class ScreenActivity extends SherlockActivity {
    }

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

        ViewGroup parent = new FrameLayout(activity);
        View[] rows = new View[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = adapter.getView(i, null, parent);
        }
        assertEquals("Website", ((TextView) rows[2].findViewById(R.id.navigation_label)).getText().toString());
        for (int i = 0; i < 4; i++) {
            ImageView icon = (ImageView) rows[i].findViewById(R.id.navigation_icon);
            for (int wait = 0; wait < 100 && icon.getDrawable() == null; wait++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull("icon of row " + i, icon.getDrawable());
            assertNull(icon.getTag());
        }

        spinner.getOnItemSelectedListener().onItemSelected(spinner, rows[2], 2, 2);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.mivorio.dev86290.app231140.Website110217", started.getComponent().getClassName());
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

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
