/*
 * Static helpers for a media gallery. loadMedia fills the shared AppConstants.mediaItems list from
 * MediaStore image and video rows. loadAlbums and loadMoments then read that list to rebuild
 * AppConstants.albums (grouped by bucket id) and AppConstants.moments (runs of consecutive items
 * sharing a bucket name), so they must run after it. The sort helpers reorder those lists,
 * hiddenItems and favoriteSelection in place, and the pref-driven entry points choose one helper
 * from a stored option string. The other methods rename, copy, delete and scan files on disk and
 * keep MediaStore rows in step, or build UI pieces: detail dialogs, share and video intents, a
 * banner ad and popup coordinates.
 */
package com.garrebex.quickpicgallery.ModelUtils;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garrebex.quickpicgallery.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;

import model.Album;
import model.FileEntry;
import model.MediaItem;
import model.Moment;

/**
 * Every method and field here is static, so the mutable fields below are shared by all callers.
 */
public class GalleryUtils {

	/**
	 * Public and mutable: the default of 2 holds until some caller assigns another value.
	 */
	public static int gridColumns = 2;
	/**
	 * This field, the next four and maxBufferSize hold copyFile's working state between loop
	 * steps. As statics they are shared by every call instead of being kept per call.
	 */
	private static FileInputStream fileInputStream;
	private static int bytesRead;
	private static int bytesAvailable;
	private static byte[] buffer;
	private static int bufferSize;
	/**
	 * Upper bound on one read chunk in copyFile: 1 * 1024 * 1024 = 1,048,576 bytes.
	 */
	private static int maxBufferSize = 1 * 1024 * 1024;

