/*
 * Each request runs on the IntentService worker thread, one at a time. The item's URL gives both
 * the source and the file name: the part after its last slash becomes the file in the public
 * folder chosen by the type, so two items with the same last part overwrite each other. Local
 * items are read from the app's assets, under the folder extra when it is not empty; others are
 * fetched from their URL. The result broadcast is sent only to this package.
 */
package com.mivorio.dev86290.app231140;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a playlist item into the ringtone, notification or alarm folder and sets it as that
 * sound, then broadcasts RINGTONE_SET, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.mivorio.dev86290.app231140.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.mivorio.dev86290.app231140.SetRingtoneService.AUDIO_FOLDER");
        // The type defaults to TYPE_RINGTONE. Any type other than alarm or notification is written
        // to the Ringtones folder.
        int type = intent.getIntExtra("com.mivorio.dev86290.app231140.SetRingtoneService.RINGTONE_TYPE",
                RingtoneManager.TYPE_RINGTONE);
        Intent result = new Intent();
        try {
            File directory = Environment.getExternalStoragePublicDirectory(
                    type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES);
            // A folder that cannot be created is turned into an IOException, so it ends up as the
            // ERROR broadcast.
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("Cannot create " + directory);
            }
            String url = item.getUrl();
            // For example, "a/b/song.mp3" gives "song.mp3". A URL with no slash gives lastIndexOf
            // -1, so substring(0) keeps the whole URL as the name.
            File target = new File(directory, url.substring(url.lastIndexOf('/') + 1));
            InputStream in;
            if (item.isLocal()) {
                in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + url : url);
            } else {
                in = new URL(url).openStream();
            }
            // The nested finally blocks close the output and then the input even when the copy
            // fails.
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // The sound is set only after the copy has finished, so it always points at a complete
            // file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(target));
            result.setAction("com.mivorio.dev86290.app231140.SetRingtoneService.RINGTONE_SET");
            result.putExtra("com.mivorio.dev86290.app231140.SetRingtoneService.FILE", target.getPath());
        } catch (IOException | RuntimeException e) {
            result.setAction("com.mivorio.dev86290.app231140.SetRingtoneService.ERROR");
            result.putExtra("com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits delivery to this app's receivers; the category is added for receivers
        // that filter on it.
        result.setPackage(getPackageName());
        sendBroadcast(result);
    }
}
