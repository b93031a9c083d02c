package www.conduit.app.pgplugins.gallery;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.LinkedList;

import www.conduit.app.ImageDownloader;

/**
 * Keeps three ImageViewTouchBase slots. Slot 1 holds the current image and slots 0 and 2 hold its
 * left and right neighbours, wrapping at the ends of mImageData.
 */
public class GalleryCache {

	private static final int CACHE_WINDOW_SIZE = 3;
	private LinkedList<ImageViewTouchBase> mCacheWindow = new LinkedList<ImageViewTouchBase>();
	/**
	 * Integer.MAX_VALUE means no image has been shown yet, since it never equals a valid index.
	 */
	private int mLastIndex = Integer.MAX_VALUE;
	private Context mContext;
	private boolean isFirstLoad = true;
	private ImageDownloader mImageDownloader;
	private ImageData [] mImageData;

	/*
	 * This function calculates the modulo of the left operand when divided by the right operand.
	 * 
	 * The difference between this operation and the Java operation "%" is that negativeModulo can handle negative numbers.
	 */
	private static int negativeModulo(int leftOperand, int rightOperand){
		// For example, negativeModulo(-1, 5) = 4 and negativeModulo(6, 5) = 1.
		return leftOperand % rightOperand < 0 ? leftOperand + rightOperand : leftOperand % rightOperand;
	}

	public GalleryCache(Context context, ImageData [] imageData, int selectedIndex) {
		mImageData = imageData;
		mContext = context;
		mImageDownloader = ImageDownloader.getInstance();

		for(int i = 0; i < CACHE_WINDOW_SIZE; i++) {
			mCacheWindow.add(new ImageViewTouchBase(context));
		}
		
		updateCache(selectedIndex);
	}

	/*
	 * This function is called every time a new picture is to be shown to the user on the screen.
	 */
	public void setCurrentIndex(int index, ImageViewTouchBase imageFromGallery){
	
		// Same index as before, so the center slot is reused and the window is not shifted.
		if (mLastIndex == index) {
			//The user is still looking at the same image.
			//This function is usually called because getView() was called.
			loadImageToGallery(imageFromGallery, index, 0);
		} else if (isFirstLoad) {
			//This is the first time this function was called.
			loadImageToGallery(imageFromGallery, index, 0);
			mLastIndex = index;
			isFirstLoad = false;
		} else {
			// The user clicked a new image.
			if(negativeModulo((mLastIndex + 1), mImageData.length) == index || negativeModulo((mLastIndex - 1), mImageData.length) == index){
				//The user choose the following image to display or a foregoing image.
				boolean isRight = (mLastIndex < index) || (index == 0 && mLastIndex == mImageData.length - 1);
				//	If the user sees the last picture and clicks the right arrow, then the next imaged to be displayed will be the first image. 
				//	Therefor isRight will be true and the rotation on the CACHE_WINDOW will be from the first image to the last.
				if(mLastIndex == 0 && index == mImageData.length - 1)
				{
					//If the user sees the first picture and clicks the left arrow, then the next imaged to be displayed will be the last image. 
					//Therefor isRight will be false and the rotation on the CACHE_WINDOW will be from the last image to the first.

					isRight = false;
				}
				moveOneRightOrLeft(isRight, index, imageFromGallery);
			} else {
				// A jump of more than one: the center slot takes the image for imageFromGallery
				// and the whole window is filled again around index.
				loadImageToGallery(imageFromGallery, index, 0);
				updateCache(index);
			}
			mLastIndex = index;
		}
	}
	
	/*
	 * This function is called when the new index is the neighbour (±1, with wrap-around) of the previous index.
	 * It shows the cached image and shifts the cache window by one position.
	 */
	private void moveOneRightOrLeft(boolean isRight, int currentIndex, ImageViewTouchBase imageFromGallery ){
		
		// The offset selects the neighbour slot that already holds the new image: slot 2 when
		// moving right, slot 0 when moving left.
		int offSet = isRight ? 1 : -1;
		
		// Load image from the cache to the gallery (imageFromGallery is the ImageView that is shown to the user as one of the gallery's photos).
		loadImageToGallery(imageFromGallery, currentIndex, offSet);
		
		// Allocate a new image for the cache. 
		ImageViewTouchBase newImage = new ImageViewTouchBase(mContext);
		
		int imageIndexInImageDataArray;
		
		// Calculate which image needs to be downloaded and added to the cache.
		if (isRight){
			// Two past the old index is one past the new one. With 5 images and mLastIndex 4, the
			// new index is 0 and the new slot gets image 1.
			imageIndexInImageDataArray = negativeModulo((mLastIndex + 1 + 1), mImageData.length);
		} else {
			// With 5 images and mLastIndex 0, the new index is 4 and the new slot gets image 3.
			imageIndexInImageDataArray = negativeModulo((mLastIndex - 1 - 1), mImageData.length);
		}
		
		// This holds the first or last item which will be removed from the cache 
		ImageViewTouchBase image;
		
		if (isRight){
			// Dropping the leftmost slot makes the old center slot 0 and the new image slot 1.
			image = mCacheWindow.removeFirst();
			mCacheWindow.addLast(newImage);
		} else {
			image = mCacheWindow.removeLast();
			mCacheWindow.addFirst(newImage);
		}
		
		// Recycle the removed image.
		image.recycle();
		
		// Download the new image in coordination with the necessary placement in the cache.
		newImage.mImageId = imageIndexInImageDataArray; 
		// The new slot passes itself as the ready callback.
		loadSingleImage(newImage,imageIndexInImageDataArray, newImage);

	}
	
