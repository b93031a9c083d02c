/*
 * Gallery view that turns touch gestures into zoom, pan and image changes and reports each one to
 * the IGalleryEvents manager. setGalleryManager must come before init, because the adapter asks
 * the manager for its count and views. mImageView is the image being zoomed or panned. getView
 * sets it to the view it built, while the start of a one-finger scroll, a double tap and the start
 * of a pinch set it from the selected view's holder.
 */
package www.conduit.app.pgplugins.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

public class GalleryImpl extends Gallery implements GestureDetector.OnDoubleTapListener {
	
	private IGalleryEvents mGalleryManager;
	private ImageViewTouchBase mImageView;
	
	//Set while a one-finger scroll is in progress and cleared when the finger is lifted.
	//While it is set, pinch zoom is ignored for an unzoomed image.
	private boolean mIsScrolling = false;
	private static final int IMAGE_SPACING = 30;
	private ScaleGestureDetector mScaleGestureDetector;
	
	public GalleryImpl(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void init(int numberOfPhotos, int firstIndex){
		setAdapter(new ImageAdapter());
		setSpacing(IMAGE_SPACING);
		mScaleGestureDetector = new ScaleGestureDetector(this.getContext(), new ScaleListener());
		new GestureDetector(this.getContext(), this);
		// Starts near the middle of the endless range, at a multiple of numberOfPhotos, so
		// position % numberOfPhotos gives firstIndex and there is room to scroll both ways: with 5
		// photos, 1073741823 % 5 is 3, so the middle is 1073741820 and firstIndex 2 selects
		// 1073741822. Zero photos throws ArithmeticException.
		int middlePosition = Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % numberOfPhotos;
		setSelection (middlePosition + firstIndex);
	}
	
	public void setGalleryManager(IGalleryEvents galleryEvents) {
		mGalleryManager = galleryEvents;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleGestureDetector.onTouchEvent(event);
		
		if(mIsScrolling && event.getAction() == MotionEvent.ACTION_UP)
			mIsScrolling = false;
		
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (mIsScrolling && e2.getAction() == MotionEvent.ACTION_UP)
			mIsScrolling = false;
		
		// A zoomed image keeps the fling and the gallery stays put; otherwise the fling becomes
		// one D-pad step, left (the previous image) when the finger moved right.
		if(mImageView.getScale() > 1f){
			return true;
		}
		else {
			onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
			
			return true;
		}
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		boolean ret = true;
		
		// Every scroll is reported, even a two-finger one that is otherwise ignored.
		mGalleryManager.onScroll();

		//Two fingers should not be handled
		if(e2.getPointerCount() <= 1){
			
			// The image view is looked up once, when the scroll starts.
			if (mIsScrolling == false) {
				mIsScrolling = true;
				
				View view = getSelectedView();
				GalleryManager.ViewHolder holder = (GalleryManager.ViewHolder)view.getTag();
				mImageView = holder.imageViewTouchBase;
			}
			
			if ((mImageView.getScale() > 1f)) {
				// distanceX and distanceY are the last position minus the current one, so negating
				// them moves the image with the finger.
				mImageView.postTranslateCenter(-distanceX, -distanceY);
			}
			else{
				ret = super.onScroll(e1, e2, distanceX, distanceY);
			}
			
		}
		
		return ret;
	}
	
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		mGalleryManager.onDoubleTap();
		
		View view = getSelectedView();
		GalleryManager.ViewHolder holder = (GalleryManager.ViewHolder)view.getTag();
		mImageView = holder.imageViewTouchBase;
		// Above 2x a double tap resets to 1x; otherwise it zooms to 3x at the tap, so 2x goes to
		// 3x and 2.5x goes to 1x.
		if ((mImageView.getScale() > 2f))
			mImageView.zoomTo(1f);
		else
			mImageView.zoomToPoint(3f, e.getX(), e.getY());
		
		return true;
	}
	
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		mGalleryManager.onSingleTap();
		return true;
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {	
			
			float scale = detector.getScaleFactor();
			float currScale = mImageView.getScale();
			
			if (mIsScrolling && currScale == 1f) {
				return true;
			}
			
			//Keep the scale between 1 and 8
			float scaleToApply = currScale * scale;
			
			// A result below 1 or above 8 is clamped: at 7x a factor of 1.3 gives 9.1, applied as
			// 8.
			if (scaleToApply < 1f){
				if (scaleToApply == currScale)
					return true;
				else
					scaleToApply = 1f;
			}
			
			if (scaleToApply > 8f){
				if (scaleToApply == currScale)
					return true;
				else
					scaleToApply = 8f;
			}
			
			mGalleryManager.onScale();
			mImageView.zoomToPoint(scaleToApply, detector.getFocusX(), detector.getFocusY());
			
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			
			View view = getSelectedView();
			GalleryManager.ViewHolder holder = (GalleryManager.ViewHolder)view.getTag();
			boolean canStart = true;
			
			// While the progress bar shows, the image is still loading, and returning false makes
			// the detector ignore this pinch.
			if (holder.progressBar.getVisibility() == View.VISIBLE) {
				canStart = false;
			}
			else{
				mImageView = holder.imageViewTouchBase;
			}
			
			return canStart;
		}
	}
	
	
	/*
	 * Adapter that delegates to the gallery manager.
	 */
	private class ImageAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mGalleryManager.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mGalleryManager.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mGalleryManager.getItemId(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			View layout = mGalleryManager.getView(position, convertView);
			
			GalleryManager.ViewHolder holder = (GalleryManager.ViewHolder)layout.getTag();
			//This imageView holds the current Image that is shown to the user.
			mImageView = holder.imageViewTouchBase;

			return layout;
		}
	}
}
