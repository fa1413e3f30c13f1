/*
 * Picks a Facebook photo for the caller through two grids. The first fragment lists the user's
 * albums. A tap on an album posts an event, and this activity answers it by replacing the grid
 * with one of that album's photos, on the back stack. A tap on a photo posts another event, which
 * starts a download. The fragments and the activity communicate only through the application event
 * bus, whose events the onEventMainThread methods here handle. The download runs on a plain thread
 * into a cache file. It then returns to the UI thread, which either finishes with the file's Uri
 * or shows a toast and stays open.
 */
package com.renvifen.core.settings.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.settings.thumbnails.ThumbnailHolder;
import com.renvifen.core.settings.thumbnails.ThumbnailsListener;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.social.facebook.FacebookAlbums;
import com.renvifen.core.social.facebook.FacebookInvitingHelper;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.yahtzee.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lets the user pick one of their Facebook photos: their albums first, then the photos of the
 * album picked. The photo picked is downloaded, and its local file comes back as the result's
 * data Uri, with RESULT_OK.
 */
public class FacebookAlbumsActivity extends BaseActivity {

    /**
     * Bundle key for the album id; a fragment without it shows the albums grid instead of photos.
     */
    private static final String ARG_ALBUM_ID = "albumId";

    /**
     * The caller's onActivityResult receives requestCode back together with the picked picture.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FacebookAlbumsActivity.class), requestCode);
    }

    @Override
    protected Fragment createFragment() {
        // The first fragment gets no arguments, so it loads albums.
        return new ThumbnailsFragment();
    }

    public void onEventMainThread(FacebookAlbums.OpenAlbumEvent event) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_ALBUM_ID, event.getAlbum().getId());
        // replace plus addToBackStack lets Back return from an album's photos to the albums grid.
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.root, new ThumbnailsFragment().withArguments(arguments))
                                   .addToBackStack(null)
                                   .commit();
    }

    public void onEventMainThread(FacebookAlbums.OpenPictureEvent event) {
        final String url = event.getPicture().getLargePicture();
        // Every pick downloads to the same cache file name, so each new download overwrites the
        // previous one.
        final File file = new File(getCacheDir(), "facebook_picture.jpg");
        showSpinner();
        // Network I/O stays off the main thread; the spinner stays up until the UI-thread runnable
        // hides it.
        new Thread() {
            @Override
            public void run() {
                boolean downloaded;
                try {
                    // Any IOException, including a malformed URL, since MalformedURLException is
                    // an IOException, is logged and counted as a failed download.
                    FileUtils.copyURLToFile(new URL(url), file);
                    downloaded = true;
                } catch (IOException e) {
                    Timber.e(e, "Could not download %s", url);
                    downloaded = false;
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final boolean success = downloaded;
                // setResult, finish and the toast are UI work, so they run back on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSpinner();
                        if (success) {
                            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                            finish();
                        } else {
                            // On failure the activity stays open so the user can choose another
                            // photo.
                            SafeToast.show(R.string.invalid_picture_choose_another, Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * A grid of the user's albums, or, given an album id, of that album's photos. A tap posts the
     * matching open event.
     */
    public static class ThumbnailsFragment extends BaseFragment {
        /**
         * Filled only by the listener's onSuccess; adapter and click positions index it directly.
         */
        private final List<ThumbnailHolder> thumbnails = new ArrayList<>();
        private BaseAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GridView grid = new GridView(inflater.getContext());
            // AUTO_FIT with a 100 dp column width fits as many columns as the width allows, for
            // example 3 in a 360 dp wide grid.
            grid.setNumColumns(GridView.AUTO_FIT);
            grid.setColumnWidth(Utils.pixelsFromDp(100));
            grid.setBackgroundResource(android.R.color.white);
            adapter = new BaseAdapter() {
                @Override
                public int getCount() {
                    return thumbnails.size();
                }

                @Override
                public ThumbnailHolder getItem(int position) {
                    return thumbnails.get(position);
                }

                @Override
                public long getItemId(int position) {
                    // With no stable ids, the row position serves as the id.
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses convertView when it is already an ImageView, so scrolling rebinds
                    // existing cells; size and scale are set again either way.
                    ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                    int size = Utils.pixelsFromDp(100);
                    imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Picasso loads the thumbnail URL asynchronously into the cell.
                    Picasso.with(parent.getContext()).load(getItem(position).getThumbnail()).into(imageView);
                    return imageView;
                }
            };
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ThumbnailHolder item = thumbnails.get(position);
                    // Albums open a photos grid and photos start the download; any other holder
                    // type does nothing.
                    if (item instanceof FacebookAlbums.FacebookAlbum) {
                        Application.getEventBus().post(new FacebookAlbums.OpenAlbumEvent((FacebookAlbums.FacebookAlbum) item));
                    } else if (item instanceof FacebookAlbums.FacebookPicture) {
                        Application.getEventBus().post(new FacebookAlbums.OpenPictureEvent((FacebookAlbums.FacebookPicture) item));
                    }
                }
            });
            return grid;
        }

        @Override
        protected void onRootCreated(View root, Bundle savedInstanceState) {
            // Either listener callback hides the spinner, so it never stays up after loading ends.
            showSpinner();
            ThumbnailsListener listener = new ThumbnailsListener() {
                @Override
                public void onSuccess(final List<? extends ThumbnailHolder> loaded) {
                    hideSpinner();
                    thumbnails.clear();
                    // Contents are replaced in place and the adapter notified, since the adapter
                    // reads thumbnails on every call.
                    thumbnails.addAll(loaded);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailed() {
                    hideSpinner();
                    SafeToast.show(R.string.error_fb_load, Toast.LENGTH_SHORT);
                }
            };
            // A missing arguments bundle or a missing key both mean the albums level.
            String albumId = getArguments() != null ? getArguments().getString(ARG_ALBUM_ID) : null;
            if (albumId == null) {
                FacebookInvitingHelper.getAlbums(listener);
            } else {
                FacebookInvitingHelper.getPictures(albumId, listener);
            }
        }
    }
}
