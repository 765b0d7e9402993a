/*
 * Compares the server's version_code with the installed app's versionCode. Only when the server's
 * is strictly larger does it show a dialog whose download button opens apk_url in a viewer. The
 * request runs on a worker thread joined at once, so checkUpdate blocks its caller until the
 * response arrives.
 */
package com.demo.units;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/** 检查服务器上是否有新版本，有则提示下载 */
public class UpdateManager {
	private Context mContext;
	private String content;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		try {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						content = HttpGetContent.getContent("http://203.0.113.10/activitylist/action/action_check_version.jsp");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();
			thread.join();
			JSONObject json = new JSONObject(content);
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			// Server "12" against installed 11 shows the dialog; "11" does not. A non-numeric
			// code, network failure or bad JSON ends in the silent catch, with no dialog.
			if (Integer.parseInt(json.getString("version_code")) > versionCode) {
				showNoticeDialog(json.getString("apk_url"));
			}
		} catch (Exception e) {
		}
	}

	private void showNoticeDialog(final String apkUrl) {
		new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("有新版本，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
