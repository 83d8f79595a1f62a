package com.belnemex.greencampus.framework.photoselector.crop.gallery;

/**
 * One image of an IImageList; nothing in the code calls a member of it yet.
 */
public interface IImage {
}
