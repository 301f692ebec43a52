/*
 * Downloads one URL into a local file by splitting its length into byte ranges that
 * FileDownloadThread workers fetch in parallel, then reports to a Handler. run() reads the content
 * length, presizes the file and starts the workers. It then polls them every 500 ms until all
 * finish, so getDownloadSize() and isCompleted() reflect that polling.
 */
package net.drariria.download;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

import net.drariria.utils.FileUtil;

public class MultiThreadDownload extends Thread {
	private static final String TAG = MultiThreadDownload.class.getSimpleName();
	private int threadNum=4;//开启的线程数
	private String fileName;//保存的文件名
	private String savePath;//保存文件路径
	private String UrlStr;//url地址
	private boolean completed = false;//是否下载完毕
	private int fileSize;	//文件总大小
	private int downloadSize;//已经下载的大小
	private int blockSize;
	private Handler handler;
	
	public MultiThreadDownload(Handler handler,String url,String savePath, String fileName) {
		this.handler = handler;
		this.UrlStr = url;
		this.savePath = savePath;
		this.fileName = fileName;
	}
	
	@Override
	public void run() {
		FileDownloadThread[] fds=new FileDownloadThread[threadNum];
		try {
			URL url=new URL(UrlStr);
			URLConnection conn=url.openConnection();
			fileSize=conn.getContentLength();//根据响应获取文件大小
			// The saved name comes from the URL, replacing the constructor's value, and savePath
			// is joined without a separator, so it must end with one.
			fileName=FileUtil.getFileName(UrlStr);
			Log.i(TAG, "totalsize："+fileSize);
			File file=new File(savePath+fileName);
			RandomAccessFile  randOut = new RandomAccessFile(file, "rwd");//使用该类实现对大文件的读写操作
			randOut.setLength(fileSize);//设置本地文件大小
			randOut.close();
			sendMsg(1);//下载线程已经启动
			//对线程进行分工，算出每条线程负责的下载数据大小blockSize
			blockSize=(fileSize%threadNum)==0 
					? fileSize/threadNum : fileSize/threadNum+1;
			for(int i=0;i<threadNum;i++){
				//算出每条线程下载的数据量
				int endPos = (i+1)==threadNum ? fileSize 
						: (blockSize*(i+1)-1);
				fds[i]=new FileDownloadThread(url, file, blockSize*i, endPos);
				fds[i].setName("ThreadNo"+i);
				fds[i].start();
			}
			boolean finished=false;
			while(!finished){
				// Reset each pass so the value is a fresh sum of the workers' counts, not a
				// running total.
				downloadSize=0;
				finished=true;
				for(int i=0;i<fds.length;i++){
					downloadSize+=fds[i].getDownloadSize();
					if(!fds[i].isFinished()){
						finished=false;
					}
				}
				sendMsg(2);//下载数据量更新
				Thread.sleep(500);
			}
			// Stays false if any step above throws.
			completed = true;
			Log.i(TAG, "下载完成");
			sendMsg(3);//完成下载任务
		}
		catch (Exception e) {
			Log.i(TAG, "multi file error Exception :"+e.getMessage());
			e.printStackTrace();
			sendMsg(4);//下载失败
		}
		super.run();
	}
	public int getFileSize() {
		return fileSize;
	}


	public int getDownloadSize() {
		return downloadSize;
	}
	public boolean isCompleted() {
		return completed;
	}
	
	private void sendMsg(int what){
		Message msg=new Message();
		msg.what=what;
		handler.sendMessage(msg);
	}
	
}
