/*
 * Shows a flat list of users, each row with a nickname and a round head image. setUserDetailList
 * swaps the backing list and refreshes. getView recycles rows through a ViewHolder kept in the row
 * tag. Head images are requested on every bind through ImageDownloader at a fixed 40dp size, and a
 * weakly held listener refreshes the list when a download succeeds.
 */
package com.belnemex.greencampus.instantMessage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.widget.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private List<UserDetail> mUserDetailList;
	private Context mContext;
	private ImageDownloadListener mListener;

	public SearchAdapter(Context context) {
		mUserDetailList = new ArrayList<UserDetail>();
		mContext = context;
		mListener = new ImageDownloadListener(this);
	}

	/**
	 * Keeps the given list by reference; it must not be null, since getCount calls size on it.
	 */
	public void setUserDetailList(List<UserDetail> userDetailList) {
		mUserDetailList = userDetailList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUserDetailList.size();
	}

	@Override
	public UserDetail getItem(int position) {
		return mUserDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates against parent with attachToRoot false, so the row gets the parent's layout
		// params without being added to it.
		if (convertView == null) {
			convertView = initView(parent);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		UserDetail user = getItem(position);
		viewHolder.mContactsNameView.setText(user.getNick());
		viewHolder.mHeadImage.setContentDescription(null);
		initHeadImage(viewHolder.mHeadImage, user.logoPath);
		return convertView;
	}

	private View initView(ViewGroup parent) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.im_adapter_person_contacts, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mHeadImage = (CircleImageView) convertView.findViewById(R.id.contacts_head_image);
		viewHolder.mContactsNameView = (TextView) convertView.findViewById(R.id.contacts_name_text);
		convertView.setTag(viewHolder);
		return convertView;
	}

	private void initHeadImage(ImageView mHeadImage, String logoPath) {
		// Width and height both use the 40dp dimension in pixels, so the request does not depend
		// on the row having been measured.
		int imageSize = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_40dp);
		ImageDownloader download = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, imageSize, imageSize);
		download.setOnDownloadListener(mListener);
		// A non-null result is shown at once. Null falls back to the default head until a success
		// triggers a refresh and this runs again.
		Bitmap bitmap = download.downloadImage(logoPath);
		if (bitmap != null) {
			mHeadImage.setImageBitmap(bitmap);
		} else {
			mHeadImage.setImageResource(R.drawable.ic_default_head);
		}
	}

	private class ViewHolder {
		public CircleImageView mHeadImage;
		public TextView mContactsNameView;
	}

	/**
	 * Same weak-reference callback as PickContactsAdapter's: a success rebinds every visible row
	 * and a failure leaves the default head.
	 */
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener {

		private WeakReference<SearchAdapter> mAdapterRef;

		public ImageDownloadListener(SearchAdapter adapter) {
			mAdapterRef = new WeakReference<SearchAdapter>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			SearchAdapter adapter = mAdapterRef.get();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {

		}

	}

}
