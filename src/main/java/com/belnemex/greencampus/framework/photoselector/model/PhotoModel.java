/*
 * Holds one picked image's local path and its upload state, which starts as Wait. Equality and
 * hash use only the path. List lookups in the selector screens, such as contains and remove,
 * therefore match any model with the same path, whatever its upload state.
 */
package com.belnemex.greencampus.framework.photoselector.model;

import java.io.Serializable;

/**
 * 选择的图片：本地路径与上传状态，按路径判断相等
 */
public class PhotoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String originalPath;
    private UploadImageState uploadState = UploadImageState.Wait;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public UploadImageState getUploadState() {
        return uploadState;
    }

    public void setUploadState(UploadImageState uploadState) {
        this.uploadState = uploadState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoModel)) {
            return false;
        }
        String path = ((PhotoModel) o).originalPath;
        // Two models with null paths are equal, and both hash to 0 in hashCode, so equals and
        // hashCode stay consistent.
        return originalPath == null ? path == null : originalPath.equals(path);
    }

    @Override
    public int hashCode() {
        return originalPath == null ? 0 : originalPath.hashCode();
    }

    /**
     * 上传状态：等待、上传中、成功、失败
     */
    public enum UploadImageState {
        Wait, Upload, Success, Failed
    }
}
