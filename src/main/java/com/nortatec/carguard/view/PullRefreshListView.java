/*
 * List view with a pull-down refresh header above the first row. init measures the header, hides
 * it with negative top padding and registers the list as its own scroll listener, so onScroll can
 * track whether the top is showing. onTouchEvent moves a four-state machine by how far a drag that
 * began at the top has travelled, and changeHeaderViewByState updates the header's padding, arrow,
 * texts and progress bar to match. Releasing past the threshold starts REFRESHING and calls the
 * OnRefreshListener, and the header stays open until onRefreshComplete returns it to DONE.
 */
package com.nortatec.carguard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nortatec.cargard.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullRefreshListView extends ListView implements
		AbsListView.OnScrollListener {  

	/**
	 * The four header states; only onTouchEvent and onRefreshComplete change the current one.
	 */
	private final static int RELEASE_To_REFRESH = 0;
	private final static int PULL_To_REFRESH = 1;
	private final static int REFRESHING = 2;
	private final static int DONE = 3;

	private LinearLayout mRefreshHeadView;
	private TextView tipsTextview;
	private TextView lastUpdatedTv;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private int state = DONE;
	/**
	 * True once startY holds the y where the current drag reached the top of the list.
	 */
	private boolean isRecorded;
	private int headContentHeight;
	private int startY;
	private int firstItemIndex;
	/**
	 * Set when a drag crosses the threshold, so that dropping back below it plays the reverse
	 * arrow animation once.
	 */
	private boolean isBack;
	private LayoutInflater inflater;
	private LinearLayout mFootView;
	private Button nxtButton;
	private boolean isOnlyProgressBar = false;

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		mRefreshHeadView = (LinearLayout) inflater.inflate(
				R.layout.privmsg_list_head, null);
		arrowImageView = (ImageView) mRefreshHeadView
				.findViewById(R.id.indicator_arraw);
		arrowImageView.setMinimumWidth(50);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) mRefreshHeadView
				.findViewById(R.id.refreshing_pb);
		tipsTextview = (TextView) mRefreshHeadView
				.findViewById(R.id.indicator_text);
		
		lastUpdatedTv = (TextView) mRefreshHeadView.findViewById(R.id.refresh_time);

		measureView(mRefreshHeadView);
		headContentHeight = mRefreshHeadView.getMeasuredHeight();
		// Top padding equal to minus the header height pushes the whole header above the list,
		// hiding it until pulled.
		mRefreshHeadView.setPadding(0, -1 * headContentHeight, 0, 0);
		mRefreshHeadView.invalidate();

		addHeaderView(mRefreshHeadView);
		
		setOnScrollListener(this);
		// Turns the arrow 180 degrees about its centre over 500 ms; fillAfter keeps it turned once
		// the animation ends.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(500);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(500);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 0 means the header row is the first visible item, the only case in which a pull is
		// tracked.
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecorded) {
				startY = (int) event.getY();
				isRecorded = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger cancels a short pull and starts a refresh only from
			// RELEASE_To_REFRESH; touches during REFRESHING change nothing.
			if (state != REFRESHING) {
				if (state == PULL_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				if (state == RELEASE_To_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			isRecorded = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			// A drag that began while scrolled down starts being tracked from the moment the list
			// reaches its top.
			if (!isRecorded && firstItemIndex == 0) {
				isRecorded = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecorded) {
				// The three checks run in order on one move, so a state set by an earlier check is
				// tested again by the later ones in the same event.
				if (state == RELEASE_To_REFRESH) {
					if ((tempY - startY < headContentHeight)
							&& (tempY > startY)) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					} else if (tempY <= startY) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH) {
					// The threshold is one header height of drag.
					if (tempY - startY >= headContentHeight) {
						state = RELEASE_To_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					} else if (tempY <= startY) {
						state = DONE;
						changeHeaderViewByState();
					}
				}
				if (state == DONE) {
					if (tempY > startY) {
						state = PULL_To_REFRESH;
						changeHeaderViewByState();
					}
				}
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					// Padding is drag minus header height, so the header is fully shown at the
					// threshold; past two heights the excess is damped by a square root: height
					// 100, drag 300 gives 100+sqrt(100)=110.
					int paddingY = tempY - startY - headContentHeight;
					if (paddingY > headContentHeight) {
						paddingY = (int) (headContentHeight + Math.sqrt(paddingY
								- headContentHeight));
					}
					mRefreshHeadView.setPadding(0, paddingY, 0, 0);
					mRefreshHeadView.invalidate();
				}
			}
			break;
		}

		// Passing every event on keeps normal list scrolling working beside the pull.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			if (!isOnlyProgressBar) {
				arrowImageView.setVisibility(View.VISIBLE);
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTv.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(animation);

				tipsTextview.setText(getResources().getText(R.string.release_refresh));
			}
			progressBar.setVisibility(View.GONE);
			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			if (!isOnlyProgressBar) {
				tipsTextview.setVisibility(View.VISIBLE);
				lastUpdatedTv.setVisibility(View.VISIBLE);
				arrowImageView.clearAnimation();
				arrowImageView.setVisibility(View.VISIBLE);

				if (isBack) {
					isBack = false;
					arrowImageView.clearAnimation();
					arrowImageView.startAnimation(reverseAnimation);

				}
				tipsTextview.setText(getResources().getText(R.string.pull_down_refresh));
			}
			break;
		case REFRESHING:
			// Zero padding holds the header open at its natural height while the refresh runs.
			mRefreshHeadView.setPadding(0, 0, 0, 0);
			mRefreshHeadView.invalidate();
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);

			if (!isOnlyProgressBar) {
				tipsTextview.setText(getResources().getText(R.string.refreshing));
			}
			lastUpdatedTv.setVisibility(View.GONE);
			break;
		case DONE:
			// Hides the header again and restores the down arrow image.
			mRefreshHeadView.setPadding(0, -1 * headContentHeight, 0, 0);
			mRefreshHeadView.invalidate();
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();

			if (!isOnlyProgressBar) {
				arrowImageView.setImageResource(R.drawable.z_arrow_down);
				tipsTextview.setText(getResources().getText(R.string.pull_down_refresh));
				lastUpdatedTv.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public OnRefreshListener refreshListener;

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;

	}

	public interface OnRefreshListener {
		public void onRefreshData();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefreshData();
		}
	}

	/**
	 * The caller must call this when the refresh ends; the time text uses a pattern from a string
	 * resource.
	 */
	public void onRefreshComplete() {
		state = DONE;

		if (!isOnlyProgressBar) {
			SimpleDateFormat formatter = new SimpleDateFormat(getResources().getString(R.string.refreshtime));
			Date curDate = new Date(System.currentTimeMillis());
			String dateStr = formatter.format(curDate);
			lastUpdatedTv.setText(dateStr);
		}
		
		changeHeaderViewByState();
	}

	public void setMoreBtnVisibility(int visib) {
		// No footer is added to this list, so there may be no more-button to show or hide.
		if (mFootView != null) {
			mFootView.setVisibility(visib);
		}
		if (nxtButton != null) {
			nxtButton.setVisibility(visib);
		}
	}

	/**
	 * Needs the header views built by init, and the flag keeps the later state changes from
	 * showing the arrow and texts.
	 */
	public void setProgressBarVisiableOnly() {
		arrowImageView.setVisibility(View.INVISIBLE);
		tipsTextview.setVisibility(View.INVISIBLE);
		lastUpdatedTv.setVisibility(View.INVISIBLE);
		isOnlyProgressBar = true;
	}

	/**
	 * Measures the header before it is laid out so its natural height is known; with no layout
	 * params, fill-width and wrap-height params are assumed, and height is left UNSPECIFIED unless
	 * a fixed positive height is set.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
