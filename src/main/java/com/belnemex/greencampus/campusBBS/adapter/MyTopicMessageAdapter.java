/*
 * Backs a list of topic messages, one row per message, showing the sender's name, school and a
 * time string, plus comment text or a collection icon depending on action type, and either the
 * topic thumbnail or its text. Callers fill it through setTopicMessageList, and getView reuses row
 * views through the ViewHolder tag that initView attaches. Each image request goes to an
 * ImageDownloader carrying the one shared weak listener, whose success callback redraws the list
 * so rows pick up loaded bitmaps. Tapping a head image opens the user's own info page, another
 * user's homepage, or login.
 */
package com.belnemex.greencampus.campusBBS.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.http.data.TopicMessage;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.utils.DateUtils;
import com.belnemex.greencampus.framework.utils.SmileUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.homepage.activitys.PersonalInfoActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyTopicMessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicMessage> mTopicMessageList = new ArrayList<TopicMessage>();
	/**
	 * One listener shared by every downloader this adapter creates; it holds the adapter only
	 * weakly.
	 */
	private ImageDownloadListener mListener;

	public MyTopicMessageAdapter(Context context) {
		this.mContext = context;
		mListener = new ImageDownloadListener(this);
	}

	/**
	 * Replaces the list, or appends when isLoadMore is true, and notifies the list view. A null
	 * list throws from addAll.
	 */
	public void setTopicMessageList(List<TopicMessage> topicMessageList,
			boolean isLoadMore) {
		if (!isLoadMore) {
			mTopicMessageList.clear();
		}
		mTopicMessageList.addAll(topicMessageList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTopicMessageList.size();
	}

	@Override
	public TopicMessage getItem(int position) {
		return mTopicMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced or items are
		// inserted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only freshly inflated rows pass through initView; recycled rows already carry the
		// ViewHolder tag, so the cast below relies on every row coming from initView.
		if (convertView == null) {
			convertView = initView(parent);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		TopicMessage topicMessage = getItem(position);

		holder.mNickName.setText(StringUtils.getLegalString(topicMessage.nickName));
		holder.mSchoolName.setText(StringUtils.getLegalString(topicMessage.schoolName));
		
		// actionType "1" shows the comment with smileys, "2" shows the collection icon, and
		// anything else, null included since equals is called on the literal, hides both; every
		// branch sets both views because recycled rows keep their old visibility.
		if("1".equals(topicMessage.actionType)){
			String conmentStr = StringUtils.getLegalString(topicMessage.content);
			Spannable span = SmileUtils.getSmiledText(mContext, conmentStr);
			holder.mConmentContent.setText(span, TextView.BufferType.SPANNABLE);
			holder.mConmentContent.setVisibility(View.VISIBLE);
			holder.mCollection.setVisibility(View.GONE);
		}else if("2".equals(topicMessage.actionType)){
			holder.mConmentContent.setVisibility(View.GONE);
			holder.mCollection.setVisibility(View.VISIBLE);
		}else{
			holder.mConmentContent.setVisibility(View.GONE);
			holder.mCollection.setVisibility(View.GONE);
		}
		
		// insertTime is made legal before formatting, and the formatted result is made legal again
		// before display.
		String timestamp = StringUtils.getLegalString(topicMessage.insertTime);
		timestamp = DateUtils.getTimestampString(timestamp);
		holder.mMessageTime.setText(StringUtils.getLegalString(timestamp));
		
		// Pixel sizes handed to the downloaders: head images square at the 35dp dimension,
		// thumbnails square at 60dp.
		final int headSize = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_35dp);
		final int topicImageSize = mContext.getResources().getDimensionPixelOffset(R.dimen.dimen_60dp);
		
		// With no thumbnail the topic text is shown in place of the image; otherwise the image
		// replaces the text.
		if(StringUtils.isNullOrEmpty(topicMessage.topicThumbnail)){
			holder.mTopicImage.setVisibility(View.GONE);
			holder.mTopicContent.setVisibility(View.VISIBLE);
			String topicContent = StringUtils.getLegalString(topicMessage.topicContent);
			Spannable span = SmileUtils.getSmiledText(mContext, topicContent);
			holder.mTopicContent.setText(span, TextView.BufferType.SPANNABLE);
		}else{
			holder.mTopicImage.setVisibility(View.VISIBLE);
			holder.mTopicContent.setVisibility(View.GONE);
			ImageDownloader downloader = new ImageDownloader(mContext, ImageDownloader.ImageType.BBS_CONTENT, topicImageSize, topicImageSize);
			downloader.setOnDownloadListener(mListener);
			// A null result shows the default image; when the listener's onSuccess fires,
			// notifyDataSetChanged reruns getView, which asks the downloader for the same path
			// again.
			Bitmap topicBitmap = downloader.downloadImage(topicMessage.topicThumbnail);
			if(topicBitmap == null){
				holder.mTopicImage.setImageResource(R.drawable.ic_default_load);
			}else{
				holder.mTopicImage.setImageBitmap(topicBitmap);
			}
		}
		
		// Unlike the thumbnail, the head view is never hidden; an empty logo path just gets the
		// default head.
		if(StringUtils.isNullOrEmpty(topicMessage.logoPath)){
			holder.mHeadImage.setImageResource(R.drawable.ic_default_head);
		}else{
			holder.mHeadImage.setVisibility(View.VISIBLE);
			ImageDownloader downloader = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, headSize, headSize);
			downloader.setOnDownloadListener(mListener);
			Bitmap logoBitmap = downloader.downloadImage(topicMessage.logoPath);
			if(logoBitmap == null){
				holder.mHeadImage.setImageResource(R.drawable.ic_default_head);
			}else{
				holder.mHeadImage.setImageBitmap(logoBitmap);
			}
		}
		
		// Rebound on every getView so a recycled row's click points at its current item.
		initListener(holder, position);
		return convertView;
	}

	private static class ImageDownloadListener implements
			ImageDownloader.OnDownloadListener {
		/**
		 * Lets the adapter be collected while downloads are pending; a late callback then does
		 * nothing.
		 */
		private WeakReference<MyTopicMessageAdapter> mAdapterRef;

		public ImageDownloadListener(MyTopicMessageAdapter adapter) {
			this.mAdapterRef = new WeakReference<MyTopicMessageAdapter>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			MyTopicMessageAdapter adapter = mAdapterRef.get();
			if (adapter != null) {
				// The bitmap argument is unused; the redraw relies on getView fetching the image
				// again.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {

		}

	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class ViewHolder {
		private ImageView mHeadImage;
		private TextView mNickName;
		private TextView mSchoolName;
		private TextView mConmentContent;
		private TextView mMessageTime;
		private TextView mTopicContent;
		private ImageView mTopicImage;
		private ImageView mCollection;
	}

	private View initView(ViewGroup viewGroup) {
		// attachToRoot is false because the list view attaches the returned row itself.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.my_bbs_item, viewGroup, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.mHeadImage = (ImageView) view.findViewById(R.id.my_head);
		viewHolder.mNickName = (TextView) view.findViewById(R.id.nick_name);
		viewHolder.mSchoolName = (TextView) view.findViewById(R.id.school_name);
		viewHolder.mConmentContent = (TextView) view
				.findViewById(R.id.conment_content);
		viewHolder.mMessageTime = (TextView) view.findViewById(R.id.topic_time);
		viewHolder.mTopicContent = (TextView) view
				.findViewById(R.id.topic_content);
		viewHolder.mTopicImage = (ImageView) view
				.findViewById(R.id.topic_image);
		viewHolder.mCollection = (ImageView) view.findViewById(R.id.collect_image);
		view.setTag(viewHolder);
		return view;
	}

	private void initListener(ViewHolder viewHolder, int position) {
		// The item is kept as the view's tag so the click handler reads whatever item was bound
		// last, not a captured position.
		viewHolder.mHeadImage.setTag(mTopicMessageList.get(position));
		viewHolder.mHeadImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TopicMessage topicMessage = (TopicMessage) v.getTag();
				showHomePage(topicMessage.actionUser);
			}
			
		});
	}
	
	/**
	 * Without login this opens the login screen; if the logged-in id equals userId it opens
	 * PersonalInfoActivity with no extras, otherwise OthersHomepageActivity with the id under
	 * "userId". equals is called on the stored id, so a null userId falls to the other-homepage
	 * branch.
	 */
	private void showHomePage(String userId){
		if(UserDetailsManager.isLogined(mContext)){
			if(UserDetailsManager.getUserId(mContext).equals(userId)){
				Intent intent = new Intent(mContext,PersonalInfoActivity.class);
				mContext.startActivity(intent);
			}else{
				Intent intent = new Intent(mContext,OthersHomepageActivity.class);
				intent.putExtra("userId", userId);
				mContext.startActivity(intent);
			}
			
		}else{
			login();
		}
	}

	private void login() {
		// Started from the adapter's context; the tapped user id is not passed along, so login
		// does not lead back to that homepage.
		Intent intent = new Intent(mContext,LoginActivity.class);
		mContext.startActivity(intent);
	}
}
