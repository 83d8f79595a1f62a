/*
 * Lists lost-and-found posts, each row showing the text fields, the poster's head image and a grid
 * of up to nine thumbnails backed by an ImageAdatper. refreshData replaces the list and addData
 * appends to it, and both ignore null. On every getView, initListener attaches fresh click
 * handlers and tags the clickable views with the row's LostFound, then fillData binds the fields
 * and starts the head download. A click opens the editor for the current user's own post, the
 * poster's homepage for the head image, or the image viewer at the tapped thumbnail.
 */
package com.belnemex.greencampus.lostFound.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.activities.ImageShowActivity;
import com.belnemex.greencampus.framework.annotation.Injector;
import com.belnemex.greencampus.framework.annotation.ViewId;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.framework.widget.CustomGridView;
import com.belnemex.greencampus.homepage.activitys.OthersHomepageActivity;
import com.belnemex.greencampus.lostFound.activity.LostFoundActivity;
import com.belnemex.greencampus.lostFound.activity.LostFoundEditorActvity;
import com.belnemex.greencampus.lostFound.http.data.LostFound;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LostFoundAdapter extends BaseAdapter{
	private List<LostFound> mLostFindList;
	private Context mContext;
	/**
	 * Limit handed to each row's thumbnail adapter, so a post with more images shows only the
	 * first nine.
	 */
	private final int MAX_THUMBNAIL_COUNT = 9; 
	private ImageDownloadListener mListener;
	
	public LostFoundAdapter(Context context){
		mContext = context;
		mLostFindList = new ArrayList<LostFound>();
		mListener = new ImageDownloadListener(this);
	}
	
	public void refreshData(List<LostFound> lostFindList){
		if(lostFindList != null){
			mLostFindList = lostFindList;
			notifyDataSetChanged();
		}
	}
	
	public void addData(List<LostFound> lostFindList){
		if(lostFindList != null){
			mLostFindList.addAll(lostFindList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mLostFindList.size();
	}

	@Override
	public LostFound getItem(int position) {
		// Returns null for any position at or past the end of the list instead of throwing.
		return mLostFindList != null && mLostFindList.size() > 0 && mLostFindList.size() > position ? mLostFindList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sw_adapter_find_lost, parent, false);
			Injector.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, not only on inflation, because a recycled view would otherwise keep
		// the tag, and so the post, of the row it showed before.
		initListener(viewHolder, position);
		fillData(viewHolder, position);
		return convertView;
	}
	
	private void initListener(ViewHolder viewHolder, int position){
		LostFound lostFindData = getItem(position);
		viewHolder.mEditImage.setOnClickListener(new ClickListener());
		viewHolder.mEditImage.setTag(lostFindData);
		
		viewHolder.mImageGrid.setOnItemClickListener(new ItemClick());
		viewHolder.mImageGrid.setTag(lostFindData);
		
		viewHolder.mHeadView.setOnClickListener(new ClickListener());
		viewHolder.mHeadView.setTag(lostFindData);
	}
	
	private void fillData(ViewHolder viewHolder, int position){
		LostFound lostFindData = getItem(position);
		viewHolder.mContextView.setText(StringUtils.getLegalString(lostFindData.content));
		viewHolder.mTimeView.setText(StringUtils.getLegalString(lostFindData.insertTime));
		viewHolder.mTypeView.setText(StringUtils.getLegalString(lostFindData.categoryName));
		viewHolder.mContactNameView.setText(StringUtils.getLegalString(lostFindData.contactName));
		viewHolder.mContactNumberView.setText(StringUtils.getLegalString(lostFindData.contactPhone));
		String userId = UserDetailsManager.getUserId(mContext);
		// The edit icon is shown only when a user id is known and equals the post's owner id; a
		// null id hides it.
		if(userId != null && userId.equals(lostFindData.userId)){
			viewHolder.mEditImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mEditImage.setVisibility(View.GONE);
		}
		
		// The head image is requested at the head view's measured width and height; a null result
		// shows the default head until the download listener triggers a rebind.
		ImageDownloader download = new ImageDownloader(mContext, ImageDownloader.ImageType.HEAD, DensityUtils.getMeasurWidth(viewHolder.mHeadView), DensityUtils.getMeasurHeigt(viewHolder.mHeadView));
		download.setOnDownloadListener(mListener);
		Bitmap bitmap = download.downloadImage(lostFindData.logoPath);
		if(bitmap != null){
			viewHolder.mHeadView.setImageBitmap(bitmap);
		}else{
			viewHolder.mHeadView.setImageResource(R.drawable.ic_default_head);
		}
		initTopicImage(viewHolder, position);
	}

	private void initTopicImage(ViewHolder viewHolder, int position){
		LostFound lostFindData = getItem(position);
		// When images is null, the grid is hidden.
		if(lostFindData.images != null){
			if(lostFindData.images.size() > 0){
				viewHolder.mImageGrid.setVisibility(View.VISIBLE);
				// A new thumbnail adapter is built on each bind; the limit is set before
				// refreshData, whose notifyDataSetChanged makes the grid read getCount with the
				// limit in place.
				ImageAdatper adapter = new ImageAdatper(mContext);
				viewHolder.mImageGrid.setAdapter(adapter);
				adapter.setMaxImageCount(MAX_THUMBNAIL_COUNT);
				adapter.refreshData(lostFindData.images);
			}else{
				viewHolder.mImageGrid.setVisibility(View.GONE);
			}
		}else{
			viewHolder.mImageGrid.setVisibility(View.GONE);
		}
	}
	
	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit_image:
				// The tag was set in initListener to the post this row currently shows.
				startEditActivity((LostFound)v.getTag());
				break;
			case R.id.head_view:
				Intent intent = new Intent(mContext, OthersHomepageActivity.class);
				// The post owner's id is passed to the homepage screen under the "userId" extra.
				intent.putExtra("userId", ((LostFound)v.getTag()).userId);
				mContext.startActivity(intent);
			default:
				break;
			}
		}
		
	}
	
	private class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The grid's tag holds the row's post, and its whole image list is serialized, not
			// only the shown thumbnails. Because the grid shows the first images in order, the
			// tapped position is also an index into that list; for example, the third thumbnail
			// opens the viewer at index 2.
			LostFound data = (LostFound)parent.getTag();
			ImagePath.ImagePathList list = new ImagePath.ImagePathList();
			list.data = data.images;
			list.count = data.images.size();
			String listJson = GsonUtils.objectToJson(list);
			Intent intent = new Intent(mContext, ImageShowActivity.class);
			intent.putExtra("imageList", listJson);
			intent.putExtra("imagePosition", position);
			mContext.startActivity(intent);
		}
		
	}
	
	private void startEditActivity(LostFound data){
		// Editing starts only when the context is a LostFoundActivity, so the result returns to it
		// with request code 1; from any other context the tap does nothing.
		if(mContext instanceof LostFoundActivity){
			LostFoundActivity activity = (LostFoundActivity)mContext;
			String dataJson = GsonUtils.objectToJson(data);
			Intent intent = new Intent(mContext, LostFoundEditorActvity.class);
			intent.putExtra("foundlostData", dataJson);
			activity.startActivityForResult(intent, 1);
		}
	}
	
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener{
		/**
		 * Weak so that downloads still in flight do not keep the adapter reachable.
		 */
		private WeakReference<LostFoundAdapter> mAdapterRef;
		
		public ImageDownloadListener(LostFoundAdapter adapter){
			mAdapterRef = new WeakReference<LostFoundAdapter>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			LostFoundAdapter adapter  = mAdapterRef.get();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {
			
		}
	}
	
	private class ViewHolder{
		@ViewId(R.id.head_view)
		public CircleImageView mHeadView;
		@ViewId(R.id.edit_image)
		public ImageView mEditImage;
		@ViewId(R.id.time_view)
		public TextView mTimeView;
		@ViewId(R.id.type_view)
		public TextView mTypeView;
		@ViewId(R.id.content_view)
		public TextView mContextView;
		@ViewId(R.id.contact_name_view)
		public TextView mContactNameView;
		@ViewId(R.id.contact_number_view)
		public TextView mContactNumberView;
		@ViewId(R.id.image_listview)
		public CustomGridView mImageGrid;
	}

}
