/*
 * Fetches content from an http(s) URL, or from the app's assets for any other string, and stores
 * it under the app's files directory, extracting zip archives into a folder. acquire must run on a
 * thread with a Looper: it derives the download and destination paths from a hash of the URL,
 * optionally shows a progress dialog and starts a DownloadThread. That thread reuses an existing
 * destination, resumes from an existing downloaded file, or downloads anew, and it posts every
 * listener callback through the Handler created in acquire. downloadedFile, destination and
 * handler are instance fields shared by the calling thread, the worker and the dialog's cancel
 * handler.
 */
package com.cydero.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cydero.functional.Endomorphism;
import com.cydero.io.CopyUtils;
import com.cydero.io.FileUtils;
import com.cydero.io.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import timber.log.Timber;

public class ContentDownloader {
    private Context context;
    private String contentUrl;
    private boolean prompt;
    private Activity activity;
    private DialogInterface.OnCancelListener onCancelListener;
    private ContentDownloadListener listener;
    private Handler handler;
    private static String destinationFolderAbsolutePath = null;
    private CopyUtils.ProgressListener progressListener;
    private final int titleResId;
    private final int downloadCanceledResId;
    /**
     * The hash names both the downloaded file and the destination, so content fetched under one
     * function cannot be found by get or isAcquired under another.
     */
    private HashingFunction hashingFunction = HashingFunction.MD5;

    /**
     * Set in acquire before the worker starts, then read by the worker and by the dialog's cancel
     * handler.
     */
    private File downloadedFile;
    private File destination;

    public ContentDownloader(Context context, String contentUrl, int titleResId, int downloadCanceledResId) {
        this.contentUrl = contentUrl;
        this.context = context;
        this.titleResId = titleResId;
        this.downloadCanceledResId = downloadCanceledResId;
    }

    public ContentDownloader withProgressDialog(Activity activity, DialogInterface.OnCancelListener onCancelListener) {
        this.activity = activity;
        this.onCancelListener = onCancelListener;
        prompt = true;
        return this;
    }

    public ContentDownloader withHashingFunction(HashingFunction hashingFunction) {
        this.hashingFunction = hashingFunction;
        return this;
    }

    /**
     * Creates the unzipped folder in the files directory on first use; the result of mkdir is not
     * checked.
     */
    public static File getDestinationFolder(Context context) {
        final File unzippedDirectory = new File(context.getFilesDir(), "unzipped");
        if (!unzippedDirectory.exists()) {
            unzippedDirectory.mkdir();
        }
        return unzippedDirectory;
    }

    /**
     * Named by the URL hash alone, as files/unzipped/<hash>. For a zip this is a directory;
     * otherwise it is a single moved file.
     */
    private File getDestination(String contentUrl) {
        final String name = hashingFunction.hash(contentUrl);
        File unzippedDirectory = getDestinationFolder(context);
        return new File(unzippedDirectory, name);
    }

    private File getDownloadedFile(String contentUrl) {
        Uri uri = Uri.parse(contentUrl);

        // A URL ending in /pack.zip gives <hash>pack.zip in files/remoteContent, and this suffix
        // is what isZipFile later checks.
        String filename = hashingFunction.hash(contentUrl) + uri.getLastPathSegment();
        if (filename == null)
            throw new IllegalArgumentException("Invalid Url");

        File remoteContentDir = new File(context.getFilesDir(),
                "remoteContent");
        if (!remoteContentDir.exists())
            remoteContentDir.mkdir();
        return new File(remoteContentDir, filename);
    }

    public void acquire(ContentDownloadListener listener) {
        timber.log.Timber.v("Downloading %s", contentUrl);

        downloadedFile = getDownloadedFile(contentUrl);
        destination = getDestination(contentUrl);

        // The Handler created next binds to this thread's Looper, and every listener callback is
        // posted to it.
        if (Looper.myLooper() == null)
            throw new IllegalStateException();

        handler = new Handler();

        this.listener = listener;
        final DownloadProgressDialog progressDialog;

        // A dialog appears only after withProgressDialog supplied an activity, and it is
        // cancelable only when a cancel listener was given. A progress listener is created only if
        // none exists yet.
        if (prompt && activity != null) {
            progressDialog = new DownloadProgressDialog(activity, activity.getString(titleResId));
            progressDialog.setOnCancelListener(onCancelListener);
            progressDialog.setCancelable(onCancelListener != null);
            if (progressListener == null) {
                progressListener = new CopyUtils.ProgressListener() {
                    @Override
                    public void onUpdate(int currentSize, int totalSize) {
                        progressDialog.update(currentSize, totalSize);
                    }
                };
            }
            progressDialog.show();
        } else {
            progressDialog = null;
        }

        // DownloadThread replaces the dialog's cancel listener with one that interrupts the
        // worker, deletes the files and then calls onCancelListener.
        new DownloadThread(progressDialog, onCancelListener, downloadCanceledResId).start();
    }

