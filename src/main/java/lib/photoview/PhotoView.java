package lib.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable image view of Act_Photo, placed by the layout act_photo; all zooming comes from
 * uk.co.senab.photoview.PhotoView.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
	String TAG = "PhotoView";

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