	/**
	 * Returns <external storage>/Pictures/PhotoGallery, creating each level with mkdir when it is
	 * missing. Plain mkdir is enough because the parent is made first. The mkdir results are
	 * ignored, so the returned File may not exist if creation failed.
	 */
	public static File getGalleryDirectory() { // folder chuas hinh
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), Environment.DIRECTORY_PICTURES);
		if (!dir.exists()) {
			dir.mkdir();
		}
		File fileDir = new File(dir, "PhotoGallery"); // tao file chua hinh
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		return fileDir;
	}

	/**
	 * Picks the unit as floor(log base 1024 of bytes), then divides by 1024 to that power and
	 * keeps at most two decimals. For 1536 the log is 1.058, which floors to 1, and 1536 / 1024 =
	 * 1.5, giving "1.5 KB". For 1023 the group is 0, giving "1023 B". Zero or negative input
	 * returns "0" with no unit, which also keeps log10 away from non-positive values.
	 */
	public static String formatFileSize( long bytes ) { // dinh dang lai kich thuoc file
		if (bytes <= 0) {
			return "0";
		}
		String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		int digitGroups = (int) ( Math.log10(bytes) / Math.log10(1024) );
		DecimalFormat df = new DecimalFormat("###0.##");
		return df.format(bytes / Math.pow(1024, digitGroups) ) + " " + units[digitGroups];
	}

	/**
	 * Renames the file within its own folder, then points the MediaStore row with the item's _ID
	 * at the new path. For example, /sd/DCIM/a.jpg with "b.jpg" becomes /sd/DCIM/b.jpg. Returns
	 * the new absolute path, or null when the source is missing, the target already exists or
	 * renameTo fails.
	 */
	public static String renameMediaFile( Context context, MediaItem item, String destFileName ) {
		File path = new File(item.getPath());
		File dest = new File(path.getParent() + File.separator + destFileName ); // File( duong dan, ten file thay doi
		if (path.exists() && !dest.exists()) { // neu file ton tai va file moi khong ton tai
			if (path.renameTo(dest)) { // ten ban dau can doi, ten can doi
				// The MediaStore row and the success toast change only once the new file is really
				// on disk.
				if (dest.exists()) {
					ContentValues values = new ContentValues(); // luu tru du lieu dang (tu, tu)
					values.put(MediaStore.Files.FileColumns.DATA,  dest.getAbsolutePath()); //duong dan duoi dang tuyet doi
					// The row is matched by its _ID concatenated into the where clause, so it is
					// found even though its DATA column still holds the old path.
					context.getContentResolver().update(MediaStore.Files.getContentUri("external"), // uniform resource identifier
							values, MediaStore.MediaColumns._ID + "=" + item.getId(), null);
					Toast.makeText(context, "Rename successfully", Toast.LENGTH_SHORT).show();
					return dest.getAbsolutePath();
				}
			}
		}
		return null;
	}

	public static String copyMediaFile( Context context, FileEntry entry, String destFileName ) { // sao chep
		File path = new File(entry.getOriginalPath());
		File dest = new File(path.getParent() + File.separator + destFileName );
		// Returns null if the target already exists or the copy throws. The target folder comes
		// from getOriginalPath, while the bytes come from getPath, the hidden copy.
		if (!dest.exists()) { // kiem tra file sao chep ton tai hay khong
			try {
				// copy and close run in the same try, so an exception from either one lands in the
				// catch and the method returns null.
				FileCopier fileCopier = new FileCopier(context);
				fileCopier.copy(entry.getPath(), dest.getAbsolutePath());
				fileCopier.close();
				return dest.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A linear scan of mediaItems with exact, case-sensitive equals. It returns a fresh list in
	 * mediaItems order, empty when nothing matches. Comparators call it, so its cost repeats on
	 * each comparison.
	 */
	public static final ArrayList<MediaItem> getItemsByBucket( String bucketId ) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		for( MediaItem item : AppConstants.mediaItems ) { // thong tin ve album
			if (item.getBucketId().equals(bucketId)) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * The ad unit id comes from the mopub_banner string resource. The listener only prints a
	 * marker on click or failure, with no retry and no hiding of the view.
	 */
	public static void loadBannerAd( Context context, LinearLayout bannerLayout ) {
		final MoPubView moPubView = new MoPubView(context);
		moPubView.setAdUnitId(context.getString(R.string.mopub_banner)); // Set AdUnitID here
		moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerClicked( MoPubView banner ) {
				System.out.println("B==3");
			}

			@Override
			public void onBannerFailed( MoPubView banner, MoPubErrorCode errorCode ) {
				System.out.println("B==2");
			}
		});
		// The view gets a parent in the layout before loadAd, so a loaded banner has somewhere to
		// appear.
		bannerLayout.addView(moPubView);
		moPubView.loadAd();
	}

	public static void scanMediaFile( Context context, File file ) { // quet file multimedia
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			scanIntent.setData(Uri.fromFile(file));
			context.sendBroadcast(scanIntent);
		} else {
			String[] path = new String[] { file.toString() };
			MediaScannerConnection.scanFile(context, path, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted( String path, Uri uri ) {
				}
			});
		}
	}

	public static void playVideo( Context context, String path ) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				File videoFile = new File(path);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// The authority is packageName + ".provider". It must match a FileProvider
				// declared for the app, and the file must lie under one of that provider's
				// configured paths, or getUriForFile throws IllegalArgumentException, which the
				// catch absorbs.
				intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videoFile), "video/*");
				context.startActivity(intent);
			} else {
				File videoFile = new File(path);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list does nothing, while an empty list still launches the intent. The raw ArrayList
	 * goes in as the EXTRA_STREAM parcelable list, so every element must be Parcelable, usually a
	 * Uri. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
	 */
	public static void shareImages( Context context, ArrayList imagestoShare ) { // chia sẻ hình ảnh
		if (imagestoShare != null) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("image/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagestoShare);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Builds and shows a detail dialog for one album with its title, summed byte size, MediaStore
	 * count and containing folder. If building fails, for example on a missing view id, the error
	 * is printed and no dialog appears.
	 */
	public static void showAlbumDetail( Context context, Album album ) {
		try {
			long size = 0;
			// Size adds up the on-disk lengths of mediaItems in this bucket. The count shown is
			// the Album's MediaStore count, so the two can disagree.
			for (MediaItem item : AppConstants.mediaItems) {
				if (item.getBucketId().equals(album.getBucketId())) {
					File file = new File(item.getPath());
					size = size + file.length();
				}
			}
			final Dialog dialog = new Dialog(context, R.style.CustomDialog);
			dialog.setContentView(R.layout.dialog_for_album_detail);

			TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
			txtTitle.setText(album.getTitle());
			TextView txtSize = (TextView) dialog.findViewById(R.id.txtSize);
			txtSize.setText(GalleryUtils.formatFileSize(size));
			TextView txtCount = (TextView) dialog.findViewById(R.id.txtCount);
			txtCount.setText(String.valueOf(album.getCount()));
			TextView txtPath = (TextView) dialog.findViewById(R.id.txtPath);
			// The album path is its cover item's file, so its parent is the folder that holds that
			// file.
			File file = new File(album.getPath());
			txtPath.setText(file.getParent());

			View txtDialogClose = dialog.findViewById(R.id.txtDialogClose);
			txtDialogClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					DialogUtils.dismissDialogSafely(dialog);
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the album detail layout, keyed by bucket name. Size sums every mediaItems entry whose
	 * bucket name matches exactly, case-sensitive, across the whole list, but a Moment's count
	 * covers one consecutive run. With runs A(2), B(1), A(1), the two A Moments show counts 2 and
	 * 1, yet both show the size of all three A items.
	 */
	public static void showMomentDetail( Context context, Moment moment ) {
		try {
			long size = 0;
			for (MediaItem item : AppConstants.mediaItems) {
				if (item.getBucketName().equals(moment.getBucketName())) {
					File file = new File(item.getPath());
					size = size + file.length();
				}
			}
			final Dialog dialog = new Dialog(context, R.style.CustomDialog);
			dialog.setContentView(R.layout.dialog_for_album_detail);

			TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
			txtTitle.setText(moment.getBucketName());
			TextView txtSize = (TextView) dialog.findViewById(R.id.txtSize);
			txtSize.setText(GalleryUtils.formatFileSize(size));
			TextView txtCount = (TextView) dialog.findViewById(R.id.txtCount);
			txtCount.setText(String.valueOf(moment.getCount()));
			TextView txtPath = (TextView) dialog.findViewById(R.id.txtPath);
			File file = new File(moment.getPath());
			txtPath.setText(file.getParent());

			View txtDialogClose = dialog.findViewById(R.id.txtDialogClose);
			txtDialogClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick( View view ) {
					DialogUtils.dismissDialogSafely(dialog);
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Direction flag used by every sort helper here. Each helper branches with if / else-if on it,
	 * so a null order leaves the list unsorted.
	 */
	public static enum SortOrder {
		ASCENDING, DESCENDING
	}

	/**
	 * Reads albumsortType and dispatches to one helper. Matching ignores case but otherwise needs
	 * the exact text, including "Time desc(Z-A)" with no space before the parenthesis. The Size
	 * options sort by item count, not bytes. Any other value leaves albums in its current order.
	 */
	public static void sortAlbums( Context context ) {
		if (PrefsUtils.getPref(context, "albumsortType").equalsIgnoreCase("Name asc (A-Z)")) {
			sortAlbumsByName(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "albumsortType").equalsIgnoreCase("Name desc (Z-A)")) {
			sortAlbumsByName(SortOrder.DESCENDING);
		} else if (PrefsUtils.getPref(context, "albumsortType").equalsIgnoreCase("Time asc (A-Z)")) {
			sortAlbumsByDate(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "albumsortType").equalsIgnoreCase("Time desc(Z-A)")) {
			sortAlbumsByDate(SortOrder.DESCENDING);
		} else if (PrefsUtils.getPref(context, "albumsortType").equalsIgnoreCase("Size asc (A-Z)")) {
			sortAlbumsByCount(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "albumsortType").equalsIgnoreCase("Size desc (Z-A)")) {
			sortAlbumsByCount(SortOrder.DESCENDING);
		}
	}

	/**
	 * The keys begin with a space, " momentsortType" and " momentsortOrder", and values are only
	 * found under those exact keys. Any order value other than "Ascending" (ignoring case) sorts
	 * descending. An unknown type leaves moments untouched.
	 */
	public static void sortMoments( Context context ) {
		if (PrefsUtils.getPref(context, " momentsortType").equalsIgnoreCase("Title")) {
			if (PrefsUtils.getPref(context, " momentsortOrder").equalsIgnoreCase("Ascending")) {
				sortMomentsByName(SortOrder.ASCENDING);
			} else {
				sortMomentsByName(SortOrder.DESCENDING);
			}
		} else if (PrefsUtils.getPref(context, " momentsortType").equalsIgnoreCase("Time")) {
			if (PrefsUtils.getPref(context, " momentsortOrder").equalsIgnoreCase("Ascending")) {
				sortMomentsByDate(SortOrder.ASCENDING);
			} else {
				sortMomentsByDate(SortOrder.DESCENDING);
			}
		} else if (PrefsUtils.getPref(context, " momentsortType").equalsIgnoreCase("Size")) {
			if (PrefsUtils.getPref(context, " momentsortOrder").equalsIgnoreCase("Ascending")) {
				sortMomentsByCount(SortOrder.ASCENDING);
			} else {
				sortMomentsByCount(SortOrder.DESCENDING);
			}
		}
	}

	/**
	 * Uses the same option strings as sortAlbums, applied to hiddenItems. Here the Size options
	 * compare the byte lengths of the hidden files.
	 */
	public static void sortPrivate( Context context ) {
		if (PrefsUtils.getPref(context, "privatesortType").equalsIgnoreCase("Name asc (A-Z)")) {
			sortFilesByName(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "privatesortType").equalsIgnoreCase("Name desc (Z-A)")) {
			sortFilesByName(SortOrder.DESCENDING);
		} else if (PrefsUtils.getPref(context, "privatesortType").equalsIgnoreCase("Time asc (A-Z)")) {
			sortFilesByDate(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "privatesortType").equalsIgnoreCase("Time desc(Z-A)")) {
			sortFilesByDate(SortOrder.DESCENDING);
		} else if (PrefsUtils.getPref(context, "privatesortType").equalsIgnoreCase("Size asc (A-Z)")) {
			sortFilesBySize(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "privatesortType").equalsIgnoreCase("Size desc (Z-A)")) {
			sortFilesBySize(SortOrder.DESCENDING);
		}
	}

	/**
	 * Compares only the last path segment of each title, via File.getName, ignoring case, so
	 * "Camera" and "sd/Camera" tie. Descending swaps the operands rather than negating the result.
	 */
	public static void sortAlbumsByName( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.albums, new Comparator<Album>() {
				@Override
				public int compare( Album lhs, Album rhs ) {
					String lhsTitle = new File(lhs.getTitle()).getName();
					String rhsTitle = new File(rhs.getTitle()).getName();
					return lhsTitle.compareToIgnoreCase(rhsTitle);
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.albums, new Comparator<Album>() {
				@Override
				public int compare( Album lhs, Album rhs ) {
					String lhsTitle = new File(lhs.getTitle()).getName();
					String rhsTitle = new File(rhs.getTitle()).getName();
					return rhsTitle.compareToIgnoreCase(lhsTitle);
				}
			});
		}
	}

	/**
	 * The count is the number of mediaItems entries with the same bucket id. It therefore excludes
	 * rows that MediaStore counts but whose file is gone, and each comparison scans mediaItems
	 * twice.
	 */
	public static void sortAlbumsByCount( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.albums, new Comparator<Album>() {
				@Override
				public int compare( Album lhs, Album rhs ) {
					// Counts are recomputed by scanning mediaItems on every comparison, not
					// read from Album.getCount().
					long lhsCount = getItemsByBucket(lhs.getBucketId()).size();
					long rhsCount = getItemsByBucket(rhs.getBucketId()).size();
					// Long.compare exists from API 19 (KitKat). Older versions box the value and
					// use Long.compareTo, which gives the same ordering. The same split recurs in
					// the later comparators.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(lhsCount, rhsCount);
					} else {
						return Long.valueOf(lhsCount).compareTo(rhsCount);
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.albums, new Comparator<Album>() {
				@Override
				public int compare( Album lhs, Album rhs ) {
					long lhsCount = getItemsByBucket(lhs.getBucketId()).size();
					long rhsCount = getItemsByBucket(rhs.getBucketId()).size();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(rhsCount, lhsCount);
					} else {
						return Long.valueOf(rhsCount).compareTo(lhsCount);
					}
				}
			});
		}
	}

	/**
	 * Uses the dateTaken captured by loadAlbums from the first item seen in each bucket. Ascending
	 * puts the smallest value first.
	 */
	public static void sortAlbumsByDate( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.albums, new Comparator<Album>() {
				@Override
				public int compare( Album lhs, Album rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(lhs.getDateTaken(), rhs.getDateTaken());
					} else {
						return Long.valueOf(lhs.getDateTaken()).compareTo(rhs.getDateTaken());
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.albums, new Comparator<Album>() {
				@Override
				public int compare( Album lhs, Album rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(rhs.getDateTaken(), lhs.getDateTaken());
					} else {
						return Long.valueOf(rhs.getDateTaken()).compareTo(lhs.getDateTaken());
					}
				}
			});
		}
	}

	/**
	 * Builds one Album per distinct bucket id, in the order buckets first appear in mediaItems, so
	 * loadMedia must have run first. The first item met supplies the name, cover path, duration
	 * and date. While mediaItems keeps loadMedia's DATE_TAKEN DESC order, that item is the
	 * bucket's newest. The count comes from a fresh MediaStore query, so it includes rows whose
	 * file no longer exists.
	 */
	public static void loadAlbums( Context context ) {
		String[] PROJECTION = new String[] { MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.BUCKET_ID };
		Uri uri = MediaStore.Files.getContentUri("external");
		AppConstants.albums.clear();
		HashSet<String> storeBuckets = new HashSet<String>();
		for (MediaItem item : AppConstants.mediaItems) {
			// The set of seen bucket ids limits each bucket to one query and one Album. Buckets A,
			// B, A give two queries and two Albums.
			if (!storeBuckets.contains(item.getBucketId())) {
				int count = 0;
				Cursor cursor = null;
				try {
					String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
							" OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO +
							") AND " + MediaStore.Files.FileColumns.BUCKET_ID + "=?";
					// The bucket id is bound as a ? argument, while the media-type constants are
					// concatenated as numbers.
					cursor = context.getContentResolver().query(uri, PROJECTION, selection, new String[] { String.valueOf(item.getBucketId()) }, null);
					count = cursor.getCount();
					AppConstants.albums.add(new Album(item.getBucketId(), item.getBucketName(), item.getPath(), count, item.getDuration(), item.getDateTaken()));
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The id is marked as seen even when the query threw, so a failed bucket gets no
				// Album and is not retried.
				storeBuckets.add(item.getBucketId());
			}
		}

		// Ends sorted by title name ascending, the same as sortAlbumsByName(ASCENDING). Any other
		// stored order needs sortAlbums afterwards.
		Collections.sort(AppConstants.albums, new Comparator<Album>() {
			@Override
			public int compare( Album lhs, Album rhs ) {
				String lhsTitle = new File(lhs.getTitle()).getName();
				String rhsTitle = new File(rhs.getTitle()).getName();
				return lhsTitle.compareToIgnoreCase(rhsTitle);
			}
		});
	}

	/**
	 * Sorts by the last segment of the bucket name, ignoring case. Moments of the same bucket tie
	 * and keep their relative order, because Collections.sort is stable.
	 */
	public static void sortMomentsByName( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.moments, new Comparator<Moment>() {
				@Override
				public int compare( Moment lhs, Moment rhs ) {
					String lhsTitle = new File(lhs.getBucketName()).getName();
					String rhsTitle = new File(rhs.getBucketName()).getName();
					return lhsTitle.compareToIgnoreCase(rhsTitle);
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.moments, new Comparator<Moment>() {
				@Override
				public int compare( Moment lhs, Moment rhs ) {
					String lhsTitle = new File(lhs.getBucketName()).getName();
					String rhsTitle = new File(rhs.getBucketName()).getName();
					return rhsTitle.compareToIgnoreCase(lhsTitle);
				}
			});
		}
	}

	/**
	 * Queries all image and video rows under external files, newest DATE_TAKEN first. It refills
	 * mediaItems with those whose file exists and gives each one a month-and-year label.
	 * mediaItems is cleared only when the cursor has a first row, so an empty result leaves the
	 * previous contents in place.
	 */
	public static void loadMedia( Context context ) {
		String[] PROJECTION = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
				MediaStore.Files.FileColumns.DATE_TAKEN, MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.DURATION };
		Uri uri = MediaStore.Files.getContentUri("external");
		String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		Cursor cursor = context.getContentResolver().query(uri, PROJECTION, selection, null, orderBy);
		try {
			if (cursor.moveToFirst()) {
				// One Calendar is reused for every row. setTimeInMillis overwrites it each time,
				// so nothing carries over between rows.
				Calendar cal = Calendar.getInstance();
				AppConstants.mediaItems.clear();
				while (!cursor.isAfterLast()) {
					File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
					// Rows whose file no longer exists on disk are logged and skipped, so
					// mediaItems holds only existing files.
					if (file.exists()) {
						// DATE_TAKEN is in milliseconds since the epoch, which is why it goes
						// straight into setTimeInMillis.
						long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));
						cal.setTimeInMillis(dateTaken);
						// Full month name and year.
						CharSequence dateString = DateFormat.format("MMMM yyyy", cal);
						AppConstants.mediaItems.add(new MediaItem(cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)), cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)), dateTaken, dateString.toString(), cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID)), cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)), cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)), cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION))));
					} else {
						Log.i("Gallery", "File not exists - " + file.getAbsolutePath());
					}
					// The cursor advances whether or not the row was kept, so skipped rows do not
					// stall the loop.
					cursor.moveToNext();
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			cursor.close();
		}
	}

	public static void loadMoments( Context context ) {
		// Callers must ensure mediaItems is non-empty, because get(0) throws on an empty list.
		// Consecutive items with the same bucket name (case-insensitive) form one Moment, so a
		// bucket that returns after another becomes a new Moment: buckets A, A, B, A give Moments
		// A(2), B(1), A(1).
		String bucketName = AppConstants.mediaItems.get(0).getBucketName();
		String path = AppConstants.mediaItems.get(0).getPath();
		long date = AppConstants.mediaItems.get(0).getDateTaken();
		AppConstants.moments.clear();
		int count = 0;
		// The seed values equal item 0, so the first pass counts item 0 into the first run instead
		// of closing an empty one.
		for (int i = 0; i < AppConstants.mediaItems.size(); i++) {
			if (AppConstants.mediaItems.get(i).getBucketName().equalsIgnoreCase(bucketName)) {
				count = count + 1;
			} else {
				// Each Moment takes its path and date from the first item of its run.
				AppConstants.moments.add(new Moment(bucketName, path, count, date));
				bucketName = AppConstants.mediaItems.get(i).getBucketName();
				path = AppConstants.mediaItems.get(i).getPath();
				date = AppConstants.mediaItems.get(i).getDateTaken();
				count = 1;
			}
		}
		// The final run never meets a differing bucket inside the loop, so it is added here. A
		// single item yields one Moment with count 1.
		AppConstants.moments.add(new Moment(bucketName, path, count, date));
	}

	/**
	 * Counts come from getItemsByBucketName over the whole list, not from Moment.getCount. Two
	 * Moments of the same bucket therefore report the same total and tie: runs A(2), B(1), A(1)
	 * sort by 3, 1, 3.
	 */
	public static void sortMomentsByCount( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.moments, new Comparator<Moment>() {
				@Override
				public int compare( Moment lhs, Moment rhs ) {
					long lhsCount = getItemsByBucketName(lhs.getBucketName()).size();
					long rhsCount = getItemsByBucketName(rhs.getBucketName()).size();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(lhsCount, rhsCount);
					} else {
						return Long.valueOf(lhsCount).compareTo(rhsCount);
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.moments, new Comparator<Moment>() {
				@Override
				public int compare( Moment lhs, Moment rhs ) {
					long lhsCount = getItemsByBucketName(lhs.getBucketName()).size();
					long rhsCount = getItemsByBucketName(rhs.getBucketName()).size();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(rhsCount, lhsCount);
					} else {
						return Long.valueOf(rhsCount).compareTo(lhsCount);
					}
				}
			});
		}
	}

	/**
	 * Exact, case-sensitive match. loadMoments groups ignoring case, so "Camera" and "camera"
	 * items can form one run yet be counted separately here.
	 */
	public static final ArrayList<MediaItem> getItemsByBucketName( String bucketName ) {
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		for( MediaItem item : AppConstants.mediaItems ) {
			if (item.getBucketName().equals(bucketName)) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * A Moment's date is the dateTaken of the first item in its run.
	 */
	public static void sortMomentsByDate( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.moments, new Comparator<Moment>() {
				@Override
				public int compare( Moment lhs, Moment rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(lhs.getDate(), rhs.getDate());
					} else {
						return Long.valueOf(lhs.getDate()).compareTo(rhs.getDate());
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.moments, new Comparator<Moment>() {
				@Override
				public int compare( Moment lhs, Moment rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(rhs.getDate(), lhs.getDate());
					} else {
						return Long.valueOf(rhs.getDate()).compareTo(lhs.getDate());
					}
				}
			});
		}
	}

	/**
	 * Uses the same option strings as sortAlbums, applied to favoriteSelection through the
	 * sortItemsBy helpers. Here the Size options compare file byte lengths.
	 */
	public static void sortGeneral( Context context ) {
		if (PrefsUtils.getPref(context, "sortType").equalsIgnoreCase("Name asc (A-Z)")) {
			sortItemsByName(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "sortType").equalsIgnoreCase("Name desc (Z-A)")) {
			sortItemsByName(SortOrder.DESCENDING);
		} else if (PrefsUtils.getPref(context, "sortType").equalsIgnoreCase("Time asc (A-Z)")) {
			sortItemsByDate(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "sortType").equalsIgnoreCase("Time desc(Z-A)")) {
			sortItemsByDate(SortOrder.DESCENDING);
		} else if (PrefsUtils.getPref(context, "sortType").equalsIgnoreCase("Size asc (A-Z)")) {
			sortItemsBySize(SortOrder.ASCENDING);
		} else if (PrefsUtils.getPref(context, "sortType").equalsIgnoreCase("Size desc (Z-A)")) {
			sortItemsBySize(SortOrder.DESCENDING);
		}
	}

	/**
	 * Names come from the original path, so hidden entries sort by the name they had before
	 * hiding, not by the stored copy's name.
	 */
	public static void sortFilesByName( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.hiddenItems, new Comparator<FileEntry>() {
				@Override
				public int compare( FileEntry lhs, FileEntry rhs ) {
					String lhsTitle = new File(lhs.getOriginalPath()).getName();
					String rhsTitle = new File(rhs.getOriginalPath()).getName();
					return lhsTitle.compareToIgnoreCase(rhsTitle);
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.hiddenItems, new Comparator<FileEntry>() {
				@Override
				public int compare( FileEntry lhs, FileEntry rhs ) {
					String lhsTitle = new File(lhs.getOriginalPath()).getName();
					String rhsTitle = new File(rhs.getOriginalPath()).getName();
					return rhsTitle.compareToIgnoreCase(lhsTitle);
				}
			});
		}
	}

	/**
	 * Lengths come from getPath, the stored copy. File.length returns 0 for a missing file, so
	 * such entries come first when ascending.
	 */
	public static void sortFilesBySize( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.hiddenItems, new Comparator<FileEntry>() {
				@Override
				public int compare( FileEntry lhs, FileEntry rhs ) {
					File left = new File(lhs.getPath());
					File right = new File(rhs.getPath());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(left.length(), right.length());
					} else {
						return Long.valueOf(left.length()).compareTo(right.length());
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.hiddenItems, new Comparator<FileEntry>() {
				@Override
				public int compare( FileEntry lhs, FileEntry rhs ) {
					File left = new File(lhs.getPath());
					File right = new File(rhs.getPath());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(right.length(), left.length());
					} else {
						return Long.valueOf(right.length()).compareTo(left.length());
					}
				}
			});
		}
	}

	/**
	 * Compares the dateTaken stored in each FileEntry, not the file's modified time on disk.
	 */
	public static void sortFilesByDate( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.hiddenItems, new Comparator<FileEntry>() {
				@Override
				public int compare( FileEntry lhs, FileEntry rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(lhs.getDateTaken(), rhs.getDateTaken());
					} else {
						return Long.valueOf(lhs.getDateTaken()).compareTo(rhs.getDateTaken());
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.hiddenItems, new Comparator<FileEntry>() {
				@Override
				public int compare( FileEntry lhs, FileEntry rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(rhs.getDateTaken(), lhs.getDateTaken());
					} else {
						return Long.valueOf(rhs.getDateTaken()).compareTo(lhs.getDateTaken());
					}
				}
			});
		}
	}

	/**
	 * Sorts favoriteSelection in place by the file name taken from each path, ignoring case.
	 */
	public static void sortItemsByName( SortOrder sortOrder ) { // sap xep hinh anh
		if (sortOrder == SortOrder.ASCENDING) { // tang dan
			Collections.sort(AppConstants.favoriteSelection, new Comparator<MediaItem>() {
				@Override
				public int compare( MediaItem lhs, MediaItem rhs ) {
					String lhsTitle = new File(lhs.getPath()).getName();
					String rhsTitle = new File(rhs.getPath()).getName();
					return lhsTitle.compareToIgnoreCase(rhsTitle);
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) { // geam dan
			Collections.sort(AppConstants.favoriteSelection, new Comparator<MediaItem>() {
				@Override
				public int compare( MediaItem lhs, MediaItem mediaItem ) {
					String lhsTitle = new File(lhs.getPath()).getName();
					String rhsTitle = new File(mediaItem.getPath()).getName();
					return rhsTitle.compareToIgnoreCase(lhsTitle);
				}
			});

		}
	}

	/**
	 * Reads each file's length from disk on every comparison, so sorting n items costs about n log
	 * n file lookups.
	 */
	public static void sortItemsBySize( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.favoriteSelection, new Comparator<MediaItem>() {
				@Override
				public int compare( MediaItem lhs, MediaItem rhs ) {
					File left = new File(lhs.getPath());
					File right = new File(rhs.getPath());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(left.length(), right.length());
					} else {
						return Long.valueOf(left.length()).compareTo(right.length());
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.favoriteSelection, new Comparator<MediaItem>() {
				@Override
				public int compare( MediaItem lhs, MediaItem rhs ) {
					File left = new File(lhs.getPath());
					File right = new File(rhs.getPath());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(right.length(), left.length());
					} else {
						return Long.valueOf(right.length()).compareTo(left.length());
					}
				}
			});
		}
	}

	/**
	 * ASCENDING puts the oldest first.
	 */
	public static void sortItemsByDate( SortOrder sortOrder ) {
		if (sortOrder == SortOrder.ASCENDING) {
			Collections.sort(AppConstants.favoriteSelection, new Comparator<MediaItem>() {
				@Override
				public int compare( MediaItem lhs, MediaItem rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(lhs.getDateTaken(), rhs.getDateTaken());
					} else {
						return Long.valueOf(lhs.getDateTaken()).compareTo(rhs.getDateTaken());
					}
				}
			});
		} else if (sortOrder == SortOrder.DESCENDING) {
			Collections.sort(AppConstants.favoriteSelection, new Comparator<MediaItem>() {
				@Override
				public int compare( MediaItem lhs, MediaItem rhs ) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						return Long.compare(rhs.getDateTaken(), lhs.getDateTaken());
					} else {
						return Long.valueOf(rhs.getDateTaken()).compareTo(lhs.getDateTaken());
					}
				}
			});
		}
	}

	/**
	 * Splits the value into whole hours, minutes and seconds with integer division and drops the
	 * sub-second rest. Hours appear only when above zero and are not padded, while minutes and
	 * seconds always have two digits. 3,725,000 ms gives 1, 2, 5, shown as "1:02:05". 65,000 ms
	 * gives "01:05", and 999 ms gives "00:00".
	 */
	public static String formatDuration( long milliseconds ) { // lay thoi luong vdeo
		String timeString = "";
		int hours = (int) ( milliseconds / ( 1000 * 60 * 60 ) );
		int minutes = (int) ( milliseconds % ( 1000 * 60 * 60 ) ) / ( 1000 * 60 );
		int seconds = (int) ( ( milliseconds % ( 1000 * 60 * 60 ) ) % ( 1000 * 60 ) / 1000 );
		if (hours > 0) {
			timeString = hours + ":";
		}
		if (minutes < 10) {
			timeString += "0" + minutes;
		} else {
			timeString += "" + minutes;
		}
		if (seconds < 10) {
			timeString += ":0" + seconds;
		} else {
			timeString += ":" + seconds;
		}
		return timeString;
	}

	/**
	 * Formats the current moment in the default time zone and locale as year, month, day, an
	 * underscore, then the hh hour field, minutes and seconds, 15 characters in all. A fresh
	 * SimpleDateFormat per call avoids sharing one instance, which would not be thread-safe.
	 */
	public static String getTimestampName() {
		SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
		String filename = timeStampFormat.format(new Date());
		return filename;
	}

	/**
	 * Returns false when the file is already missing. Otherwise it deletes the MediaStore row by
	 * _ID first. The provider may remove the file as well, hence the second exists check, which
	 * returns true when the file is already gone. If the file remains, the result is that of
	 * file.delete.
	 */
	public static boolean deleteMediaFile( Context context, MediaItem item ) {
		File file = new File(item.getPath()); // item -> duong dan
		if (file.exists()) {
			Uri uri = MediaStore.Files.getContentUri("external"); // get url
			context.getContentResolver().delete(uri, MediaStore.MediaColumns._ID + "=" + item.getId(), null);
			if (file.exists()) {
				if (file.delete()) {
					return true;
				} else {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes only the file at getPath and leaves MediaStore unchanged. Success is judged by
	 * whether the file still exists afterwards, not by delete's return value. A missing file gives
	 * false.
	 */
	public static boolean deleteFile( Context context, FileEntry entry ) {
		File file = new File(entry.getPath());
		if (file.exists()) {
			file.delete();
			if (file.exists()) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public static boolean copyFile( String fileToCopy, String newCopy ) {
		try {
			File file = new File(fileToCopy);
			// A file copied onto itself would be emptied, so nothing is copied.
			if (file.getCanonicalFile().equals(new File(newCopy).getCanonicalFile())) return false;
			// Opening the output creates or truncates newCopy before anything is read. Any
			// exception along the way is printed and the method returns false.
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(new File(newCopy)));
			fileInputStream = new FileInputStream(file);
			bytesAvailable = fileInputStream.available();
			// Each chunk is min(available, 1 MiB). A 2.5 MiB file reads 1 MiB, 1 MiB and 0.5 MiB,
			// after which available is 0, the next read asks for 0 bytes and returns 0, and the
			// loop ends. An empty file gives a zero-length buffer and an empty copy, still
			// returning true.
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];
			bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0) {
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			fileInputStream.close();
			dos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns screen coordinates [x, y] for a popup whose right edge lines up with the screen's
	 * right edge. It is placed just below the anchor unless the space below is smaller than the
	 * popup's measured height, in which case it goes just above.
	 */
	public static int[] calculatePopupPosition( View anchorView, View contentView ) {
		int[] ret = new int[2];
		int[] anchorLoc = new int[2];
		anchorView.getLocationOnScreen(anchorLoc);
		int anchorHeight = anchorView.getHeight();
		WindowManager windowManager = (WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		windowManager = (WindowManager) anchorView.getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// measure(0, 0) passes MeasureSpec UNSPECIFIED on both axes, so the content reports its
		// natural size even before it is laid out.
		contentView.measure(0, 0);
		int popupHeight = contentView.getMeasuredHeight();
		int popupWidth = contentView.getMeasuredWidth();
		// With a screen height of 1920, an anchor top of 1700 and an anchor height of 100, 120 px
		// remain below. A 300 px popup then goes on top at y = 1700 - 300 = 1400. With a screen
		// width of 1080 and a popup width of 400, x = 680.
		boolean onTop = screenHeight - anchorLoc[1] - anchorHeight < popupHeight;
		int x = screenWidth - popupWidth;
		int y = 0;
		if (onTop) {
			// popup will be on the top of the anchor view
			y = anchorLoc[1] - popupHeight;
			ret[0] = x;
			ret[1] = y;
		} else {
			// popup will be on the bottom of the anchor view
			y = anchorLoc[1] + anchorHeight;
			ret[0] = x;
			ret[1] = y;
		}
		return ret;
	}
}