    /**
     * Returns the expected path whether or not content is present; isAcquired reports whether it
     * exists.
     */
    public File get() {
        return getDestination(contentUrl);
    }

    public boolean isAcquired() {
        final File zippedPath;
        zippedPath = getDestination(contentUrl);
        return (zippedPath.exists());
    }

    /**
     * Only the destination is deleted; a file left in remoteContent stays, and a delete failure is
     * only logged.
     */
    public void remove() {
        File destination = getDestination(contentUrl);
        this.destination = destination;

        if (destination != null && destination.exists()) {
            try {
                FileUtils.delete(destination);
            } catch (IOException e) {
                timber.log.Timber.e(e, "Could not delete %s", destination);
            }
        }
    }

    /**
     * Creates the download file and opens it for writing. If that fails, the already opened
     * source is closed before the error is passed on.
     */
    private static FileOutputStream createDownloadedFile(File downloadedFile, InputStream in) throws IOException {
        try {
            downloadedFile.createNewFile();
            return new FileOutputStream(downloadedFile);
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    /**
     * Asset copies report no progress. A remote fetch first posts onDownloading, then copies with
     * Content-Length as the total, which URLConnection gives as -1 when the size is unknown.
     */
    private void downloadFile(String contentUrl, File downloadedFile) throws IOException {
        if (isLocal(contentUrl)) {
            AssetManager assetManager = context.getAssets();
            // The whole string is used as the asset path, for example data/pack.zip.
            InputStream in = assetManager.open(contentUrl);

            FileOutputStream out = createDownloadedFile(downloadedFile, in);

            CopyUtils.copy(in, out, handler);
        } else {
            if (listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContentDownloader.this.listener.onDownloading();
                    }
                });
            }

            URL url = new URL(contentUrl);
            URLConnection connection = url.openConnection();

            int totalSize = connection.getContentLength();
            InputStream in = connection.getInputStream();

            OutputStream out = createDownloadedFile(downloadedFile, in);

            CopyUtils.copy(in, out, progressListener, handler, totalSize);
        }
    }

    private boolean isLocal(String contentUrl) {
        return (!contentUrl.contains("http://") && !contentUrl.contains("https://"));
    }

    /**
     * Creates destDir, then handles each entry in turn: directory entries become folders, and file
     * entries are extracted.
     */
    private File unzipFile(ZipFile zipFile, File destDir) throws IOException {
        destDir.mkdirs();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();

        while (entries.hasMoreElements()) {
            ZipEntry zipEntry = entries.nextElement();
            File file = new File(destDir, zipEntry.getName());

            // Reject entries that would resolve outside the destination directory
            if (!file.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                // Canonical paths resolve .. and links before the prefix test, so an entry named
                // ../x aborts the whole unzip, and onDownloaded turns that into onFailure.
                throw new IOException("Zip entry outside destination: " + zipEntry.getName());
            }

            if (!zipEntry.isDirectory()) {
                extractFile(zipFile, zipEntry, file);
            } else {
                file.mkdir();
            }
        }

        return destDir;
    }

    private void extractFile(final ZipFile zipFile, ZipEntry zipEntry, File file) throws IOException {
        // Parents are created first because an archive may list a file before its directory entry,
        // or without one.
        file.getParentFile().mkdirs();
        file.createNewFile();

        InputStream in = zipFile.getInputStream(zipEntry);
        OutputStream out = new FileOutputStream(file);

        CopyUtils.copy(in, out, handler);
    }

    /**
     * Runs on the worker thread. Both files are removed so the next acquire starts from scratch,
     * and then onFailure is posted to the acquiring thread.
     */
    private void onFailure() {
        timber.log.Timber.e("Download Failed");
        downloadedFile.delete();
        if (destination.exists()) {
            try {
                FileUtils.delete(destination);
            } catch (IOException e) {
                timber.log.Timber.e(e, "Could not delete %s", destination);
            }
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentDownloader.this.listener.onFailure();
            }
        });
    }

    /**
     * Zips are extracted and the archive is deleted; other files are moved into place. Any
     * IOException along the way ends in onFailure instead of onReceived.
     */
    private void onDownloaded(File downloadedFile) {
        try {
            if (isZipFile(downloadedFile)) {
                unzip(downloadedFile, destination);
            } else {
                destination.createNewFile();
                CopyUtils.move(downloadedFile, destination);
            }

            onReceived(destination);
        } catch (IOException e) {
            timber.log.Timber.e("IO Exception handling downloaded file: " + e.getMessage());
            onFailure();
        }
    }

    private boolean isZipFile(File downloadedFile) {
        // Tests the whole absolute path, so any path containing .zip counts as an archive.
        return (downloadedFile.getAbsolutePath().contains(".zip"));
    }

    private void unzip(File downloadedFile, File destination) throws IOException {
        final ZipFile zipFile = new ZipFile(downloadedFile);
        try {
            unzipFile(zipFile, destination);
        } finally {
            zipFile.close();
        }

        // Reached only after extraction succeeds; on an exception the archive stays for onFailure
        // to delete.
        downloadedFile.delete();
        timber.log.Timber.v("%s deleted", downloadedFile);
    }

    private void onReceived(final File directory) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ContentDownloader.this.listener.onReceived(directory);
            }
        });
    }

    private class DownloadThread extends Thread {
        private DownloadProgressDialog dialog;

        /**
         * Runs on the thread that called acquire; the cancel handler below then runs on the
         * dialog's thread while the worker may still be running.
         */
        private DownloadThread(DownloadProgressDialog progressDialog, final DialogInterface.OnCancelListener outerCancel, final int downloadCanceledResId) {
            if (progressDialog != null) {
                dialog = progressDialog;
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        interrupt();
                        destination.delete();
                        downloadedFile.delete();
                        Toast.makeText(DownloadThread.this.dialog.getDialogContext(), downloadCanceledResId, Toast.LENGTH_SHORT).show();
                        if(outerCancel != null) {
                            outerCancel.onCancel(dialog);
                        }
                    }
                });
            }
        }

        @Override
        public void run() {
            // An existing destination means an earlier run finished, so it is reported without a
            // download. A downloaded file with no destination means only the move or unzip step is
            // still missing, so just that step is repeated.
            if (destination.exists()) {
                dismissDialog();
                onReceived(destination);
            } else if (downloadedFile.exists()) {
                dismissDialog();
                onDownloaded(downloadedFile);
            } else {
                download();
            }
        }

        private void download() {
            try {
                downloadFile(contentUrl, downloadedFile);
                // The dialog is dismissed before post-processing, so unzipping runs with no dialog
                // shown.
                dismissDialog();
                onDownloaded(downloadedFile);
            } catch (IOException e) {
                dismissDialog();
                timber.log.Timber.e(e, "TEXT");
                onFailure();
            }
        }

        private void dismissDialog() {
            if(dialog != null) {
                dialog.dismiss();
            }
        }
    }
    /**
     * Selects how a URL is hashed into file names; each constant wraps a StringUtils hash behind
     * the Endomorphism interface.
     */
    public enum HashingFunction {
        MD5(new Endomorphism<String>() {
            @Override
            public String evaluate(String me) {
                return StringUtils.md5(me);
            }
        }), SHA_1(new Endomorphism<String>() {
            @Override
            public String evaluate(String me) {
                return StringUtils.sha1(me);
            }
        });

        Endomorphism<String> underlyingStringEndomorphism;

        private HashingFunction(Endomorphism<String> underlyingStringEndomorphism) {
            this.underlyingStringEndomorphism = underlyingStringEndomorphism;
        }

        String hash(String string) {
            return underlyingStringEndomorphism.evaluate(string);
        }
    }

    /**
     * Counts the bytes of regular files under the unzipped folder, recursively; files in
     * remoteContent are not included.
     */
    public static long getDownloadedAssetsSize(Context context) {
        File file = getDestinationFolder(context);
        return getFolderSize(file);
    }

    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a non-directory or on an I/O error, which counts as zero bytes.
        if (files == null) return 0;

        long size = 0;
        for (File child : files) {
            if (child.isFile()) {
                size += child.length();
                continue;
            }
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Callbacks arrive on the thread that called acquire: onDownloading only for remote URLs, then
     * onFailure or onReceived.
     */
    public interface ContentDownloadListener {
        public abstract void onDownloading();
        public abstract void onFailure();
        public abstract void onReceived(File directory);
    }
}
