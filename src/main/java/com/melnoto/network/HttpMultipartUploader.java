/*
 * Sends a blocking multipart POST to strUrl, adding each params entry as a UTF-8 text part and,
 * depending on imageType, image files as file parts. It returns the response body read as a UTF-8
 * string. Type "1" sends imagePath1 under "img". Type "2" always sends imagePath1 to imagePath3
 * and adds imagePath4 and imagePath5 when not null, all under the repeated name "img[]". Any other
 * type sends only the text parts.
 */
package com.melnoto.network;

import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpMultipartUploader implements MultipartUploader {

	public HttpMultipartUploader() {

	}

	@Override
	public String upload(String imagePath1, String imagePath2,
			String imagePath3, String imagePath4, String imagePath5,
			String imageType, String commentId, Map<String, String> params,
			String strUrl) throws Exception {
		// A new client is built for each upload, so no connection state carries over between
		// calls.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(strUrl);

		// 设置传递的参数
		MultipartEntity mpEntity = new MultipartEntity();

		// 遍历map
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			StringBody sb = new StringBody(value, Charset.forName("UTF-8"));
			mpEntity.addPart(key, sb);
		}
		// Compared as strings, so "1" and "2" are the only values that attach files.
		if (imageType.equals("1")) {
			File filePic = new File(imagePath1);
			mpEntity.addPart("img", new FileBody(filePic));
		} else if (imageType.equals("2")) {
			// 在mpEntity对象中添加的内容都会转换成multipart格式，上传时，数据要组装成该格式
			File filePic = new File(imagePath1);
			// Repeating one part name sends the files as a list, in the order added.
			mpEntity.addPart("img[]", new FileBody(filePic));

			File filePic1 = new File(imagePath2);
			mpEntity.addPart("img[]", new FileBody(filePic1));

			File filePic2 = new File(imagePath3);
			mpEntity.addPart("img[]", new FileBody(filePic2));
			// imagePath4 and imagePath5 each go when not null; if both are null
			// only three images go.
			if (imagePath4 != null) {
				File filePic3 = new File(imagePath4);
				mpEntity.addPart("img[]", new FileBody(filePic3));
			}
			if (imagePath5 != null) {
				File filePic3 = new File(imagePath5);
				mpEntity.addPart("img[]", new FileBody(filePic3));
			}
		}
		httppost.setEntity(mpEntity);

		// 使用execute方法发送HTTP Post请求，并返回HttpResponse对象

		HttpResponse response = httpclient.execute(httppost);
		// 1返回值
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		} else {
			// A non-200 status is only logged; the body is still read and returned below, so
			// callers must judge the result by its content.
			Log.e("出错", "上传势必啊");
		}

		// 2返回值中得到的结果,用string表示
		String result = EntityUtils.toString(response.getEntity(), "utf-8");
		return (result);
	}
}
