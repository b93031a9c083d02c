/*
 * Singleton that runs a full-screen, endlessly wrapping photo gallery over an ImageData array.
 * showGallery binds the views and panel buttons, builds a GalleryCache for the array and starts
 * the GalleryImpl at the chosen photo. getView maps each adapter position to position % length and
 * lets the cache fill the image. A slide show is a chain of one-shot Timer tasks, each moving to
 * the next photo and scheduling the next step. Because the timer thread also runs this code, view
 * changes are posted to the UI thread, and any scroll, tap or zoom ends the slide show.
 */
package www.conduit.app.pgplugins.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import www.conduit.app.ConduitMainAct;
import www.conduit.app.R;

public class GalleryManager implements IGalleryEvents {

	private static final String SLIDE_SHOW_TASK_NAME = "SLIDE_SHOW_TASK_NAME";
	private static GalleryManager 	sInstance = null;
	private RelativeLayout 			mRoot;
	private GalleryImpl 			mGallery;
	private int 					mFirstImageIndex = -1;
	private LayoutInflater 			mLayoutInflater;
	private RelativeLayout 			mPanel;
	private TextView 				mImageDateTextView;
	private TextView 				mImageTitleTextView;
	private Context 				mContext;
	private Animation 				mPanelFadeIn;
	private Animation 				mPanelFadeOut;
	public static ImageData[] 		mImageData;
	private boolean 				mIsInSlideShowMode;
	private Timer 					mSlideShowTimer;
	/**
	 * In milliseconds: the gap between slide show steps, and the bound passed to tryAcquire.
	 */
	private static int 				SLIDE_DELAY = 3000;
	private TimerTask 				mSlideShowTask;
	private GalleryCache 			mGalleryCache;
	private boolean 				isFirstPhoto;

	//Holds the views of a single gallery item.
	static class ViewHolder {
		ImageViewTouchBase imageViewTouchBase;
		ProgressBar progressBar;
	}

	private GalleryManager() {
		mIsInSlideShowMode = false;
		mSlideShowTimer = new Timer();
	}

	public static GalleryManager getInstance() {
		if (sInstance == null) {
			sInstance = new GalleryManager();
		}
		return sInstance;
	}

	/*
	 * Shows the gallery starting at the selected image.
	 */
	public void showGallery(int selectedImageIndex, ImageData[] photosArray, View root, Activity context) {
		// Makes the first updateText call, made by setPanelVisibility at the end of this method,
		// use mFirstImageIndex instead of the gallery's position.
		isFirstPhoto = true;
		mContext = context;
		mRoot = (RelativeLayout) root;
		initViews();
		mRoot.setVisibility(View.VISIBLE);
		mRoot.bringToFront();
		mImageData = photosArray;
		
		mFirstImageIndex = selectedImageIndex;

		// The cache must exist before getView runs, since each bind goes through it.
		mGalleryCache = new GalleryCache(mContext, mImageData, selectedImageIndex);

		mGallery.init(mImageData.length, mFirstImageIndex);

		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setPanelVisibility(View.VISIBLE);
	}

