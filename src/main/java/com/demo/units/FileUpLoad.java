package com.demo.units;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUpLoad {
	/** 上传外部存储中名为 fileName 的图片（multipart，字段 file1，同 PhotoImgActity.upLoadFile），返回服务器的应答；在工作线程中调用 */
	public String upLoadFile(String url, String fileName) {
		String end = "\r\n", twoHyphens = "--", boundary = "*****";
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(HttpGetContent.toServer(url)).openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"/" + fileName + "\"" + end);
			ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(Environment.getExternalStorageDirectory().getPath() + "/" + fileName);
			byte[] buffer = new byte[1024];
			int bytesRead;
			while ((bytesRead = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, bytesRead);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();
			InputStream is = con.getInputStream();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			while ((bytesRead = is.read(buffer)) != -1) {
				b.write(buffer, 0, bytesRead);
			}
			ds.close();
			return b.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return "Upload fail";
		}
	}
}
