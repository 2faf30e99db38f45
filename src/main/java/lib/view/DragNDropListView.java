/*
 * A ListView that lets the user drag one row to another place. A touch that starts in the left
 * quarter of the view lifts the touched row as a floating image in its own window. The image
 * follows the finger up and down, and on release the row's start and end adapter positions go to
 * the DropListener. onTouchEvent runs startDrag, then drag on each move, then stopDrag. These
 * three share mDragView and mDragPointOffset and report each step to the optional DragListener.
 */
package lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

public class DragNDropListView extends ListView {
	boolean 		mDragMode;

	int 			mStartPosition;
	int 			mEndPosition;
	/**
	 * Worked example: a touch at list y 130 on a row whose top is 100 gives 30. With raw y 330,
	 * the 200 gap between raw and list y is subtracted, giving -170. A move to list y 140 then
	 * sets the image's window y to 310, which is screen y 340 minus the 30 gap between finger and
	 * row top.
	 */
	int 			mDragPointOffset;		//Used to adjust drag view location

	GestureDetector mGestureDetector;
	ImageView 		mDragView;
	DropListener	mDropListener;
	RemoveListener	mRemoveListener;
	DragListener mDragListener;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void	setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	public void setDragListener(DragListener l) {
		mDragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();

		// Drag mode can only start on ACTION_DOWN. For example, with a width of 400, the touch
		// must start at x below 100; any other touch keeps normal list behaviour.
		if(action == MotionEvent.ACTION_DOWN && x < this.getWidth() / 4) {
			mDragMode = true;
		}

		if(!mDragMode)
			return super.onTouchEvent(ev);

		switch(action) {
		case MotionEvent.ACTION_DOWN:
			mStartPosition = pointToPosition(x,y);
			if (mStartPosition != INVALID_POSITION) {
				// pointToPosition returns an adapter position, but getChildAt needs an index among
				// the visible children, so the first visible position is subtracted.
				int mItemPosition = mStartPosition - getFirstVisiblePosition();
				mDragPointOffset = y - getChildAt(mItemPosition).getTop();
				mDragPointOffset -= ((int)ev.getRawY()) - y;
				startDrag(mItemPosition,y);
				drag(0,y);// replace 0 with x if desired
			}
			break;
		case MotionEvent.ACTION_MOVE:
			drag(0,y);// replace 0 with x if desired
			break;
		// Covers ACTION_UP, ACTION_CANCEL and any other action, and ends the drag. Releasing
		// outside any row makes mEndPosition INVALID_POSITION, so no drop is reported.
		default:
			mDragMode = false;
			mEndPosition = pointToPosition(x,y);
			stopDrag(mStartPosition - getFirstVisiblePosition());
			if (mDropListener != null && mStartPosition != INVALID_POSITION && mEndPosition != INVALID_POSITION)
				mDropListener.onDrop(mStartPosition, mEndPosition);
			break;
		}
		return true;
	}

	// move the drag view
	private void drag(int x, int y) {
		if (mDragView != null) {
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mDragView.getLayoutParams();
			layoutParams.x = x;
			layoutParams.y = y - mDragPointOffset;
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.updateViewLayout(mDragView, layoutParams);

			if (mDragListener != null)
				mDragListener.onDrag(x, y, null);
		}
	}

	// create the drag view from the item's drawing cache
	private void startDrag(int itemIndex, int y) {
		// Removes any leftover floating image first, so only one drag window exists at a time.
		stopDrag(itemIndex);

		View item = getChildAt(itemIndex);
		if (item == null) return;
		item.setDrawingCacheEnabled(true);

		if (mDragListener != null)
			mDragListener.onStartDrag(item);

		// The drawing cache is enabled just above so there is a bitmap to copy; the copy stays in
		// the floating ImageView.
		Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.gravity = Gravity.TOP;
		lp.x = 0;
		lp.y = y - mDragPointOffset;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The image must neither take focus nor touches, so the gesture keeps reaching this list.
		// The layout flags let y be placed in screen coordinates without clipping.
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | 
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
		WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		lp.format=PixelFormat.TRANSLUCENT;
		lp.windowAnimations=0;

		Context ctx = this.getContext();
		ImageView iv = new ImageView(ctx);
		iv.setImageBitmap(bm);
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.addView(iv, lp);
		mDragView = iv;
	}

	// destroy drag view
	private void stopDrag(int itemIndex) {
		// Does nothing when no image was created, for example after a DOWN on an invalid position.
		if (mDragView != null) {
			if (mDragListener != null)
				mDragListener.onStopDrag(getChildAt(itemIndex));
			mDragView.setVisibility(GONE);
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			// The window is removed and the field nulled so a later startDrag or drag sees no
			// stale view.
			wm.removeView(mDragView);
			mDragView.setImageDrawable(null);
			mDragView = null;
		}
	}
}
