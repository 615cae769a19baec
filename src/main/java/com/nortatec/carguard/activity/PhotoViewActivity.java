/*
 * Shows one picture full screen from the path or URL passed as the fileurl extra. An http URL is
 * served from a cache folder when a file of the same name is there; otherwise it is downloaded on
 * a background task and saved to the cache. Any other value is read as a local file. Either way
 * the decoded bitmap goes through Tool.rotateBitmap before display and is kept in bmImage so
 * onDestroy can recycle it. A failed load shows the load-failed alert, and a local file that
 * cannot be decoded is deleted.
 */
package com.nortatec.carguard.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortatec.cargard.R;
import com.nortatec.carguard.sysconstants.FileStorage;
import com.nortatec.carguard.tool.DebugLog;
import com.nortatec.carguard.tool.Tool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class PhotoViewActivity extends HWActivity {
	ImageView photoImage;
	private String fileUrl;
	/**
	 * The bitmap on screen, recycled in onDestroy; null until a load succeeds.
	 */
	private Bitmap bmImage;

	@Override
	protected void onDestroy() {
		if(bmImage != null &&  !bmImage.isRecycled()){
			bmImage.recycle();
			DebugLog.logd(" PhotoViewActivity   -----bmImage:"+"  .recycle() ");
			}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_viewer);
		photoImage = (ImageView) findViewById(R.id.photo);

		TextView tvTitle = (TextView) findViewById(R.id.tv_center);
		tvTitle.setText(R.string.big_image);
		findViewById(R.id.universal_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		fileUrl = getIntent().getStringExtra("fileurl").trim(); //图片url  
		DebugLog.logd(" PhotoViewActivity   -----fileUrl: "+fileUrl);
		if(Tool.isHttpUrl(fileUrl)){
			new AsyncTask<Void, Void, byte[]>() {
				@Override
				protected void onPostExecute(byte[] result) {
					// Runs on the UI thread after the background work. A null result means the
					// cache read or the download failed or threw.
					dismissProgressDialog();
					if (result != null) {
						bmImage = BitmapFactory.decodeByteArray(result, 0,
								result.length);
						bmImage = Tool.rotateBitmap(bmImage);
						photoImage.setImageBitmap(bmImage);
					} else {
						alertDialog(R.string.loadfailed);
					}

					super.onPostExecute(result);
				}

				@Override
				protected void onPreExecute() {
					showProgressDialog(R.string.loading);
					super.onPreExecute();
				}

				@Override
				protected byte[] doInBackground(Void... params) {
					byte[] data = null;
					try {
						String fileName;
						String picPath = FileStorage.PICTURE_CACHE_DIR;
						File picDir = new File(picPath);
						if (!picDir.exists()) {
							picDir.mkdirs();
						}
						// The cache name is the last path segment. A URL ending in /img/a.jpg is
						// cached as a.jpg, and any two URLs ending in the same name share one
						// file.
						fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
						File f = new File(picPath + fileName);
						if (f != null && f.exists() && f.isFile()) { // 如果本地存在该文件，不从网络获取，直接读取
							 data = getFileImageByte(f);
						} else {
							 data = getNetImage(fileUrl);
							// createNewFile returns true only when it made a new file, so bytes
							// are written only after a successful download into a file that did
							// not exist.
							if(data != null && f.createNewFile())
							 saveFile(f, data);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return data;
				}

			}.execute();

		}else{
			File lcFile = new File(fileUrl);
			if (lcFile.exists() && lcFile.isFile()) {
				 bmImage = Tool.buildBitma4File(lcFile.getAbsolutePath());
				 bmImage = Tool.rotateBitmap(bmImage);
				 if (bmImage != null) {
					 photoImage.setImageBitmap(bmImage);
				 } else {
					// A local file that exists but cannot be decoded is removed before the alert.
					lcFile.delete();
					alertDialog(R.string.loadfailed);
				}
			} else {
				alertDialog(R.string.loadfailed);
			}
		}

	}

	/**
	 * True only when the string starts with http, so https URLs count too.
	 */
	private boolean isHttpUrl(String url) {
		String header = "http";
		int indexOf = url.indexOf(header);
		return indexOf == 0;
	}

	/**
	 * Copies the stream in 1 KB chunks until read returns -1, then closes both streams. Returns
	 * null if any read fails.
	 */
	public byte[] readStream(InputStream inStream) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return outStream.toByteArray();
	}

	/**
	 * Writes the whole array to f, replacing any earlier content. Errors are printed and the
	 * stream is closed if it was opened.
	 */
	private void saveFile(File f, byte[] data) {
		FileOutputStream fOut = null;
		try {
			if (!f.exists() && f.isFile()) {
				f.createNewFile();
			}
			fOut = new FileOutputStream(f);
			fOut.write(data);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (fOut != null) {
					fOut.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}

	private byte[] getNetImage(String fileUrl) {
		DebugLog.logd("loadImage  fileUrl -----:" + fileUrl);
		byte[] data = null;
		try {
			URL imageUrl = new URL(fileUrl);
			URLConnection connection = imageUrl.openConnection();
			// Only the connect phase is limited to 10 seconds; no timeout is set here for reading
			// the body.
			connection.setConnectTimeout(10000);
			InputStream is = connection.getInputStream();
			data = readStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.logd("loadImage  bytes count:" + (data == null ? 0 : data.length));
		}
		return data;
	}

	private byte[] getFileImageByte(File f) {
		byte[] data = null;
		try {
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(f));
			// Starts with a 3 KB buffer that grows as needed while the file is read in 1 KB
			// chunks. On a read error, null is returned.
			ByteArrayOutputStream out = new ByteArrayOutputStream(3 * 1024);
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			data = out.toByteArray();
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			DebugLog.logd("Readed fielimage bytes count:" + (data == null ? 0 : data.length));
		}
		return data;
	}
}
