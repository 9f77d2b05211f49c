/*
 * Adapter for a list of contacts to invite, with a name, phone and checkbox per row, plus a name
 * filter. Rows come from a working list that filter rebuilds from an unchanged full copy. Checkbox
 * state lives outside the rows, in the shared Config.list of phones, so selections survive
 * scrolling, view reuse and filtering.
 */
package com.raldetec.wobblerApp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raldetec.lovemodel.Friend;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contacts to invite. A checked row's phone is kept in Config.list, which the send button texts.
 */
public class ListViewAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	/**
	 * Rows currently shown; getCount, getItem and getView read it, and filter replaces its
	 * content.
	 */
	private ArrayList<Friend> friendlist = new ArrayList<Friend>();
	/**
	 * The full list as given to the constructor and never changed, so an empty filter brings every
	 * contact back.
	 */
	private ArrayList<Friend> arraylist;

	public ListViewAdapter(Context context, ArrayList<Friend> friendlist1) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Both lists are copies, so later changes to the caller's list don't show here.
		this.arraylist = new ArrayList<Friend>(friendlist1);
		this.friendlist.addAll(friendlist1);
	}

	public class ViewHolder {
		TextView invitename, invitephone;
		CheckBox invitecheck;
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
		// The id is the position in the filtered list, so it changes when the filter does.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			// A new row is inflated only when there is no view to reuse; reused rows keep their
			// holder in the tag.
			view = inflater.inflate(R.layout.invite_list_item, null);
			holder.invitename = (TextView) view.findViewById(R.id.invite_item_name);
			holder.invitephone = (TextView) view.findViewById(R.id.invite_item_phone);
			holder.invitecheck = (CheckBox) view.findViewById(R.id.invite_item_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final String phone = friendlist.get(position).getPhone();
		holder.invitename.setText(friendlist.get(position).getName());
		holder.invitephone.setText(phone);
		// A reused checkbox still carries the previous row's listener, and setChecked would then
		// add or remove that other row's phone.
		holder.invitecheck.setOnCheckedChangeListener(null);
		// The box shows whether this phone is already in Config.list, not the state the reused
		// view had.
		holder.invitecheck.setChecked(Config.list.contains(phone));
		holder.invitecheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The contains check keeps a phone from being added twice; unchecking removes one
				// occurrence.
				if (isChecked && !Config.list.contains(phone))
					Config.list.add(phone);
				else if (!isChecked)
					Config.list.remove(phone);
			}
		});
		return view;
	}

	// Shows the invites whose name contains the text, all when it is empty
	public void filter(String charText) {
		// Lower-casing both sides with the default locale makes the match case-insensitive; an
		// empty text matches every name, and a null text or name throws.
		charText = charText.toLowerCase(Locale.getDefault());
		friendlist.clear();
		for (Friend f : arraylist)
			if (f.getName().toLowerCase(Locale.getDefault()).contains(charText))
				friendlist.add(f);
		notifyDataSetChanged();
	}
}
