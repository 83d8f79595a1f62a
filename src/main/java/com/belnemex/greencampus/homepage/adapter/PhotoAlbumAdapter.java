/*
 * Backs the user's own photo grid. Position 0 is a fixed add-image tile, and positions from 1 show
 * the stored ImagePath entries shifted by one. Photos load from a local file decoded at thumbnail
 * size when one exists; otherwise the thumbnail URL is downloaded and a default picture shows
 * until a weakly held listener refreshes the grid. In edit state each photo shows a check box that
 * adds or removes its ImagePath in a selection list. setEidtState empties that list when editing
 * starts, and getSelectedImage and getSelectedImagePath read it back.
 */
package com.belnemex.greencampus.homepage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.ImageType;
import com.belnemex.greencampus.framework.downloader.ImageDownloader.OnDownloadListener;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.utils.FilePathManager;
import com.belnemex.greencampus.framework.utils.ImageLoader;
import com.belnemex.greencampus.framework.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumAdapter extends BaseAdapter {
	private List<ImagePath> mImagePathList = new ArrayList<>(); 
	/**
	 * Controls whether photo rows show check boxes. It is false at first, so none appear until
	 * setEidtState(true).
	 */
	private boolean mEditState = false;
	/**
	 * Selected photos in the order they were ticked. This class empties it only when edit state is
	 * switched on, so it survives data changes.
	 */
	private List<ImagePath> mSelctedPath = new ArrayList<ImagePath>();

	private Context mContext;	
	private ImageDownloadListener mListener;
	
	public PhotoAlbumAdapter(Context context) {
		mContext = context;
		mListener = new ImageDownloadListener(this);
	}

	/**
	 * Keeps the caller's list object, not a copy.
	 */
	public void setImagePathList(List<ImagePath> imagePathList) {
		mImagePathList = imagePathList;
		notifyDataSetChanged();
	}
	
	/**
	 * Switching editing on always starts from an empty selection. Switching it off keeps the
	 * selection so callers can still read it.
	 */
	public void setEidtState(boolean eidtState) {
		mEditState = eidtState;
		if(mEditState) {
			mSelctedPath.clear();
		}
		notifyDataSetChanged();
	}
	
	public boolean getEidtState() {
		return mEditState;	
	}
	
	/**
	 * Collects the imagePath field of each selected entry, in tick order, before formatting.
	 */
	public String getSelectedImage() {
		List<String> imagePaths = new ArrayList<String>();
		for (ImagePath image : mSelctedPath) {
			imagePaths.add(image.imagePath);
		}
		return StringUtils.formatStringList(imagePaths);
	}
	
	/**
	 * Returns the live list, so any change the caller makes alters the selection and the ticks
	 * shown on the next redraw.
	 */
	public List<ImagePath> getSelectedImagePath() {
		return mSelctedPath;
	}
	
	@Override
	public int getCount() {
		// One extra row for the add-image tile: three photos give a count of 4, and an empty list
		// still gives 1.
		return mImagePathList.size()+1;
	}

	@Override
	public ImagePath getItem(int position) {
		// Position p maps to list index p - 1, so only positions from 1 are valid. Position 0
		// would ask for index -1.
		return mImagePathList.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_adapter_photoitem, viewGroup, false);
            viewHolder.mPhotoImage = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
            viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_photo_lpsi);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
		// the first item is the "add image" entry
		if (position == 0) {
			viewHolder.mPhotoImage.setImageResource(R.drawable.my_ic_add_image);
			viewHolder.mPhotoImage.setBackgroundColor(mContext.getResources().getColor(R.color.color_646464));
			viewHolder.mPhotoImage.setScaleType(ScaleType.CENTER);
			viewHolder.mCheckBox.setVisibility(View.GONE);
		} else {
			viewHolder.mPhotoImage.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.mPhotoImage.setScaleType(ScaleType.CENTER_CROP);
			final ImagePath image = getItem(position);
			{
				// Thumbnails are square, with both the decode and the download sized to the
				// dimen_114dp pixel value.
				int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.dimen_114dp);
				String imagePath = FilePathManager.getLocalImgPath(image.imageUrl,
						ImageType.HOME_PAGE);
				if (new File(imagePath).exists()) {
					Bitmap bitmap = ImageLoader.loadBitmapImage(
							imagePath, imageSize, imageSize);
					viewHolder.mPhotoImage.setImageBitmap(bitmap);
				} else {
					ImageDownloader download = new ImageDownloader(mContext,
							ImageType.HOME_PAGE, imageSize, imageSize);
					download.setOnDownloadListener(mListener);
					Bitmap bitmap = download.downloadImage(getItem(position)
							.thumbnailUrl);
					// A null bitmap means the download has not finished, so the default picture
					// shows until the listener triggers a redraw.
					if (bitmap != null) {
						viewHolder.mPhotoImage.setImageBitmap(bitmap);
					} else {
						viewHolder.mPhotoImage.setImageResource(R.drawable.ic_topic_img_default);
					}

				}
			}
			// Visibility follows edit state, but the tick below is restored even while the box is
			// hidden.
			viewHolder.mCheckBox.setVisibility(mEditState?View.VISIBLE:View.GONE);
			// The old listener goes first, so the tick of this image is set without touching the selection.
			viewHolder.mCheckBox.setOnCheckedChangeListener(null);
			viewHolder.mCheckBox.setChecked(mSelctedPath.contains(image));
			// A new listener is bound on each draw and captures this row's image. A recycled check
			// box therefore always updates the entry it currently shows.
			viewHolder.mCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
					// Ticking appends the entry and unticking removes its first match, so the list
					// order follows the order of ticks.
					if(isCheck) {
						mSelctedPath.add(image);
					} else {
						mSelctedPath.remove(image);
					}					
				}
			});
		}

        return convertView;
	}

	/**
	 * Holds the adapter weakly. A success refreshes every row, the add tile included, and a
	 * failure leaves the default picture.
	 */
	private static class ImageDownloadListener implements OnDownloadListener {
		private WeakReference<PhotoAlbumAdapter> mAdapterRef;

		public ImageDownloadListener(PhotoAlbumAdapter adapter) {
			mAdapterRef = new WeakReference<>(adapter);
		}

		@Override
		public void onSuccess(Bitmap bitmap) {
			PhotoAlbumAdapter adapter = mAdapterRef.get();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {
			
		}
	}
    /**
     * Holds the item's image and check box so recycled items skip findViewById.
     */
    private class ViewHolder {
        public ImageView mPhotoImage;
        public CheckBox mCheckBox;

    }
}
