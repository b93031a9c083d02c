/*
 * Shows a gallery picture through a matrix image view: mBaseMatrix fits the drawable into the
 * view, and mSuppMatrix holds the user's zoom and pan. updateMatrix rebuilds the image matrix
 * whenever the drawable, the layout or the zoom changes, and nudges mSuppMatrix so the picture
 * stays centred or edge-to-edge. When a view acts as a cache slot, its onImageReady passes the
 * downloaded bitmap to the gallery item linked through setGalleryImage, hides that item's progress
 * bar, and opens the ImageData latch of GalleryManager.mImageData[mImageId].
 */
package www.conduit.app.pgplugins.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import www.conduit.app.ImageDownloader;

/**
 * The image of a gallery item, and of a GalleryCache slot. It fits its picture into the view,
 * zooms and pans it, and, as a slot, hands its downloaded picture to the gallery item waiting for
 * it.
 */
public class ImageViewTouchBase extends ImageView implements ImageDownloader.IImageReady {

	/**
	 * The URL of the picture this view holds, once it is in.
	 */
	public String mImageUrl;
	/**
	 * The index in GalleryManager.mImageData of the picture this view holds or waits for.
	 */
	public int mImageId;

	/**
	 * Needed by removeProgressBar, which throws if no holder was set.
	 */
	private GalleryManager.ViewHolder mViewHolder;
	/**
	 * Cleared once the picture has been handed over, so each link gets the bitmap once.
	 */
	private ImageViewTouchBase mGalleryImage;
	/**
	 * mBaseMatrix fits the picture into the view; mSuppMatrix zooms and pans it.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setViewHolder(GalleryManager.ViewHolder viewHolder) {
		mViewHolder = viewHolder;
	}

	public void removeProgressBar() {
		mViewHolder.progressBar.setVisibility(View.GONE);
	}

	/**
	 * The gallery item that gets this slot's picture when its download ends.
	 */
	public void setGalleryImage(ImageViewTouchBase galleryImage) {
		mGalleryImage = galleryImage;
	}

	@Override
	public void onImageReady(Bitmap bitmap) {
		// mImageId has to point at an entry of mImageData before the download ends.
		ImageData imageData = GalleryManager.mImageData[mImageId];
		mImageUrl = imageData.getImageURL();
		if (mGalleryImage != null) {
			mGalleryImage.setImageBitmap(bitmap);
			mGalleryImage.removeProgressBar();
			mGalleryImage = null;
			// Opens the ImageData latch only after the item shows the bitmap, so anyone waiting in
			// tryAcquire sees the item ready.
			imageData.onImageReady(bitmap);
		}
	}

	/**
	 * Empties the view for another picture.
	 */
	public void recycle() {
		// Clears the URL, the link, the picture and the zoom, so a reused view starts unzoomed and
		// gives no bitmap to a former item.
		mImageUrl = null;
		mGalleryImage = null;
		setImageDrawable(null);
		mSuppMatrix.reset();
		updateMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		updateMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateMatrix();
	}

	/**
	 * Reads the x scale of the zoom matrix alone, relative to the fitted size: 1 when unzoomed and
	 * 2 at double size, whatever the base fit is.
	 */
	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomToPoint(float scale, float x, float y) {
		// Scales by the ratio between target and current zoom; at zoom 2 a target of 3 gives a
		// factor of 1.5 around (x, y).
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, x, y);
		updateMatrix();
	}

	public void postTranslateCenter(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		updateMatrix();
	}

	/**
	 * Fits the picture, applies the zoom, and keeps the picture centred where it is smaller than
	 * the view and without gaps at its edges where it is larger.
	 */
	private void updateMatrix() {
		Drawable drawable = getDrawable();
		mBaseMatrix.reset();
		// Without a sized picture and a laid-out view, only the base matrix is cleared; the view's
		// old image matrix stays until the next update.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
			return;
		}
		RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// CENTER fits the whole picture and centres it: 200x100 in a 100x100 view scales by 0.5 to
		// 100x50 at y 25 to 75.
		mBaseMatrix.setRectToRect(picture, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mSuppMatrix);
		// picture now holds where the picture lands on screen with the current zoom and pan.
		matrix.mapRect(picture);
		// The correction goes into mSuppMatrix itself, so it persists and later pans start from
		// the corrected position.
		mSuppMatrix.postTranslate(centerShift(picture.left, picture.right, getWidth()),
				centerShift(picture.top, picture.bottom, getHeight()));
		// Rebuilt after the correction so the view shows the corrected position.
		matrix.set(mBaseMatrix);
		matrix.postConcat(mSuppMatrix);
		setImageMatrix(matrix);
	}

	/**
	 * The shift along one axis: it centres a picture narrower than the view, and otherwise closes
	 * a gap at either edge.
	 */
	private static float centerShift(float start, float end, int size) {
		if (end - start < size) {
			// Start 10, end 60, size 100: the picture is 50 wide, shift 25 - 10 = 15, so it spans
			// 25 to 75.
			return (size - (end - start)) / 2 - start;
		}
		// Start 20, end 220, size 100 gives -20, moving the left edge to 0; a picture already
		// covering the view gets 0.
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