	/**
	 * offSet is -1, 0 or 1, so get(offSet + 1) picks slot 0, 1 or 2.
	 */
	private void loadImageToGallery(ImageViewTouchBase imageFromGallery, int index, int offSet){
	
		//Get an image from the cache which has the offSet position from the CACHE_WINDOW's center image.
		ImageViewTouchBase image = mCacheWindow.get(offSet + CACHE_WINDOW_SIZE/2);
		
		// On a URL match the cached bitmap is copied straight into the gallery view and the
		// progress bar is removed.
		if (image.mImageUrl != null && image.mImageUrl.equals(mImageData[index].getImageURL())) {
			//The URL of the new desired image equals the URL of the image at position offSet from the CACHE_WINDOW's center image.
			Drawable drawable = image.getDrawable();
			imageFromGallery.setImageBitmap(((BitmapDrawable)drawable).getBitmap());
			imageFromGallery.removeProgressBar();
			imageFromGallery.postInvalidate();
			mImageData[index].onImageReady(null);
		} else {
			
			//Try to get the image.
			ImageDownloader.BitmapDownloaderTask bitmapDownloaderTask = ImageDownloader.getBitmapDownloaderTask(image);

			// In both the pending and the not-found branches, imageFromGallery is registered on
			// the slot and the slot's mImageId becomes index.
			if(bitmapDownloaderTask != null) {
				//the image is currently being downloaded.
				image.setGalleryImage(imageFromGallery);
				
				//Check current status of downloaded image.
				AsyncTask.Status status = bitmapDownloaderTask.getStatus();
				if(status.equals(AsyncTask.Status.FINISHED)) {
					
				//The image downloading from the server completed but the OnPostExecute function hasn't been called yet.
				Drawable drawable = image.getDrawable();
				if(drawable != null) {
						//checks if the downloaded image is ready to be displayed.
						if(!(drawable instanceof ImageDownloader.DownloadedDrawable)) {
							imageFromGallery.setImageBitmap(((BitmapDrawable)drawable).getBitmap());
							imageFromGallery.removeProgressBar();
							imageFromGallery.postInvalidate();
							mImageData[index].onImageReady(null);
							image.setGalleryImage(null);
						}
					}
				} else {
						//status is not finished, indicating the image is still being downloaded
						
						//This instance of ImageViewTouchBase is now associated with the new image. 
						image.mImageId = index;

					}
				} else {
				//The image doesn't exist, start download.
				image.setGalleryImage(imageFromGallery);
				//This instance of ImageViewTouchBase is now associated with the new image.
				image.mImageId = index;
			}
	
		}
	}
	
	/*
	 *   This function fills the cache window with the image at newIndex and its two neighbours.
	 */
	private void updateCache(int newIndex) {
		
		for(int i = 0; i < CACHE_WINDOW_SIZE; i++) {
			ImageViewTouchBase image = mCacheWindow.get(i);
			
			// Slot i holds the image at newIndex - 1 + i, wrapped around the ends of mImageData.
			int currentIndexToUpdate =  negativeModulo((newIndex - 1 + i), mImageData.length);
			loadSingleImage(image, currentIndexToUpdate, image);
			image.mImageId = currentIndexToUpdate;
		}
	}

	private void loadSingleImage(ImageViewTouchBase image, int index, ImageDownloader.IImageReady iImageReady){
		mImageDownloader.download(mImageData[index].getImageURL(), image, ImageDownloader.NO_PLACEMENT, iImageReady , 2);
	}
	
	/*
	 *   This function is called when the user exits the gallery flow.
	 */
	public void clearAll(){
		mLastIndex = Integer.MAX_VALUE;
		Iterator<ImageViewTouchBase> it = mCacheWindow.iterator();
		while(it.hasNext()){
			ImageViewTouchBase currentImage = it.next();
			currentImage.recycle();
		}
		
		
	}
}
