/*
 * Uploads a file by passing the URL, and the name with a leading slash ("a.jpg" becomes "/a.jpg"),
 * to PhotoImgActity.upLoadFile.
 */
package com.demo.units;

import com.demo.huodongb.action.PhotoImgActity;

public class FileUpLoad {
	/** 上传外部存储中名为 fileName 的图片（multipart，字段 file1），返回服务器的应答 */
	public String upLoadFile(String url, String fileName) {
		return PhotoImgActity.upLoadFile(url, "/" + fileName);
	}
}
