/*
 * Tracks the displayed children of view_animator as a stack of child indices. transitionPush shows
 * a child and puts it on top, and transitionPop drops the top and shows the child below. The rtl
 * flag of the last push sets the slide direction for later pops. show is also used by
 * PageTransitionManager for its own animator.
 */
package www.conduit.app.views;

import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import java.util.LinkedList;

import www.conduit.app.R;

/**
 * Moves between the children of view_animator as a stack: a push slides the child in, a pop
 * slides back to the one below. Slides run the other way for an rtl app.
 */
public class ViewTransitionManager {

	private final ViewAnimator mAnimator;
	private final LinkedList<Integer> mStack = new LinkedList<Integer>();
	/**
	 * Only the last push sets this; a pop uses it without changing it.
	 */
	private boolean mRtl;

	public ViewTransitionManager(ViewAnimator animator) {
		mAnimator = animator;
	}

	public void transitionPush(int childIndex, boolean animate, boolean rtl) {
		mRtl = rtl;
		// In an ltr app a pushed child comes in from the right; in an rtl app it comes in from the
		// left.
		show(mAnimator, childIndex, animate, !rtl);
		// Pushed after the switch; pushing the child already on top stores it twice, and a pop
		// then shows the same child again.
		mStack.push(childIndex);
	}

	/**
	 * The child on top of the stack, or -1 before the first push.
	 */
	public int getTopViewIndex() {
		return mStack.isEmpty() ? -1 : mStack.peek();
	}

	/**
	 * Shows the child below the top one; false when there is none.
	 */
	public boolean transitionPop() {
		// The bottom child always stays, so a pop on a stack of one or zero changes nothing.
		if (mStack.size() <= 1) {
			return false;
		}
		mStack.pop();
		// Passing mRtl as fromRight reverses the push direction: in ltr the earlier child comes
		// back from the left.
		show(mAnimator, mStack.peek(), true, mRtl);
		return true;
	}

	/**
	 * Shows the child, sliding it in from the right or from the left, or at once.
	 */
	static void show(ViewAnimator animator, int childIndex, boolean animate, boolean fromRight) {
		if (animate) {
			// In and out animations are always set as a pair, so the outgoing child slides the
			// opposite way to the incoming one.
			animator.setInAnimation(AnimationUtils.loadAnimation(animator.getContext(),
					fromRight ? R.anim.slide_in_right : R.anim.slide_in_left));
			animator.setOutAnimation(AnimationUtils.loadAnimation(animator.getContext(),
					fromRight ? R.anim.slide_out_left : R.anim.slide_out_right));
		} else {
			// Clearing both makes setDisplayedChild switch instantly, with no animation left over
			// from an earlier call.
			animator.setInAnimation(null);
			animator.setOutAnimation(null);
		}
		animator.setDisplayedChild(childIndex);
	}
}