	private void initViews() {

		mPanel = (RelativeLayout) mRoot.findViewById(R.id.panel);
		mGallery = (GalleryImpl) mRoot.findViewById(R.id.gallery);
		mImageDateTextView = (TextView) mPanel.findViewById(R.id.photo_date);
		mImageTitleTextView = (TextView) mPanel.findViewById(R.id.photo_title);

		mGallery.setGalleryManager(this);

		ImageView playButton = (ImageView) mPanel.findViewById(R.id.play_button);
		ImageView backButton = (ImageView) mPanel.findViewById(R.id.back_button);
		ImageView nextButton = (ImageView) mPanel.findViewById(R.id.next_button);
		ImageView exitButton = (ImageView) mPanel.findViewById(R.id.exit_button);

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startSlideShow(SLIDE_DELAY);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToPrecedingPhoto();
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToNextPhoto();

			}
		});

		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		mPanelFadeIn = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		mPanelFadeOut = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
	}

	private void togglePanelVisibility() {
		int stateToSet = (mPanel.getVisibility() == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE;
		setPanelVisibility(stateToSet);
	}

	private void setPanelVisibility(int state) {

		Animation toAnimate = (state == View.VISIBLE) ? mPanelFadeIn : mPanelFadeOut;
		mPanel.startAnimation(toAnimate);

		mPanel.setVisibility(state);
		int pChildCount = mPanel.getChildCount();
		int i = 0;
		while (i < pChildCount) {
			mPanel.getChildAt(i).setVisibility(state);
			i++;
		}

		if (state == View.VISIBLE) {
			// The last visible position stands for the current photo here and in the back and next
			// moves.
			updateText(mGallery.getLastVisiblePosition());
			mPanel.bringToFront();
		}

	}

	public void exit() {
		cancelSlideShow();
		mGalleryCache.clearAll();
		hideGallery();
	}

	private void moveToPrecedingPhoto() {
		// Positions only step by one; updateText and getView turn them into an array index, so
		// with 5 photos position 1073741822 is photo 2.
		int position = mGallery.getLastVisiblePosition() - 1;
		updateText(position);
		setGallerySelection(position);
	}

	private void startSlideShow(int period) {
		mIsInSlideShowMode = true;
		setPanelVisibility(View.INVISIBLE);
		mSlideShowTask = new TimerTask() {
			public void run() {
				// The name lets setGallerySelection tell a slide show step from a next button
				// press, since both call moveToNextPhoto.
				Thread.currentThread().setName(SLIDE_SHOW_TASK_NAME);
				moveToNextPhoto();
			}
		};
		// schedule with a delay runs the task once, on the timer's own thread.
		mSlideShowTimer.schedule(mSlideShowTask, period);
	}

	private void moveToNextPhoto() {

		int position = mGallery.getLastVisiblePosition() + 1;
		updateText(position);
		setGallerySelection(position);
	}

	private void setGallerySelection(final int position) {

		((ConduitMainAct) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posted because a slide show step calls this from the timer thread; true animates
				// the move.
				mGallery.setSelection(position, true);
			}
		});

		// In slide show mode, wait for the image at this position to become available before scheduling the next step.

		if (mIsInSlideShowMode == true && Thread.currentThread().getName().equals(SLIDE_SHOW_TASK_NAME)) {

			final int arrayPosition = (position % mImageData.length);
			// Runs on the timer thread; the result of tryAcquire with the SLIDE_DELAY bound on
			// this photo's ImageData picks when the next step runs.
			final boolean isAcquired = mImageData[arrayPosition].tryAcquire(SLIDE_DELAY);

			((ConduitMainAct) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A tap, scroll or zoom while this step waited has ended the slide show.
					if (!mIsInSlideShowMode)
						return;
					// cancelSlideShow drops the finished task and clears the mode, and
					// startSlideShow sets the mode again with a new task.
					cancelSlideShow();
					// If tryAcquire failed, the next step runs at once; if it succeeded, the photo
					// stays up for SLIDE_DELAY.
					if (!isAcquired) {
						startSlideShow(0);
					} else {
						startSlideShow(SLIDE_DELAY);
					}
				}
			});

		}
	}

	private void updateText(int position) {

		// Calculate the position of the clicked image of mImageData
		int imageIndex;
		if (isFirstPhoto) {
			imageIndex = mFirstImageIndex;
			isFirstPhoto = false;
		} else {
			imageIndex = (position % mImageData.length);
		}

		ImageData imageData = mImageData[imageIndex];

		// A null entry leaves the old text; the text is posted because this can run on the timer
		// thread.
		if (imageData != null) {
			final String title = imageData.getImageTitle();
			final String date = imageData.getDate();

			((ConduitMainAct) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mImageTitleTextView.setText(title);
					mImageDateTextView.setText(date);
				}
			});
		}
	}

	private void cancelSlideShow() {
		if (mIsInSlideShowMode == true) {
			// The mode check keeps this from touching mSlideShowTask before any slide show; cancel
			// stops a pending run and purge clears cancelled tasks from the timer's queue.
			mSlideShowTask.cancel();
			mSlideShowTimer.purge();
			mIsInSlideShowMode = false;
		}
	}

	@Override
	public void onScroll() {

		cancelSlideShow();
		setPanelVisibility(View.INVISIBLE);
	}

	@Override
	public void onSingleTap() {
		// A single tap is the only gesture callback that can show the panel again.
		togglePanelVisibility();
		cancelSlideShow();
	}

	@Override
	public void onDoubleTap() {
		setPanelVisibility(View.INVISIBLE);
		cancelSlideShow();
	}

	@Override
	public void onScale() {
		cancelSlideShow();
		setPanelVisibility(View.INVISIBLE);

	}

	// Effectively endless, so the gallery can wrap around the images
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids repeat once per lap and equal the photo index.
		return position % mImageData.length;
	}

	@Override
	public View getView(int position, View convertView) {

		//Index of the image in mImageData.
		int layoutIndex = (position % mImageData.length);

		ViewHolder holder;

		if (convertView == null) {
			// create new layout
			convertView = mLayoutInflater.inflate(R.layout.gallery_photo, null);

			holder = new ViewHolder();
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loading_progress_bar);
			holder.imageViewTouchBase = (ImageViewTouchBase) convertView.findViewById(R.id.gallery_image);

			// GalleryImpl reads this tag back to find the image view and progress bar.
			convertView.setTag(holder);

		} else {
			// get holder back...much faster than inflate
			holder = (ViewHolder) convertView.getTag();

			/*
			 * We have to recycle. Although this may seem inefficient, it's the same as using convertView.
			 * The difference is we keep 3 instances of ImageViewTouchBase in the cache and switch between them.
			 */
			holder.imageViewTouchBase.recycle();
		}

		holder.imageViewTouchBase.setViewHolder(holder);
		// The bar shows on each bind; GalleryCache hides it through removeProgressBar when its
		// slot already holds this photo's bitmap, and otherwise hands the view to the pending
		// download.
		holder.progressBar.setVisibility(View.VISIBLE);

		mGalleryCache.setCurrentIndex(layoutIndex, holder.imageViewTouchBase);

		return convertView;

	}

	private void hideGallery() {
		// Only hides the root; the singleton keeps its fields until the next showGallery.
		mRoot.setVisibility(View.GONE);

	}

}
