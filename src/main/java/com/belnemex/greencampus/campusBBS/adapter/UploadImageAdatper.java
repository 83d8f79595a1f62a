/*
 * Backs a grid of picked photos for upload, with an optional "add image" tile at the end. getCount
 * and fillData use the same test, which is list size below mMaxImageCount and mAddImage true, so
 * the extra slot is always the last position. Each photo is drawn from its local file if one
 * exists, otherwise through ImageDownloader, and then gets an icon or progress bar chosen from its
 * upload state. refreshData and setAddImage call notifyDataSetChanged, so the grid redraws at
 * once.
 */
package com.belnemex.greencampus.campusBBS.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.downloader.ImageDownloader;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImageAdatper extends BaseAdapter{
    private Context mContext;
    private List<PhotoModel> mImagePathList;
    /**
     * Starts at 0, so no add tile is shown until setMaxImageCount sets a positive limit.
     */
    private int mMaxImageCount;
    private boolean mAddImage;
    
    public UploadImageAdatper(Context context) {
        mContext = context;
        mImagePathList=new ArrayList<PhotoModel>();
        mAddImage=true;
    }
    
    public void refreshData(List<PhotoModel> imagePathList) {
        // Keeps the given list itself as the data, so later changes to it show after the next
        // redraw.
        mImagePathList = imagePathList;
        notifyDataSetChanged();
    }
    
    /**
     * @param maxImageCount 设置最大照片数量
     */
    public void setMaxImageCount(int maxImageCount){
    	// Does not call notifyDataSetChanged, so the new limit appears only on the next redraw.
    	this.mMaxImageCount=maxImageCount;
    }
    
    public void setAddImage(boolean isAddImage){
        mAddImage=isAddImage;
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
    	// Example: with a limit of 9, 3 photos and add enabled, this gives 4 slots, with positions
    	// 0–2 for photos and 3 for the add tile. With 9 photos it gives 9 and the tile is gone.
    	return (mImagePathList.size()<mMaxImageCount) && mAddImage ? mImagePathList.size()+1 : mImagePathList.size();
    }
    
    @Override
    public PhotoModel getItem(int position) {
    	// Positions past the list, which means the add tile, yield null.
    	return position<mImagePathList.size()? mImagePathList.get(position):null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = initView();
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        fillData(viewHolder, position);
        return convertView;
    }
    
    private View initView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tb_adapter_upload_image, null);
        ViewHolder viewHolder=new ViewHolder();
        viewHolder.mTopicImage=(ImageView) view.findViewById(R.id.topic_image);
        viewHolder.mStateImage=(ImageView) view.findViewById(R.id.upload_state);
        viewHolder.mProgressBar=(ProgressBar) view.findViewById(R.id.upload_progress);
        view.setTag(viewHolder);
        return view;
    }
    
    private void fillData(ViewHolder viewHolder, int position)
    {
    	// Same condition as getCount, so this branch matches exactly the extra slot.
    	if(position==getCount()-1 && mImagePathList.size()<mMaxImageCount && mAddImage)
    	{
    	    viewHolder.mTopicImage.setBackgroundResource(R.drawable.shape_add_iamge_bg);
    		viewHolder.mTopicImage.setImageResource(R.drawable.ic_add_image);
    		viewHolder.mTopicImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    		viewHolder.mStateImage.setVisibility(View.GONE);
    		viewHolder.mProgressBar.setVisibility(View.GONE);
    	}else
    	{
            // Views are recycled, so the scale type and background are reset here to undo what the
            // add-tile branch set.
            viewHolder.mTopicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.mTopicImage.setBackgroundColor(Color.TRANSPARENT);
            
            PhotoModel photoModel = getItem(position);
            // getDimension returns pixels as a float, truncated here and used as both the decode
            // width and height.
            int imageSize=(int)mContext.getResources().getDimension(R.dimen.dimen_59dp);
            // A path that exists on disk is decoded locally at thumbnail size, and any other path
            // is handed to the downloader.
            if(new File(photoModel.getOriginalPath()).exists()){
                Bitmap bitmap = ImageLoader.loadBitmapImage(photoModel.getOriginalPath(), imageSize, imageSize);
                viewHolder.mTopicImage.setImageBitmap(bitmap);
            }else{
                ImageDownloader download=
                        new ImageDownloader(mContext,ImageDownloader.ImageType.BBS_CONTENT,imageSize,imageSize);
                Bitmap bitmap = download.downloadImage(photoModel.getOriginalPath());
                if(bitmap != null){
                    viewHolder.mTopicImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    viewHolder.mTopicImage.setImageBitmap(bitmap);
                }else{
                    viewHolder.mTopicImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    viewHolder.mTopicImage.setImageResource(R.drawable.ic_default_load);
                }
            }
            
    		// Also resets any overlay that a recycled view carries from another photo.
    		setUploadstate(viewHolder,photoModel);
    	}
    }
    
    /**
     * Success and Failed show an icon, Upload shows the progress bar, and null or any other state
     * hides both.
     */
    private void setUploadstate(ViewHolder viewHolder,PhotoModel photoModel){
        if(photoModel==null){
            viewHolder.mStateImage.setVisibility(View.GONE);
            viewHolder.mProgressBar.setVisibility(View.GONE);
        }else if(photoModel.getUploadState()==PhotoModel.UploadImageState.Success){
            viewHolder.mStateImage.setImageResource(R.drawable.ic_anonymous_selected);
            viewHolder.mStateImage.setVisibility(View.VISIBLE);
            viewHolder.mProgressBar.setVisibility(View.GONE);
        }else if(photoModel.getUploadState()==PhotoModel.UploadImageState.Failed){
            viewHolder.mStateImage.setImageResource(R.drawable.ic_upload_failed);
            viewHolder.mStateImage.setVisibility(View.VISIBLE);
            viewHolder.mProgressBar.setVisibility(View.GONE);
        }else if(photoModel.getUploadState()==PhotoModel.UploadImageState.Upload){
             viewHolder.mStateImage.setVisibility(View.GONE);
             viewHolder.mProgressBar.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mStateImage.setVisibility(View.GONE);
            viewHolder.mProgressBar.setVisibility(View.GONE);
        }
    }
    
    private class ViewHolder{
        public ImageView mTopicImage;
        public ImageView mStateImage;
        public ProgressBar mProgressBar;
    }

}
