/*
 * Shows a fixed set of intro pages in a ViewPager. Each page inflates the layout listed for its
 * position and fills its child ImageViews, in child order, from the matching row of image
 * resources. Pages are added to the pager when created and removed when destroyed, and the page
 * view itself is the key object the pager tracks.
 */
package com.alvodex.BW4002.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvodex.BW4002.R;

public class IntroPageAdapter extends PagerAdapter {

	private Activity mContext;

	//画像リソース（配列の要素番号=レイアウトの順番と解釈される）
	private static int[][] mImageIds = {
		{ R.drawable.img_first_01 },
		{ R.drawable.img_first_02 },
		{ R.drawable.img_first_03 },
		{ R.drawable.img_first_04, R.drawable.btn_intro_toshin },
	};

	//レイアウトIDの配列
	private static final int DEFAULT_LAYOUT = R.layout.item_intro_content;
	/**
	 * Array index is the page position. The length of this array sets the page count, so mImageIds
	 * needs a row for every entry here.
	 */
	private static int[] PAGE_LAYOUTS = {
		DEFAULT_LAYOUT,
		DEFAULT_LAYOUT,
		DEFAULT_LAYOUT,
		R.layout.item_intro_content_has_link,
	};
	
	//ページ数
	private static int NUM_OF_VIEWS = PAGE_LAYOUTS.length;

	/**
	 * Constructor
	 * @param context
	 */
	public IntroPageAdapter( Activity context ) {
		mContext = context;
	}

	/**
	 * 総ページ数を返す
	 */
	public int getCount() {
		return NUM_OF_VIEWS;
	}

	/**
	 * 画面ページと、ページの中身が一致しているか
	 */
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout as the key, so a page matches only when the
		// key is that same view.
		return view.equals(object);
	}

	/**
	 * 終了処理
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}

	/**
	 * スワイプ時の画像・順番指定など処理
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout layout = (LinearLayout)mContext.getLayoutInflater().inflate(PAGE_LAYOUTS[position], null);
	
		int childCount = layout.getChildCount();
		// Every child must be an ImageView, and the row must have at least as many entries as
		// there are children; for example, child 1 of page 3 gets the second entry of the last
		// row.
		for( int i=0; i < childCount; i++ ){
			ImageView image = (ImageView)layout.getChildAt(i);
			if( image != null ){
				image.setImageResource(mImageIds[position][i]);
			}
		}
	
		((ViewPager)container).addView(layout, 0);
	
		return layout;
	}

}
