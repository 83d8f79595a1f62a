/*
 * Holds the server and local locations of an image and its thumbnail, with nested types that fix
 * the generic parameter for single-item, list and enveloped-list responses.
 */
package com.belnemex.greencampus.framework.http.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ImagePath implements Serializable {

	public String localPath;
	
	@Expose
	public String imageUrl;

	/**
	 * the url of vision image
	 */
	@Expose
	public String thumbnailUrl;
	
	@Expose
	public String thumbnailPath;
	
	@Expose
	public String imagePath;

	private static final long serialVersionUID = 1L;
	
	/**
	 * Concrete subclasses give Gson a fixed type argument, which a plain class literal of a
	 * generic type cannot carry.
	 */
	public static class ImagePathList extends JsonDataList<ImagePath> {
        
    }
	
	public static class ImagePathListData extends JsonData<ImagePathList> {}
	
	public static class ImagePathData extends JsonData<ImagePath> {}

}
