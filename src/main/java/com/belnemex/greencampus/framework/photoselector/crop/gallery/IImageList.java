package com.belnemex.greencampus.framework.photoselector.crop.gallery;

import android.net.Uri;

import java.util.HashMap;

/**
 * Interface for getting and removing the images in a "bucket"
 */
public interface IImageList {

	/**
	 * Returns the bucket ids
	 */
	public HashMap<String, String> getBucketIds();

	/**
	 * The number of images in the list
	 */
	public int getCount();

	/**
	 * Gets the Image object at the specified position.
	 */
	public IImage getImageAt(int index);

	/**
	 * Gets the Image object with the specified uri.
	 */
	public IImage getImageForUri(Uri uri);

	/**
	 * Returns the position in the list of the specified Image object.
	 */
	public int getImageIndex(IImage image);

	/**
	 * Whether or not the list is empty.
	 */
	public boolean isEmpty();

	/**
	 * Removes an image from the list.
	 */
	public boolean removeImage(IImage image);

	/**
	 * Removes the image at the specified position from the list.
	 */
	public boolean removeImageAt(int i);

	/**
	 * Closes the list.
	 */
	public void close();
}
