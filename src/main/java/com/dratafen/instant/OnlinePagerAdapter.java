/*
 * Supplies the pages of a ViewPager from the constants of the nested enum: one page per constant,
 * in declaration order, each inflated from that constant's layout and titled from its string
 * resource. While a page is built, its grid view and some other views are handed to the static
 * MainActivity instance, so that activity must already exist when the pager asks for pages. Clicks
 * on the category buttons all pass through this adapter to the activity.
 */
package com.dratafen.instant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;

public class OnlinePagerAdapter extends PagerAdapter implements OnClickListener
{
	private Context mContext;
	
	public OnlinePagerAdapter(Context context)
	{
		mContext = context;
	}
	
	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{
		// The position indexes values() directly, so page order is enum order: position 0 is
		// CATEGORIES and position 4 is NEW.
		OnlinePagerEnum pagerEnum = OnlinePagerEnum.values()[position];
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// The root is not attached here because the layout is added to the collection after the
		// switch.
		ViewGroup layout = (ViewGroup) inflater.inflate(pagerEnum.getLayoutResId(), collection, false);
		AutoGridView gridView;
		switch (pagerEnum.getLayoutResId())
		{
			case R.layout.onlinenew:
				gridView = (AutoGridView) layout.findViewById(R.id.onlineButtonsNewGridView);
				MainActivity.instance.SetOnlineNewButtonGridView(gridView, layout);
				break;
			case R.layout.onlinefeatured:
				gridView = (AutoGridView) layout.findViewById(R.id.onlineButtonsFeaturedGridView);
				MainActivity.instance.SetOnlineFeaturedButtonGridView(gridView, layout);
				break;
			case R.layout.onlinepopular:
				gridView = (AutoGridView) layout.findViewById(R.id.onlineButtonsPopularGridView);
				MainActivity.instance.SetOnlinePopularButtonGridView(gridView, layout);
				MainActivity.instance.onlineNoResults = layout.findViewById(R.id.textViewOnlineNoResults);
				break;
			case R.layout.localmysounds:
				gridView = (AutoGridView) layout.findViewById(R.id.localButtonsMySoundsGridView);
				MainActivity.instance.SetLocalMySoundsButtonGridView(gridView);
				MainActivity.instance.viewLocalGoOnline = layout.findViewById(R.id.viewLocalGoOnline);
				Button buttonNoSoundsGoOnline = (Button) layout.findViewById(R.id.buttonNoSoundsGoOnline);
				buttonNoSoundsGoOnline.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						MainActivity.instance.GoToOnline();
					}
				});
				MainActivity.instance.InitLocal();
				break;
			case R.layout.onlinecategories:
				ViewGroup ll = (ViewGroup) layout.findViewById(R.id.onlinecategoriestab);
				// Only direct children that are Buttons get this adapter as their listener, so
				// buttons nested inside child groups are not wired.
				for (int n = 0; n < ll.getChildCount(); n++) {
				    View childView = ll.getChildAt(n);
				    if (childView instanceof Button) childView.setOnClickListener(this);
			    }
				break;
		}
		// The layout itself is the page key returned to the pager, which is why isViewFromObject
		// can compare by identity.
		collection.addView(layout);
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Every category button lands here, and the activity tells the categories apart by the
		// clicked view.
		MainActivity.instance.BtnOnlineCategory(v);
		
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view)
	{
		container.removeView((View) view);
	}
	
	@Override
	public int getCount()
	{
		return OnlinePagerEnum.values().length;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		OnlinePagerEnum pagerEnum = OnlinePagerEnum.values()[position];
		return mContext.getString(pagerEnum.getTitleResId());
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}
	
	/**
	 * Enum that holds the resources for the given layout-resources
	 * 
	 */
	public static enum OnlinePagerEnum
	{
		 /**
		  * The order of these constants fixes the tab order and the page count.
		  */
		 CATEGORIES(R.string.str_categories, R.layout.onlinecategories), MYSOUNDS(R.string.str_mysounds, R.layout.localmysounds), FEATURED(R.string.str_featured, R.layout.onlinefeatured), 
		 POPULAR(R.string.str_popular, R.layout.onlinepopular), NEW(R.string.str_new, R.layout.onlinenew);
		 
		 private int mTitleResId;
		 private int mLayoutResId;
		 
		 OnlinePagerEnum(int titleResId, int layoutResId)
		 {
			 mTitleResId = titleResId;
			 mLayoutResId = layoutResId;
		 }
		 
		 public int getTitleResId()
		 {
			 return mTitleResId;
		 }
		 
		 public int getLayoutResId()
		 {
			 return mLayoutResId;
		 }
	}

}
