package com.melnoto.network;

import java.util.Map;

/**
 * Posts the params and up to five image files to strUrl, returning the response body.
 */
public interface MultipartUploader {
	String upload(String imagePath1, String imagePath2, String imagePath3,
			String imagePath4, String imagePath5, String imageType,
			String commentId, Map<String, String> params, String strUrl)
			throws Exception;
}
