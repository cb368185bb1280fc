/*
 * Drives the launcher screen in a fixed order: the stub server is started, Host is told which
 * service answers which actions, the activity is set up, and only then is host.run() called. The
 * decor view is then forced to a 480 by 800 size. This lets its list be read row by row and drawn
 * into a bitmap of the same size.
 */
package com.mivorio.dev86290.app231140;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as a user would: the server stand-in, then the launcher screen (Podcast3422) in
 * Robolectric, with the host's part done by Host. Prints the list's rows and writes a picture of
 * the screen to target/podcast3422.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("Server stand-in: " + StubServer.start());
        Host host = new Host();
        // the audio service binds to the cache service as it is created
        host.bindable(AudioCacheService.class, "com.mivorio.dev86290.app231140.AudioCache.action.START");
        host.bindable(AudioService.class, "com.mivorio.dev86290.app231140.audio.action.START",
                "com.mivorio.dev86290.app231140.audio.action.PLAY");
        ActivityController<Podcast3422> controller = Robolectric.buildActivity(Podcast3422.class).setup();
        // Called after setup, once the screen has started and bound whatever services it uses
        // while starting.
        host.run();
        Podcast3422 screen = controller.get();

        View decor = screen.getWindow().getDecorView();
        // A view that has not been laid out has zero width and height, so drawing it would leave
        // the bitmap blank. EXACTLY pins the decor view to the bitmap's 480 by 800.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);

        System.out.println("Screen: " + screen.getTitle() + " (" + screen.getSupportActionBar().getNavigationItemCount()
                + " screens in the navigation)");
        ListView list = screen.getListView();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet is reported as zero episodes rather than failing.
        int rows = adapter == null ? 0 : adapter.getCount();
        System.out.println("Episodes: " + rows);
        for (int i = 0; i < rows; i++) {
            // Each row is inflated fresh with no convertView, so the printed text does not depend
            // on which rows the list has on screen.
            System.out.println("  " + (i + 1) + ". " + text(adapter.getView(i, null, list)));
        }

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/podcast3422.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
    }

    /**
     * Collects a row's text depth-first, skipping empty TextViews and joining the rest with " | ".
     * For a row holding a title "A", an empty subtitle and a date "B" it returns "A | B". Views
     * that are neither TextViews nor groups add nothing.
     */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            if (value.length() > 0) {
                text.append(value);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = text(group.getChildAt(i));
                if (child.length() > 0) {
                    text.append(text.length() > 0 ? " | " : "").append(child);
                }
            }
        }
        return text.toString();
    }
}
