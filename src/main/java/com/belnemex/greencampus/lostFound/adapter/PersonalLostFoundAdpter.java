/*
 * Lists the current user's own lost-and-found posts with a delete action, binding rows much like
 * the public list. Each row prefixes its content with a coloured lost or found label, loads the
 * head image and fills a thumbnail grid. Tapping delete opens one shared confirmation dialog;
 * confirming starts a background thread that calls the synchronous removal client and posts the
 * outcome to CustomerHandler. On success the handler removes the post and redraws the list; on
 * failure it shows a toast, running on the thread that built the adapter.
 */
package com.belnemex.greencampus.lostFound.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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
import com.belnemex.greencampus.framework.dialog.CustomAlterDialog;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.http.data.JsonData;
import com.belnemex.greencampus.framework.utils.DensityUtils;
import com.belnemex.greencampus.framework.utils.GsonUtils;
import com.belnemex.greencampus.framework.utils.StringUtils;
import com.belnemex.greencampus.framework.utils.ToastUtils;
import com.belnemex.greencampus.framework.widget.CircleImageView;
import com.belnemex.greencampus.framework.widget.CustomGridView;
import com.belnemex.greencampus.lostFound.http.LostFoundHttpClient;
import com.belnemex.greencampus.lostFound.http.data.LostFound;
import com.belnemex.greencampus.lostFound.http.data.LostFoundType;
import com.belnemex.greencampus.lostFound.http.impl.LostFoundHttpClientFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PersonalLostFoundAdpter extends BaseAdapter{
	private List<LostFound> mLostFindList;
	private Context mContext;
	/**
	 * Message codes sent from the removal thread to mHandler, which compares msg.what against
	 * them.
	 */
	private final int EVENT_DELETE_OK = 1;
	private final int EVENT_DELETE_ERROR = 2;
	/**
	 * Created once and reused for every delete tap; each tap swaps in a confirm listener for that
	 * row's post.
	 */
	private CustomAlterDialog mDeleteDialog;
	private CustomerHandler mHandler;
	private final int MAX_THUMBNAIL_COUNT = 9; 
	private ImageDownloadListener mListener;
	
	public PersonalLostFoundAdpter(Context context){
		mContext = context;
		mLostFindList = new ArrayList<LostFound>();
		mDeleteDialog = new CustomAlterDialog(mContext);
		// Handler's no-argument constructor binds to the Looper of the constructing thread, so the
		// adapter must be built on a thread with a Looper, normally the main thread, where delete
		// results are then handled.
		mHandler = new CustomerHandler(this);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sw_adapter_pesonal_lost_found, parent, false);
			viewHolder = new ViewHolder();
			Injector.inject(viewHolder, convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind so that recycled views carry the tag of the post they now show.
		initListener(viewHolder, position);
		fillData(viewHolder, position);
		return convertView;
	}

	private void initListener(ViewHolder viewHolder, int position){
		LostFound lostFindData = getItem(position);
		viewHolder.mDeleteImage.setOnClickListener(new ClickListener());
		viewHolder.mDeleteImage.setTag(lostFindData);
		
		viewHolder.mImageGrid.setOnItemClickListener(new ItemClick());
		viewHolder.mImageGrid.setTag(lostFindData);
		
		viewHolder.mImageGrid.setOnTouchInvalidPositionListener(new TouchInvalidPositionListener());
	}
	
	private class TouchInvalidPositionListener implements CustomGridView.OnTouchInvalidPositionListener{

		@Override
		public boolean onTouchInvalidPosition(int motionEvent) {
			return false;
		}
		
	}
	
	private void fillData(ViewHolder viewHolder, int position){
		LostFound lostFindData = getItem(position);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		String typeName = "";
		// lostType is compared with both enum values; a type matching neither leaves typeName
		// empty, which gives a zero-length span and content with no label.
		if (lostFindData.lostType == LostFoundType.Lost.getValue()){
			typeName = "【"+mContext.getString(R.string.lost_things)+"】";
		}else if (lostFindData.lostType == LostFoundType.Found.getValue()){
			typeName = "【"+mContext.getString(R.string.find_things)+"】";
		}
		SpannableString typeNameSpan = new SpannableString(typeName);
		// Only the bracketed label is coloured, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the content
		// appended after it uncoloured. For example, a Lost post with content "Keys" shows 【, the
		// lost_things text, 】, then Keys, with only the label in colour.
		typeNameSpan.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.nick_name_color)), 0, typeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(typeNameSpan);
		builder.append(StringUtils.getLegalString(lostFindData.content));
		viewHolder.mContextView.setText(builder);
		viewHolder.mTimeView.setText(StringUtils.getLegalString(lostFindData.insertTime));
		viewHolder.mTypeView.setText(StringUtils.getLegalString(lostFindData.categoryName));
		viewHolder.mContactNameView.setText(StringUtils.getLegalString(lostFindData.contactName));
		viewHolder.mContactNumberView.setText(StringUtils.getLegalString(lostFindData.contactPhone));
		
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
		// When images is null or empty, the grid is hidden.
		if(lostFindData.images != null){
			if(lostFindData.images.size() > 0){
				viewHolder.mImageGrid.setVisibility(View.VISIBLE);
				// The thumbnail limit is set before refreshData, whose notifyDataSetChanged makes
				// the grid count at most nine cells.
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
			case R.id.delete_image:
				// The tag is the post of the tapped row, so confirming deletes whichever post's
				// delete icon was tapped last.
				mDeleteDialog.setOnConfirmClikListener(new DeleteConfrimListener((LostFound)v.getTag()));
				mDeleteDialog.setMessage(R.string.delete_my_lost_find);
				mDeleteDialog.show();
				break;
			default:
				break;
			}
		}
		
	}
	 
	private class DeleteConfrimListener implements CustomAlterDialog.OnConfirmClickListener{
		private LostFound mLostFound;
		
		public DeleteConfrimListener(LostFound lostFound){
			mLostFound = lostFound;
		}
		
		@Override
		public void Onclick() {
			// The removal runs on a new thread because run builds the synchronous client, and its
			// call would otherwise block the caller.
			Thread thread = new Thread(new RemoveLostFoundRunnable(mLostFound));
			thread.start();
		}
		
	}
	
	private class RemoveLostFoundRunnable implements Runnable{
		private LostFound mLostFound;
		
		public RemoveLostFoundRunnable(LostFound lostFound){
			mLostFound = lostFound;
		}
		
		@Override
		public void run() {
			LostFoundHttpClient client = LostFoundHttpClientFactory.buildSynHttpClient(mContext);
			JsonData.StringData data;
			Message msg;
			data = client.removeLostFound(mLostFound.id);
			// Success needs a non-null reply with result code 1; a null reply or any other code is
			// reported as an error.
			if (data != null && data.mResultCode == 1){
				// The deleted post travels as msg.obj so the handler can remove that exact object
				// from the list.
				msg = mHandler.obtainMessage(EVENT_DELETE_OK, mLostFound);
			}else{
				msg = mHandler.obtainMessage(EVENT_DELETE_ERROR);
			}
			msg.sendToTarget();
		}
		
	}
	
	private static class CustomerHandler extends Handler{
		private WeakReference<PersonalLostFoundAdpter> madapter;
		public CustomerHandler(PersonalLostFoundAdpter adapter){
			madapter = new WeakReference<PersonalLostFoundAdpter>(adapter);
		}
		@Override
		public void handleMessage(Message msg) {
			PersonalLostFoundAdpter adapter =madapter.get();
			// If the adapter has already been collected, the result is dropped without any
			// message.
			if(adapter != null){
				if (msg.what == adapter.EVENT_DELETE_OK){
					// remove(Object) drops the first element equal to the post; if refreshData has
					// replaced the list since and it no longer holds the post, the list stays
					// unchanged but is still redrawn.
					adapter.mLostFindList.remove((LostFound)msg.obj);
					adapter.notifyDataSetChanged();
				}else if (msg.what == adapter.EVENT_DELETE_ERROR){
					ToastUtils.showToast(adapter.mContext, R.string.remove_failed);
				}
			}
		};
	}
	
	
	private class ViewHolder{
		@ViewId(R.id.head_view)
		public CircleImageView mHeadView;
		@ViewId(R.id.delete_image)
		public ImageView mDeleteImage;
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

	
	private class ItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The full image list of the row's post goes to the viewer as JSON under "imageList",
			// and the tapped grid index goes under "imagePosition" as the starting image.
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
	
	private static class ImageDownloadListener implements ImageDownloader.OnDownloadListener{
		/**
		 * Weak so that pending head or thumbnail downloads do not keep the adapter reachable; once
		 * it is collected, success callbacks do nothing.
		 */
		private WeakReference<PersonalLostFoundAdpter> mAdapterRef;
		
		public ImageDownloadListener(PersonalLostFoundAdpter adapter){
			mAdapterRef = new WeakReference<PersonalLostFoundAdpter>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			PersonalLostFoundAdpter adapter  = mAdapterRef.get();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {
			
		}
	}
}
