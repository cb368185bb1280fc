/*
 * Downloads one URL per queued intent to a file on a background worker thread and reports each
 * stage through broadcasts with the DEFAULT category. onHandleIntent reads the extras, calls
 * downloadFile, then broadcasts COMPLETE or CANCELLED. downloadFile resolves the target path,
 * holds a Wi-Fi lock, broadcasts DOWNLOADING and hands the transfer to Downloader with a
 * DownloadCallback. Cancellation arrives on the main thread through onStartCommand or onDestroy,
 * which set the volatile cancelled flag on the service and on the current callback while the
 * worker runs. Failures become ERROR broadcasts that carry a message.
 */
package com.mivorio.dev86290.app231140;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    public static final String BROADCAST_DOWNLOAD_DOWNLOADING = "com.mivorio.dev86290.app231140.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOAD_COMPLETE = "com.mivorio.dev86290.app231140.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_DOWNLOAD_ERROR = "com.mivorio.dev86290.app231140.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_DOWNLOAD_CANCELLED = "com.mivorio.dev86290.app231140.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_DOWNLOAD_PROGRESS = "com.mivorio.dev86290.app231140.FileDownloader.broadcast.PROGRESS";
    public static final String EXTRA_FROM_URI = "com.mivorio.dev86290.app231140.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.mivorio.dev86290.app231140.extra.TO_PATH";
    public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev86290.app231140.extra.ACCEPT_HEADER";
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev86290.app231140.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String EXTRA_OVERWRITE = "com.mivorio.dev86290.app231140.extra.OVERWRITE";
    public static final String EXTRA_AUTOPLAY = "com.mivorio.dev86290.app231140.extra.AUTOPLAY";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev86290.app231140.extra.ERROR_MESSAGE";

    public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev86290.app231140.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev86290.app231140.extra.TOTAL_BYTES";

    private static final String ACTION_CANCEL_DOWNLOAD = "com.mivorio.dev86290.app231140.FileDownloader.action.CANCEL";

    /**
     * Written on the main thread by onStartCommand and onDestroy and read by the worker after each
     * download; volatile so the write is visible across threads.
     */
    private volatile boolean cancelled;
    /**
     * URI of the download the worker last started; onStartCommand compares a cancel request
     * against it, so a cancel naming any other URI is ignored.
     */
    private volatile String fromUri;
    /**
     * Callback of the transfer in progress, package-private and replaced on each download; both
     * cancel paths also set its cancelled flag.
     */
    volatile DownloadCallback downloadListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onDestroy() {
        // Marks any running download cancelled when the service is torn down, so the worker
        // reports CANCELLED rather than COMPLETE once downloadFile returns.
        cancelled = true;
        if(downloadListener!=null) downloadListener.cancelled = true;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            String action = intent.getAction();
            // Cancel requests are intercepted here on the main thread because onHandleIntent runs
            // queued intents one at a time and would only see this one after the current download
            // finished.
            if(action!=null && action.equals(ACTION_CANCEL_DOWNLOAD)) {
                String cancelledFromUri = intent.getStringExtra(EXTRA_FROM_URI);
                // no uri cancels whatever is downloading; otherwise it has to match the current one
                if(cancelledFromUri==null || (cancelledFromUri.length()>0 && cancelledFromUri.equals(fromUri))) {
                    // An empty URI string matches nothing, so it cancels nothing. After the flags
                    // are set, stopSelf asks the service to stop, and its onDestroy sets the same
                    // flags again.
                    cancelled = true;
                    if(downloadListener!=null) downloadListener.cancelled = true;
                    broadcastCancelled(fromUri);
                    stopSelf();
                }
            }
        }
        // Every intent is passed on to IntentService, including the cancel, so each one is also
        // queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was handled in onStartCommand; queued here it is no download.
        if(ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) return;
        // Stored in the field rather than a local so onStartCommand can match cancel requests
        // against the download now running.
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        final String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // overwrite defaults to true, so an existing file is downloaded again unless the sender
        // sets it to false.
        final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        if(fromUri!=null && toPath!=null)
        {
            File downloadedFile = downloadFile(fromUri, toPath, accept, unacceptable, overwrite);
            // The cancelled check comes first, so a download cancelled part-way reports CANCELLED
            // even if downloadFile still returned a file.
            if(cancelled)
            {
                broadcastCancelled(fromUri);
            }
            else if(downloadedFile!=null)
            {
                // COMPLETE carries the resolved absolute path, which differs from the TO_PATH
                // extra when that extra named a directory and a file name was appended.
                boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
                String absolutePath = downloadedFile.getAbsolutePath();
                Intent completeIntent = new Intent();
                completeIntent.setAction(BROADCAST_DOWNLOAD_COMPLETE);
                completeIntent.addCategory(Intent.CATEGORY_DEFAULT);
                completeIntent.putExtra(EXTRA_FROM_URI, fromUri);
                completeIntent.putExtra(EXTRA_TO_PATH, absolutePath);
                completeIntent.putExtra(EXTRA_AUTOPLAY, autoPlay);
                sendBroadcast(completeIntent);
            }
        }
        else
        {
            // Reached when either the URI or the target path is missing; fromUri may be null in
            // this broadcast.
            broadcastError(fromUri, "Invalid Parameters");
        }
    }

    /**
     * Returns the target File, or null when the transfer threw IOException. If toPath is a
     * directory, the file name is guessed from the URL and appended to it. With overwrite false
     * and the file already present, nothing is fetched and the existing File is returned, so the
     * caller broadcasts COMPLETE for it. An undeterminable name throws IllegalArgumentException,
     * which neither this method nor onHandleIntent catches.
     */
    private File downloadFile(String fromUri, String toPath, String accept, Collection unacceptable, boolean overwrite)
    {
        File downloadedFile = null;
        if(fromUri!=null && toPath!=null)
        {
            downloadedFile = new File(toPath);
            if(downloadedFile.isDirectory())
            {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if(filename!=null)
                    downloadedFile = new File(downloadedFile, filename);
                else
                {
                    throw new IllegalArgumentException("Could not determine filename.");
                }
            }

            if (overwrite || !downloadedFile.exists()) {
                boolean downloaded = false;
                WifiManager.WifiLock wifiLock = null;
                try {
                    WifiManager wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    wifiLock = wfm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
                    if (wifiLock != null){
                        // Not reference-counted, so the single release in finally frees the lock
                        // however the try block exits.
                        wifiLock.setReferenceCounted(false);
                        try {
                            // Devices that do not support the lock throw here, and the download
                            // goes on without it.
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException e) {
                            // Log and ignore.
                            e.printStackTrace();
                        }
                    }
                    //publish a downloading intent
                    String toFile = downloadedFile.getAbsolutePath();
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction(BROADCAST_DOWNLOAD_DOWNLOADING);
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra(EXTRA_FROM_URI, fromUri);
                    downloadingIntent.putExtra(EXTRA_TO_PATH, toFile);
                    sendBroadcast(downloadingIntent);

                    // A new callback is made for each download and assigned before the transfer
                    // starts, so a cancel arriving during the transfer can flag it.
                    downloadListener = new DownloadCallback(this, fromUri);
                    Downloader.download(fromUri, downloadedFile, accept, unacceptable, downloadListener);
                    // Reached only if download returns without an IOException; otherwise the ERROR
                    // broadcast is sent and the method returns null.
                    downloaded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    broadcastError(fromUri, e.getMessage());
                } finally {
                    // Checked with isHeld because acquire may have failed above.
                    if (wifiLock != null && wifiLock.isHeld()){
                        wifiLock.release();
                    }
                }
                if(!downloaded)
                    downloadedFile = null;
            }
        }
        return downloadedFile;
    }

    private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOAD_CANCELLED);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOAD_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    /**
     * Package-private, so callers in this package can publish progress; it sends bytes so far and
     * total bytes as long extras under the given URI.
     */
    final void broadcastProgress(String fromUri, long progressBytes, long totalBytes){
        Context context = this;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOAD_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        context.sendBroadcast(intent);
    }

}
