/*
 * Builds a chooser offering every gallery-pick and camera-capture activity, then turns the
 * activity's result into a bitmap. The camera is told to write into a fixed temp file in the
 * external cache, and getImageFromResult uses that same file to recognise a camera result. It
 * decodes the image at the largest sample step still at least minWidthQuality pixels wide. It
 * reads the angle from EXIF for a camera shot or from the MediaStore orientation column for a
 * gallery pick, and rotates the bitmap by it. The result passed in should come from an activity
 * started with getPickImageIntent.
 */
package lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import my.good.app.idolexplorer.R;

public class ImagePicker {
	private static final String TAG = "ImagePicker";

	private static final String TEMP_IMAGE_NAME = "tempImage";
	
	private static final int DEFAULT_MIN_WIDTH_QUALITY = 400;
	
	/**
	 * Static and writable, so a change affects every later getImageResized call from any caller.
	 */
	public static int minWidthQuality = DEFAULT_MIN_WIDTH_QUALITY;

	public static Intent getPickImageIntent(Context context) {
		
		Intent chooserIntent = null;
		List<Intent> intentList = new ArrayList<Intent>();

		Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		Intent takePhotoIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		takePhotoIntent.putExtra( "return-data", true);
		
			
		// On Android 7 and later a file Uri can't be handed to another app, so the temp file is
		// shared through the FileProvider authority; older versions get the plain file Uri.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "my.good.app.idolexplorer.fileprovider", getTempFile(context)));
		} else {
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context)));
		}


		
		intentList = addIntentsToList(context, intentList, pickIntent);
		intentList = addIntentsToList(context, intentList, takePhotoIntent);

		
		// Each resolved activity gets its own package-bound copy of an intent, gallery ones first.
		// The last copy, a camera entry whenever a camera app exists, becomes the chooser's main
		// target and the rest become initial intents; with no matching app the method returns
		// null.
		if (intentList.size() > 0) {
			
			chooserIntent = Intent.createChooser(
					intentList.remove(intentList.size() - 1),
					context.getString(R.string.app_name));
			
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					intentList.toArray(new Parcelable[] {}));
			
		}

		return chooserIntent;
	}
	
	private static List<Intent> addIntentsToList(Context context,
			List<Intent> list, Intent intent) {

		List<ResolveInfo> resInfo = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resInfo) {
			String packageName = resolveInfo.activityInfo.packageName;
			Intent targetedIntent = new Intent(intent);
			targetedIntent.setPackage(packageName);
			list.add(targetedIntent);
			Log.d(TAG, "Intent: " + intent.getAction() + " package: "
					+ packageName);
		}
		return list;
	}

	public static Bitmap getImageFromResult(Context context, int resultCode,
			Intent imageReturnedIntent) {

		Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
		File imageFile = getTempFile(context);
		Bitmap bm = null;

		// Any result code other than RESULT_OK returns null without reading anything.
		if (resultCode == Activity.RESULT_OK) {
			boolean isFromCamera = false;

			// A camera that saved into EXTRA_OUTPUT may return no intent or no data, so a missing
			// Uri, or one whose text contains the temp file path, counts as a camera shot and is
			// read from the temp file.
			if (imageReturnedIntent == null
					|| imageReturnedIntent.getData() == null
					|| imageReturnedIntent.getData().toString()
							.contains(imageFile.toString())) {
				isFromCamera = true;
			} else {
				isFromCamera = false;
			}
			
			Uri selectedImage;
			if( isFromCamera ) {
				selectedImage = Uri.fromFile(imageFile);
			} else {
				selectedImage = imageReturnedIntent.getData();
			}

			Log.d(TAG, "selectedImage: " + selectedImage);
			
			bm = getImageResized(context, selectedImage);

			int rotation = getRotation(context, selectedImage, isFromCamera);

			// rotate passes a null bitmap through unchanged, so an image that can't be opened or
			// decoded still yields null here.
			bm = rotate(bm, rotation);
		}

		return bm;

	}

	/**
	 * The name never changes, so each capture overwrites the previous one; the parent directory is
	 * created in case it doesn't exist yet.
	 */
	private static File getTempFile(Context context) {

		File imageFile = new File(context.getExternalCacheDir(),
				TEMP_IMAGE_NAME);
		imageFile.getParentFile().mkdirs();
		return imageFile;
	}

	/**
	 * Opens the Uri read-only through the ContentResolver, which accepts both content and file
	 * Uris; a Uri that can't be opened gives null. The descriptor is closed only after the pixels
	 * are decoded.
	 */
	private static Bitmap decodeBitmap(Context context, Uri theUri, int sampleSize) {
		
		Bitmap actuallyUsableBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = context.getContentResolver().openAssetFileDescriptor(theUri, "r");
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
		try {
			fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Content that is not an image decodes to null.
		if (actuallyUsableBitmap == null) return null;
		 
		Log.d(TAG, options.inSampleSize + " sample method bitmap ... " + 
                 actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());

		return actuallyUsableBitmap;
	}

	
	private static Bitmap getImageResized(Context context, Uri selectedImage) {
		Bitmap bm = null;
		// Tries the largest reduction first and stops at the first decode wide enough.
		// BitmapFactory rounds inSampleSize down to a power of two, so 5 acts as 4 and 3 as 2. For
		// example, a 1200 px wide image gives 300 px at 5, which is below 400, then 600 px at 3,
		// so that decode is kept. If no step reaches the width, the full-size decode at 1 is
		// returned. Content that can't be opened or decoded gives null.
		int[] sampleSizes = new int[] { 5, 3, 2, 1 };
		int i = 0;
		do {
			bm = decodeBitmap(context, selectedImage, sampleSizes[i]);
			if (bm == null) return null;
			Log.d(TAG, "resizer: new bitmap width = " + bm.getWidth());
			i++;
		} while (bm.getWidth() < minWidthQuality && i < sampleSizes.length);
		return bm;
	}

	private static int getRotation(Context context, Uri imageUri,
			boolean isCamera) {
		int rotation;
		if (isCamera) {
			rotation = getRotationFromCamera(context, imageUri);
		} else {
			rotation = getRotationFromGallery(context, imageUri);
		}
		Log.d(TAG, "Image rotation: " + rotation);
		return rotation;
	}

	/**
	 * Builds ExifInterface from the Uri's path, which works because camera results always arrive
	 * here as a file Uri. Mirrored orientations fall to the default and give 0, as does any read
	 * error.
	 */
	private static int getRotationFromCamera(Context context, Uri imageFile) {
		int rotate = 0;
		try {

			context.getContentResolver().notifyChange(imageFile, null);
			//Image Orientation	Value
			//	Top-left	1
			//	Top-right	2
			//	Bottom-right	3
			//	Bottom-left	4
			//	Left-top	5
			//	Right-top	6
			//	Right-bottom	7
			//	Left-bottom	8
			
			ExifInterface exif = new ExifInterface(imageFile.getPath());

			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				default:
					break;
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}

	/**
	 * Returns 0 when the query gives no row, lacks the column or throws, since the exception is
	 * ignored; the cursor is closed in every case.
	 */
	public static int getRotationFromGallery(Context context,
			Uri imageUri) {
		int result = 0;
		String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
		Cursor c = null;
		try {
			c = context.getContentResolver().query(imageUri, projection, null,
					null, null);
			if (c != null && c.moveToFirst()) {
				result = c.getInt(c.getColumnIndex(projection[0]));
			}
		} catch (Exception e) { } finally {
			if(c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * A nonzero angle builds a new filtered bitmap of the rotated size, so 90 on a 400x600 image
	 * gives 600x400; for 0 the same object is returned.
	 */
	private static Bitmap rotate(Bitmap bm, int rotation) {
		if (rotation != 0 && bm != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap bmOut = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
			return bmOut;
		}
		return bm;
	}
}
