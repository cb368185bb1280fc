/*
 * Tests the share action provider declared on the podcast list's options menu. It registers two
 * plain-text send activities with the shadow package manager and inflates the menu into a
 * `MenuBuilder`. It then gives the provider a history file name and a text send intent, and
 * expects both the action view's chooser adapter and a prepared submenu to list the two targets.
 * Choosing a submenu entry must start that activity with the intent's text, record one entry in
 * `ChooserDataModel` as the default, and write the history file.
 */
package com.mivorio.dev86290.app231140;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    /**
     * An empty `SherlockActivity` is enough as the host: it supplies the package manager and the
     * support menu inflater.
     */
    public static class HostActivity extends SherlockActivity {
    }

    @Test
    public void shareItemOffersTextSharersAndRecordsTheChoice() throws Exception {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        PackageManager pm = activity.getPackageManager();
        // Each name becomes a component "name.Send" with an `ACTION_SEND` filter in the default
        // category for `text/plain`. That filter matches the share intent built below, so both
        // components resolve as sharers.
        for (String name : new String[] {"org.example.mail", "org.example.chat"}) {
            ComponentName sharer = new ComponentName(name, name + ".Send");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            // The activity is registered before its filter is attached to it.
            shadowOf(pm).addActivityIfNotPresent(sharer);
            shadowOf(pm).addIntentFilterForActivity(sharer, filter);
        }

        MenuBuilder menu = new MenuBuilder(activity);
        activity.getSupportMenuInflater().inflate(R.menu.podcast_list_options_menu, menu);
        // The cast requires the menu resource to declare the app's `ShareActionProvider` on the
        // share item.
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
        // `ChooserDataModel.get` below is called with the same file name, so the model read there
        // is the one this provider records into.
        provider.setShareHistoryFileName("share_history.xml");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Listening to");
        provider.setShareIntent(share);

        ActivityChooserView chooser = (ActivityChooserView) provider.onCreateActionView();
        // The two registered sharers give two rows in the chooser, and the same two appear again
        // in the submenu.
        assertEquals(2, chooser.adapter.getCount());
        SubMenu subMenu = menu.addSubMenu("share");
        provider.onPrepareSubMenu(subMenu);
        assertEquals(2, subMenu.size());

        // The class name at adapter position 1 is taken before the click, so it can be compared
        // with the started component; submenu item id 1 must match that position.
        String chosen = ((android.content.pm.ResolveInfo) chooser.adapter.getItem(1)).activityInfo.name;
        subMenu.performIdentifierAction(1, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(chosen, started.getComponent().getClassName());
        assertEquals("Listening to", started.getStringExtra(Intent.EXTRA_TEXT));
        ChooserDataModel model = ChooserDataModel.get(activity, "share_history.xml");
        assertEquals(1, model.getHistorySize());
        assertEquals(chosen, model.getDefaultActivity().activityInfo.name);
        // A non-empty file in the app's files directory shows that the choice was written out, not
        // only held in memory.
        assertEquals(true, activity.getFileStreamPath("share_history.xml").length() > 0);
    }
}
