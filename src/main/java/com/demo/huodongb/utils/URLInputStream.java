/*
 * Wraps a stream to report download progress. Each read that returns bytes adds them to a running
 * count and passes that count, with the constructor's length, to onLoadSizeChanged. A read that
 * reaches end of stream calls onLoadComplete instead.
 */
package com.demo.huodongb.utils;

import java.io.IOException;
import java.io.InputStream;

/** 下载时报告进度的输入流 */
public class URLInputStream extends InputStream {
	private InputStream in;
	private long total;
	private long current = 0;
	private DownloadSizeCallback callback;

	public URLInputStream(InputStream in, int length, DownloadSizeCallback callback) {
		this.in = in;
		this.total = length;
		this.callback = callback;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		// Single-byte reads go through the array read so they are counted too; & 0xff turns byte
		// -1 into 255, which cannot be mistaken for end of stream.
		return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n == -1) {
			callback.onLoadComplete();
		} else {
			current += n;
			callback.onLoadSizeChanged(current, total);
		}
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	public interface DownloadSizeCallback {
		void onLoadSizeChanged(long curSize, long totalSize);

		void onLoadComplete();
	}
}
