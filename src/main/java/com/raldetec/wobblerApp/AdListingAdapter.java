/*
 * Turns a list of Ads into rows, reusing each row's child views through a ViewHolder stored as the
 * row's tag. The count and items come from the list passed in, which is held by reference, not
 * copied. A separate copy of the items is taken at construction. Each row shows the ad's message
 * and image name beside the bundled profile_thumb drawable.
 */
package com.raldetec.wobblerApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetec.lovemodel.Ads;

import java.util.ArrayList;
import java.util.List;

public class AdListingAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	private List<Ads> friendlist = null;
	private ArrayList<Ads> arraylist;
	int iconimg,randomcode;
	ArrayList<Boolean> positionArray;
	public AdListingAdapter(Context context,
			List<Ads> friendlist1) {
		mContext = context;
		this.friendlist = friendlist1;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<Ads>();
		// Snapshot of the items at construction time; later changes to friendlist1 are not
		// reflected in it.
		this.arraylist.addAll(friendlist1);
	}

	public class ViewHolder {
		TextView invitename,invitephone;
		ImageView inviteimg;
		}

	@Override
	public int getCount() {
		return friendlist.size();
	}

	@Override
	public Ads getItem(int position) {
		return friendlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id names the same ad only while the list order is
		// unchanged.
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A null view means no recycled row is available, so a row is inflated and its lookups are
		// cached in a new holder. Otherwise the holder comes back from the tag and findViewById is
		// skipped.
		if (view == null) {
			holder = new ViewHolder();
			// With a null root, the item layout's own root layout parameters are not resolved
			// against a parent.
			view = inflater.inflate(R.layout.ad_listing_item, null);
			// Locate the TextViews in the item layout
			holder.invitename = (TextView) view
					.findViewById(R.id.invite_grid_item_label);
			holder.invitephone = (TextView) view
					.findViewById(R.id.invite_grid_item_label_static);

			// Locate the ImageView in the item layout
			holder.inviteimg = (ImageView) view
					.findViewById(R.id.invite_grid_item_image);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into TextViews
		holder.invitename.setText(friendlist.get(position).getMessage());
		// This label shows the image name, not a phone number.
		holder.invitephone.setText(friendlist.get(position).getImageurl());
		Log.d("PoS", "" + position);

		// Set the results into ImageView
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.profile_thumb);
		holder.inviteimg.setImageBitmap(icon);

		Log.d("IMAGE", "" + iconimg);
		
		return view;
	}
}
