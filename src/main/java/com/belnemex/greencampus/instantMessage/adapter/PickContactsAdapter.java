/*
 * Feeds an ExpandableListView with contacts grouped under index letters and lets the user tick
 * contacts with a checkbox. refreshData turns the caller's letter-to-users map into a sorted list
 * of ContactData groups, and every group and child callback then reads that list by position.
 * Ticked usernames collect in mSelectorList, which getGroupData hands back to the caller. That
 * list is not cleared on refresh, so rebound rows keep their tick. Head images come from
 * ImageDownloader, and a shared listener rebinds the whole list whenever any download succeeds.
 */
package com.belnemex.greencampus.instantMessage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class PickContactsAdapter extends BaseExpandableListAdapter {
	/**
	 * Caller's map, stored by reference; it is only read while refreshData builds the groups.
	 */
	private LinkedHashMap<String, List<UserDetail>> mContactMap;
	/**
	 * Usernames of ticked contacts in tick order; it starts empty and only CheckChangeListener
	 * changes it.
	 */
	private List<String> mSelectorList;
	/**
	 * Groups in display order; every group position the list passes in is an index into this.
	 */
	private List<ContactData> mContactDataList;
	private Context mContext;
	private ImageDownloadListener mListener;

	public PickContactsAdapter(Context context) {
		mContext = context;
		mContactMap = new LinkedHashMap<String, List<UserDetail>>();
		mContactDataList = new ArrayList<PickContactsAdapter.ContactData>();
		mSelectorList = new ArrayList<String>();
		// One listener is shared by every downloader this adapter creates.
		mListener = new ImageDownloadListener(this);
	}

	/**
	 * Replaces all groups with one per map key, keeping each key's user list as is. It then sorts
	 * the groups by key with String.compareTo, so keys "M", "A", "#" show as "#", "A", "M"
	 * whatever order the map has. Ticks are kept, so a user ticked earlier stays ticked if still
	 * present.
	 */
	public void refreshData(LinkedHashMap<String, List<UserDetail>> contactMap) {
		mContactDataList.clear();
		mContactMap = contactMap;
		Iterator iter = mContactMap.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			ContactData contactData = new ContactData();
			contactData.fistNameLetter=key;
			contactData.contactList=mContactMap.get(key);
			mContactDataList.add(contactData);
		}
		Collections.sort(mContactDataList);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list of ticked usernames rather than a copy, so later ticks show up in it.
	 */
	public List<String> getGroupData() {
		return mSelectorList;
	}

	@Override
	public UserDetail getChild(int groupPosition, int childPosition) {
		return mContactDataList.get(groupPosition).contactList.get(childPosition);
	}

	/**
	 * Ids are plain positions, which is consistent with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Inflates only when the list offers no recycled row. A recycled row keeps its holder in
		// the tag and is fully rebound below.
		if (convertView == null) {
			convertView = initChildView();
		}
		ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
		// Rebinds the checkbox to this row's user, then the nickname and the head image.
		initChildListener(viewHolder, groupPosition, childPosition);
		fillChilData(viewHolder, groupPosition, childPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mContactDataList.get(groupPosition).contactList.size();
	}

	@Override
	public ContactData getGroup(int groupPosition) {
		return mContactDataList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mContactDataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = initGroupView(groupPosition);
		}
		GroupViewHolder viewHolder = (GroupViewHolder) convertView.getTag();
		// A row whose tag holds no GroupViewHolder is returned without its letter filled in.
		if (viewHolder != null) {
			fillGroupData(viewHolder, groupPosition);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Linear scan for the group whose key equals letter, returning its position or -1 when none
	 * matches. With groups "#", "A", "M", asking for "A" gives 1.
	 */
	public int getPositionByLetter(String letter){
		for (ContactData contactData:mContactDataList) {
			if(contactData.fistNameLetter.equals(letter)){
				return mContactDataList.indexOf(contactData);
			}
		}
		return -1;
	}

	private View initGroupView(int groupPosition) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.im_adapter_letter, null);
		GroupViewHolder viewHolder = new GroupViewHolder();
		viewHolder.mLetterView = (TextView) convertView.findViewById(R.id.letter_view);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private View initChildView() {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.im_adapter_contacts, null);
		ChildViewHolder viewHolder = new ChildViewHolder();
		viewHolder.mHeadImage = (CircleImageView) convertView.findViewById(R.id.contacts_head_image);
		viewHolder.mContactsNameView = (TextView) convertView.findViewById(R.id.contacts_name_text);
		viewHolder.mGourpContact=(CheckBox) convertView.findViewById(R.id.check_contact);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private void fillGroupData(GroupViewHolder viewHolder, int groupPosition) {
		ContactData contactData = mContactDataList.get(groupPosition);
		viewHolder.mLetterView.setText(contactData.fistNameLetter);
	}

	private void fillChilData(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
		UserDetail user = getChild(groupPosition, childPosition);
		viewHolder.mContactsNameView.setText(user.getNick());
		viewHolder.mHeadImage.setContentDescription(null);
		viewHolder.mHeadImage.setImageResource(R.drawable.ic_no_head);
		initHeadImage(viewHolder, groupPosition, childPosition);
	}

	private void initChildListener(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
		UserDetail user = getChild(groupPosition, childPosition);
		// Detaches the old listener first because setChecked fires onCheckedChanged. Otherwise the
		// recycled row's previous listener would add or remove the wrong username.
		viewHolder.mGourpContact.setOnCheckedChangeListener(null);
		viewHolder.mGourpContact.setChecked(mSelectorList.contains(user.getUsername()));
		viewHolder.mGourpContact.setOnCheckedChangeListener(new CheckChangeListener(user));
	}
	
	/**
	 * Holds the user this checkbox was bound to and mirrors each tick into mSelectorList. Checking
	 * adds the username; unchecking removes its first occurrence.
	 */
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		private UserDetail mUser;
		
		public CheckChangeListener(UserDetail user){
			mUser=user;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				mSelectorList.add(mUser.getUsername());
			}else{
				mSelectorList.remove(mUser.getUsername());
			}
			
		}
		
	
	}

	/**
	 * Sizes the request to the head view's measurement from DensityUtils. It uses the bitmap when
	 * downloadImage returns one at once, otherwise it shows the default head. A later success
	 * reaches mListener, which rebinds the rows so this runs again.
	 */
	private void initHeadImage(ChildViewHolder viewHolder, int groupPosition, int childPosition) {
		UserDetail user = getChild(groupPosition, childPosition);
		ImageDownloader download = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, DensityUtils.getMeasurWidth(viewHolder.mHeadImage), DensityUtils
				.getMeasurHeigt(viewHolder.mHeadImage));
		download.setOnDownloadListener(mListener);
		Bitmap bitmap = download.downloadImage(user.logoPath);
		if (bitmap != null) {
			viewHolder.mHeadImage.setImageBitmap(bitmap);
		} else {
			viewHolder.mHeadImage.setImageResource(R.drawable.ic_default_head);
		}
	}

	private class GroupViewHolder {
		private TextView mLetterView;
	}

	private class ChildViewHolder {
		public CircleImageView mHeadImage;
		public TextView mContactsNameView;
		public CheckBox mGourpContact;
	}

	/**
	 * One letter group; compareTo orders by the key alone, so two groups with equal keys compare
	 * as equal.
	 */
	private class ContactData implements Comparable<ContactData>{
		public String fistNameLetter;
		public List<UserDetail> contactList;

		@Override
		public int compareTo(ContactData contactData) {
			return fistNameLetter.compareTo(contactData.fistNameLetter);
		}
	}

	/**
	 * Holds the adapter weakly so a downloader that keeps this listener does not keep the adapter
	 * reachable; if the adapter is gone, a success does nothing. Any success refreshes every
	 * visible row, not only the row whose image arrived.
	 */
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

		private WeakReference<PickContactsAdapter> mAdapterRef;

		public ImageDownloadListener(PickContactsAdapter adapter) {
			mAdapterRef = new WeakReference<PickContactsAdapter>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			PickContactsAdapter adapter = mAdapterRef.get();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {

		}

	}
}
