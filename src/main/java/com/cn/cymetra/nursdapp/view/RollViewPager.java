/*
 * ViewPager carousel driven by a Handler. setImageUrls installs an adapter that makes one
 * Glide-loaded ImageView per URL. startRoll posts a task that moves to the next page every 3000 ms
 * and reposts itself, and remove cancels that task. A page-change listener gives the selected
 * index's dot one drawable and every other dot another. A click on a page reports its position to
 * the item click listener.
 */
package com.cn.cymetra.nursdapp.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cn.cymetra.nursdapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Advert carousel: one page per image URL, turns to the next page every few seconds and marks
 * the current page's dot.
 */
public class RollViewPager extends ViewPager {

	private List<String> imageUrls = new ArrayList<String>();
	private List<ImageView> points = new ArrayList<ImageView>();
	private IOnItemClickListener onItemClickListener;
	private Handler handler = new Handler();

	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			if (imageUrls.size() > 0) {
				// Wraps around: with 3 URLs, page 2 goes to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % imageUrls.size());
			}
			// Reposts even when there are no URLs, so the loop runs until remove is called.
			handler.postDelayed(this, 3000);
		}
	};

	public interface IOnItemClickListener {
		void onItemClick(int currPosition);
	}

	public RollViewPager(Context context) {
		super(context);
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < points.size(); i++) {
					// Dots are matched to pages by index; pages past the end of points get no dot.
					points.get(i).setBackgroundResource(i == position ? R.drawable.c2 : R.drawable.c1);
				}
			}
		});
	}

	public void setOnItemClickListener(IOnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setPoints(List<ImageView> points) {
		this.points = points;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
		// A new adapter each time, so the pages are rebuilt from the new list.
		setAdapter(new RollAdapter());
	}

	public void startRoll() {
		// Removing first keeps repeated startRoll calls from queuing several loops that would turn
		// pages faster.
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, 3000);
	}

	// Stops rolling
	public void remove() {
		handler.removeCallbacks(rollTask);
	}

	private class RollAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			Glide.with(getContext()).load(imageUrls.get(position)).into(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener must be set before any page is clicked; without one this call
					// throws.
					onItemClickListener.onItemClick(position);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
