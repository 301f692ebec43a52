/*
 * Downloads one byte range of a URL on its own thread and writes it at the same offset in a local
 * file, so several threads can each fill a separate part of one file. Progress and completion are
 * kept in volatile fields that another thread can poll while this one runs.
 */
package net.drariria.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadThread extends Thread {
	private static final String TAG = FileDownloadThread.class.getSimpleName();
	private static final int BUFFER_SIZE = 1024;
	private URL url;
	private File file;
	private int startPos;
	private int endPos;
	private volatile int downloadSize = 0;
	private volatile boolean finished = false;

	public FileDownloadThread(URL url, File file, int startPos, int endPos) {
		this.url = url;
		this.file = file;
		this.startPos = startPos;
		this.endPos = endPos;
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile fos = null;
		try {
			URLConnection conn = url.openConnection();
			// HTTP ranges include both ends, so startPos 0 with endPos 1023 asks for 1024 bytes.
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			// Mode "rwd" writes file content through to the device on each write. Seeking to
			// startPos places this range at its own offset in the file.
			fos = new RandomAccessFile(file, "rwd");
			fos.seek(startPos);
			bis = new BufferedInputStream(conn.getInputStream());
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while ((len = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
				fos.write(buf, 0, len);
				downloadSize += len;
			}
		} catch (IOException e) {
			Log.i(TAG, "download error:" + e.getMessage());
		} finally {
			// This is set even when the download failed, so finished alone does not mean the range
			// is complete. Comparing downloadSize with endPos - startPos + 1 tells the two apart.
			finished = true;
			try {
				if (bis != null) {
					bis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.i(TAG, "close error:" + e.getMessage());
			}
		}
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public boolean isFinished() {
		return finished;
	}
}
