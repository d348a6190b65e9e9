/*
 * Holds process-wide mutable static state: loaded albums, media items, favourites, hidden entries
 * and moments, the gallery storage paths and fixed key strings. Every field is public and
 * non-final, so any class can replace or modify these lists.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.os.Environment;

import java.util.ArrayList;

import model.Album;
import model.FileEntry;
import model.MediaItem;
import model.Moment;

public class AppConstants {

    public static boolean reloadNeeded = false;

    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<MediaItem> mediaItems = new ArrayList<>();
    /**
     * Resolved once when the class loads; galleryDirPath adds the trailing slash that
     * GalleryDatabase relies on when appending its file name.
     */
    public static String galleryRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PhotoGallery";
    public static String galleryDirPath = galleryRootPath + "/";

    public static String firstTimeKey = "firsttime";
    public static String fromFavouriteKey = "FromFavourite";

    public static ArrayList<MediaItem> favoriteSelection = new ArrayList<>();

    public static String albumNameKey = "INT_albumName";
    public static String albumPositionKey = "INT_albumPosition";
    public static String bucketIdKey = "INT_bucketId";
    public static String positionKey = "INT_position";

    public static ArrayList<FileEntry> hiddenItems = new ArrayList<>();

    public static ArrayList<Moment> moments = new ArrayList<>();
    public static String momentNameKey = "INT_Timestamp";

    public static boolean sessionFlag = false;
}
