/*
 * Turns Facebook Graph API responses into album and picture objects for thumbnail lists.
 * buildFacebookAlbums and buildAlbumOfPictures read the "data" array of a Response as typed
 * GraphObject views, convert each element, and log and skip any element that fails, so one bad
 * entry never drops the whole list. Albums go through a Builder that rejects incomplete data.
 * Pictures pick their smallest and largest variants by width. The two event classes carry a chosen
 * picture or album.
 */
package com.renvifen.core.social.facebook;

import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.renvifen.core.settings.thumbnails.ThumbnailHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public final class FacebookAlbums {
    /**
     * A missing "data" list gives an empty list. Each album is built through the Builder, whose
     * build throws for a missing id, name or cover or for a zero count or time, and the catch
     * turns that into a logged skip.
     */
    public static List<FacebookAlbum> buildFacebookAlbums(Response response, String accessToken){
        GraphObject graphObject = response.getGraphObject();
        GraphObjectList<AlbumGraph> albumsGraph = graphObject.getPropertyAsList("data", AlbumGraph.class);
        List<FacebookAlbum> facebookAlbums;
        if (albumsGraph == null){
            facebookAlbums = new ArrayList<>();
        } else {
            facebookAlbums = new ArrayList<>();
            for (AlbumGraph albumGraph : albumsGraph) {
                try {
                    FacebookAlbum facebookAlbum = new FacebookAlbum.Builder()
                            .withId(albumGraph.getId())
                            .withName(albumGraph.getName())
                            .withCover(buildFacebookAlbumUrl(albumGraph.getId(), accessToken))
                            .withCount(albumGraph.getCount())
                            .withUpdatedTime(albumGraph.getUpdatedTime())
                            .build();
                    facebookAlbums.add(facebookAlbum);
                } catch (Exception e) {
                    Timber.e("Error parsing facebook album: %s", albumGraph);
                }
            }
        }
        return facebookAlbums;
    }

    /**
     * Pictures follow the same pattern: a missing "data" list gives an empty result, and any
     * element whose conversion throws is logged with the exception and left out.
     */
    public static List<FacebookPicture> buildAlbumOfPictures(Response response){
        GraphObject graphObject = response.getGraphObject();
        GraphObjectList<PictureGraph> pictureGraphs = graphObject.getPropertyAsList("data", PictureGraph.class);
        List<FacebookPicture> facebookPictures;
        if (pictureGraphs == null){
            facebookPictures = new ArrayList<>();
        } else {
            facebookPictures = new ArrayList<>();
            for (PictureGraph pictureGraph : pictureGraphs) {
                try {
                    FacebookPicture facebookPicture = getFacebookPicture(pictureGraph);
                    facebookPictures.add(facebookPicture);
                } catch (Exception e) {
                    Timber.e(e, "Error parsing facebook picture %s", pictureGraph);
                }
            }
        }
        return facebookPictures;
    }

    /**
     * Chooses the narrowest variant as the thumbnail and the widest as the large image, falling
     * back to the picture's own URL. Example: widths 130, 720 and 320 give small = the 130 source
     * and large = the 720 source. A single variant becomes both. An empty or null images list
     * keeps the default for both.
     */
    private static FacebookPicture getFacebookPicture(PictureGraph pictureGraph) {
        String defaultPicture = pictureGraph.getPicture();
        String smallPicture = defaultPicture;
        String largePicture = defaultPicture;
        // The extreme starting values make the first variant win both comparisons, so each side
        // always takes a real source once any variant exists.
        int biggestImage = Integer.MIN_VALUE;
        int smallestImage = Integer.MAX_VALUE;
        List<PictureVariationGraph> images = pictureGraph.getImages();
        FacebookPicture picture;
        if (images == null){
            picture = new FacebookPicture(smallPicture, largePicture, pictureGraph.getUpdatedTime());
        } else {
            for (PictureVariationGraph pictureVariationGraph : images){
                int width = pictureVariationGraph.getWidth();
                // The comparisons are strict, so among variants of equal width the first one seen
                // is kept.
                if( width > biggestImage){
                    biggestImage = width;
                    largePicture = pictureVariationGraph.getSource();
                }

                if (width < smallestImage) {
                    smallestImage = width;
                    smallPicture = pictureVariationGraph.getSource();
                }

            }
            picture = new FacebookPicture(smallPicture, largePicture, pictureGraph.getUpdatedTime());
        }
        return picture;
    }

    /**
     * The album id and the token are inserted into the Graph picture URL exactly as given.
     */
    private static String buildFacebookAlbumUrl(String albumId, String token){
        return String.format("https://graph.facebook.com/%s/picture?type=album&access_token=%s&type=small", albumId, token);
    }

    /**
     * Immutable holder for the picture to open.
     */
    public static class OpenPictureEvent {
        private final FacebookPicture picture;

        public OpenPictureEvent(FacebookPicture picture) {
            this.picture = picture;
        }

        public FacebookPicture getPicture() {
            return picture;
        }
    }

    /**
     * Immutable holder for the album to open.
     */
    public static class OpenAlbumEvent {
        private final FacebookAlbum album;

        public OpenAlbumEvent(FacebookAlbum album) {
            this.album = album;
        }

        public FacebookAlbum getAlbum() {
            return album;
        }
    }

    /**
     * Typed views over the Graph JSON elements; the SDK's GraphObject proxy supplies their getters
     * from the element properties.
     */
    public static interface AlbumGraph extends GraphObject {
        String getId();
        String getName();
        int getCount();
        Date getUpdatedTime();
    }

    public static interface PictureGraph extends GraphObject {
        Date getUpdatedTime();
        String getPicture();
        List<PictureVariationGraph> getImages();
    }

    public static interface PictureVariationGraph extends GraphObject {
        String getSource();
        int getWidth();
    }

    /**
     * Thumbnail entry for one photo: getThumbnail gives the small URL, and the large URL is kept
     * for a full view.
     */
    public static class FacebookPicture implements ThumbnailHolder{
        private final String smallPicture;
        private final String largePicture;
        private final long updatedTime;

        public FacebookPicture(String smallPicture, String largePicture, Date updatedTime) {
            this.smallPicture = smallPicture;
            this.largePicture = largePicture;
            // A null time is stored as 0; unlike albums, pictures are not rejected for it.
            this.updatedTime = updatedTime != null ? updatedTime.getTime() : 0l;
        }

        @Override
        public String getThumbnail() {
            return smallPicture;
        }

        @Override
        public long getUpdatedTime() {
            return updatedTime;
        }

        public String getLargePicture() {
            return largePicture;
        }
    }

    /**
     * Immutable album entry built only through its Builder, because the constructor is private;
     * the album name is exposed as getLabel.
     */
    public static class FacebookAlbum implements ThumbnailHolder{
        private final String id;
        private final String name;
        private final String cover;
        private final int count;
        private final long updatedTime;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return name;
        }

        @Override
        public String getThumbnail() {
            return cover;
        }

        public int getCount() {
            return count;
        }

        @Override
        public long getUpdatedTime() {
            return updatedTime;
        }

        private FacebookAlbum(String id, String name, String cover, int count, long updatedTime){
            this.id = id;
            this.name = name;
            this.cover = cover;
            this.count = count;
            this.updatedTime = updatedTime;
        }

        /**
         * Collects album fields in any order; nothing is checked until build.
         */
        public static class Builder {
            private String id;
            private String name;
            private String cover;
            private int count;
            private long updatedTime;

            public FacebookAlbums.FacebookAlbum.Builder withId(String id) {
                this.id = id;
                return this;
            }

            public FacebookAlbums.FacebookAlbum.Builder withName(String name) {
                this.name = name;
                return this;
            }

            public FacebookAlbums.FacebookAlbum.Builder withCover(String cover) {
                this.cover = cover;
                return this;
            }

            public FacebookAlbums.FacebookAlbum.Builder withCount(int count) {
                this.count = count;
                return this;
            }

            public FacebookAlbums.FacebookAlbum.Builder withUpdatedTime(Date updatedTime) {
                // A null date maps to 0, which build rejects, so an album with no updated time is
                // logged and skipped.
                this.updatedTime = updatedTime == null ? 0 : updatedTime.getTime();
                return this;
            }

            /**
             * Returns a new album only when every field is set; otherwise it throws
             * IllegalStateException with this builder's string form.
             */
            public FacebookAlbums.FacebookAlbum build() throws IllegalStateException{
                // Zero counts as invalid for both count and updatedTime, so empty albums never
                // reach the list returned by buildFacebookAlbums.
                if (id == null || name == null || cover == null || count == 0 || updatedTime == 0) {
                    throw new IllegalStateException("Invalid input data: "+this);
                }

                return new FacebookAlbums.FacebookAlbum(id, name, cover, count,updatedTime);
            }
        }
    }
}
