/*
 * Runs an HTML promo from a content zip. run unpacks the zip into a webpromo folder in app
 * storage, writes playerData.js and starts an avatar download into that folder, then opens
 * index.html in a WebViewDialog with JavaScript on. The page ends the step by navigating to a
 * promo: URL, whose host is passed as the outcome; closing the dialog completes the step without
 * one. unzipDirectory is set by unzipFile and then read by both file writers, so unzipFile must
 * run first. The activity must be a BaseActivity for the dialog fragment to be shown.
 */
package com.renvifen.core.promo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.promo.datasource.PromoPlayerDto;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.WebViewDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;

public class PromoStepWeb extends PromoStep
{
    private File unzipDirectory;
    /**
     * Keeps a strong reference to the Picasso target. Picasso holds targets only weakly, so an
     * unreferenced target could be collected before the image arrives.
     */
    private Target avatarTarget;

    @Override
    public void load() throws ExceptionPromo
    {
        loadContentUrl();
    }

    @Override
    public void clear() throws ExceptionPromo
    {
        clearContentUrl();
    }

    @Override
    public void verify() throws ExceptionPromo
    {
        verifyContentUrl();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void run(PromoMessage promoMessage, final Activity activity) throws ExceptionPromo
    {
        ZipFile zipFile = getContentUrlZipFile();
        try
        {
            // The inner finally closes the zip even when extraction fails, and the outer catches
            // convert the failure to ExceptionPromo.
            try
            {
                unzipFile(zipFile);
            }
            finally
            {
                zipFile.close();
            }
            createPlayerDataFile();
            createAvatarFile();

            File indexFile = new File(unzipDirectory, "index.html");

            // The page loads from local storage, in the same directory as the playerData.js and
            // playerAvatar.png written next to it.
            WebViewDialog webViewDialog = WebViewDialog.newInstance("file:///" + indexFile.getAbsolutePath());
            webViewDialog.setListener(new WebViewDialog.WebViewDialogListener()
            {
                @Override
                public void onClose(WebViewDialog webViewDialog)
                {
                    stepCompleteHandler.stepComplete(activity);
                }

                @Override
                public boolean onNavigateUrl(WebViewDialog webViewDialog, String url)
                {
                    boolean navigationDone = false;
                    Uri uri = Uri.parse(url);
                    if ("promo".equals(uri.getScheme()))
                    {
                        stepCompleteHandler.stepComplete(activity, uri.getHost());
                        webViewDialog.dismiss();
                        navigationDone = true;
                    }
                    return navigationDone;
                }
            });
            webViewDialog.setJavaScriptEnabled(true);
            webViewDialog.show(((BaseActivity)activity).getSupportFragmentManager(), "webpromo");
        } catch (IOException e) {
            throw new ExceptionPromo(e.getLocalizedMessage());
        } catch (JSONException e) {
            throw new ExceptionPromo(e.getLocalizedMessage());
        }
    }

    private void unzipFile(ZipFile zipFile) throws IOException
    {
        // Every run extracts into the same webpromo folder, and entries with the same names are
        // overwritten.
        File target = new File(Application.getContext().getFilesDir(), "webpromo");
        if (!target.exists())
        {
            target.mkdir();
        }
        unzipDirectory = target;
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements())
        {
            ZipEntry entry = entries.nextElement();
            File entryDestination = new File(target, entry.getName());
            // Each entry path is resolved canonically and must stay inside the target folder, so a
            // name such as ../x is rejected with IOException before anything is written.
            if (!isWithinDirectory(target, entryDestination))
            {
                throw new IOException("Zip entry outside of target directory: " + entry.getName());
            }
            if (!entry.isDirectory())
            {
                // Parent folders are created first because a file entry may come before its
                // directory entry, or without one.
                entryDestination.getParentFile().mkdirs();
                extractFile(zipFile, entry, entryDestination);
            }
            else
            {
                entryDestination.mkdir();
            }
        }
    }

    private static boolean isWithinDirectory(File directory, File file) throws IOException
    {
        // Canonical paths resolve .. and symbolic links. The separator in the prefix check stops a
        // sibling such as webpromo2 from matching webpromo.
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(directoryPath) || filePath.startsWith(directoryPath + File.separator);
    }

    private void extractFile(ZipFile zipFile, ZipEntry entry, File destination) throws IOException
    {
        destination.createNewFile();
        InputStream inputIs = zipFile.getInputStream(entry);
        OutputStream outputIs = new FileOutputStream(destination);
        copy(inputIs, outputIs);
    }

    private void copy(InputStream in, OutputStream out) throws IOException
    {
        // Copies in 1 KB chunks, then closes both buffered streams, which also closes the streams
        // passed in.
        BufferedInputStream bin = new BufferedInputStream(in);
        BufferedOutputStream bout = new BufferedOutputStream(out);
        byte[] bytesIn = new byte[1024];
        int read;
        while ((read = bin.read(bytesIn)) != -1)
        {
            bout.write(bytesIn,0,read);
        }

        bout.close();
        bin.close();
    }

    private void createPlayerDataFile() throws IOException, JSONException
    {
        // Serialises the current player's data and adds every default parameter from Preferences
        // as a string property, replacing any property with the same name. The result is written
        // as a script that assigns a global playerData variable.
        PromoPlayerDto promoPlayerDto = PromoPlayerDto.createPromoPlayerDtoForCurrentUser();
        JsonElement serializedDto = JsonParser.getSerializingInstance().toJsonTree(promoPlayerDto);
        JsonObject jsonObject = (JsonObject)serializedDto;

        Map<String, String> params = Preferences.getInstance().toDefaultParameterMap();
        for (Map.Entry<String, String> entry: params.entrySet())
        {
            jsonObject.addProperty(entry.getKey(), entry.getValue());
        }

        File playerDataFile = new File(unzipDirectory, "playerData" + ".js");
        FileWriter writer = new FileWriter(playerDataFile);
        writer.write("var playerData = ");
        writer.write(JsonParser.getSerializingInstance().toJson(jsonObject));
        writer.flush();
        writer.close();
    }

    private void createAvatarFile() throws IOException
    {
        // Writes the image as playerAvatar.png when Picasso delivers it, which can happen after
        // the page is already shown. Write failures only print a stack trace, and the quality
        // value 85 is ignored for PNG.
        Target target = new Target()
        {
            @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
            {
                File avatarFile = new File(unzipDirectory, "playerAvatar" + ".png");
                try
                {
                    OutputStream fout = new FileOutputStream(avatarFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 85, fout);
                    fout.close();
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            @Override public void onBitmapFailed(Drawable errorDrawable)
            {
            }

            @Override public void onPrepareLoad(Drawable placeHolderDrawable)
            {
            }
        };
        avatarTarget = target;
        Picasso.with(Application.getContext()).load(Preferences.getInstance().getLargeUrl()).into(target);
    }
}
