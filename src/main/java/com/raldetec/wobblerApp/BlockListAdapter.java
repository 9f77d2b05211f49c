/*
 * Lists blocked friends. Each row shows a friend's name and phone, plus a profile picture that
 * ImageLoader fetches from the server's media/profilepics folder using a file name built from
 * phone and imei. Items come from the list passed in, held by reference, and a copy is also taken.
 * A recycled row is reused when one is passed back, but its child views are looked up again on
 * every call.
 */
package com.raldetec.wobblerApp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetec.loader.ImageLoader;
import com.raldetec.lovemodel.Friend;

import java.util.ArrayList;
import java.util.List;

public class BlockListAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	private List<Friend> friendlist = null;
	private ArrayList<Friend> arraylist;
	public ImageLoader imageLoader; 
	ImageView eIcon;

	public BlockListAdapter(Context context, List<Friend> friendlist1) {
		mContext = context;
		this.friendlist = friendlist1;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<Friend>();
		this.arraylist.addAll(friendlist1);
		imageLoader = new ImageLoader(context.getApplicationContext());

	}

	@Override
	public int getCount() {
		return friendlist.size();
	}

	@Override
	public Friend getItem(int position) {
		return friendlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// This local inflater shadows the field of the same name.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A non-null convertView is a recycled row and is reused without inflating.
		View grid = convertView;
		if (convertView == null) {

			grid = inflater.inflate(R.layout.blocked_list_item, null);

		}
		Friend tempfriend = getItem(position);
		TextView name = (TextView) grid.findViewById(R.id.blocked_item_name);
		TextView phone = (TextView) grid.findViewById(R.id.blocked_item_phone);
		
		// Example: phone 5551234 and imei 42 give 5551234_42, fetched as YOUR_SERVER_URL +
		// "media/profilepics/5551234_42.jpg".
		String file = tempfriend.getPhone() + "_"
				+ tempfriend.getImei();
		
		// eIcon is a field, so after each call it holds the image view of the row most recently
		// bound.
		eIcon = (ImageView) grid.findViewById(R.id.blocked_item_pic);
		imageLoader
				.DisplayImage(
						Config.YOUR_SERVER_URL + "media/profilepics/"
								+ file + ".jpg", eIcon,tempfriend.getPhone());
		
		name.setText(tempfriend.getName());
		
		phone.setText(tempfriend.getPhone());
		Log.d("Name", tempfriend.getName());
		Log.d("Phone", tempfriend.getPhone());
		
		return grid;	
	}
	
}
