/*
 * Downloads image bytes from a URL and decodes them with ImageAdapter.Bitmap_process. Through
 * ExecuteLoading this runs in a background task that sets the result on an ImageView. The static
 * download can also be called directly, synchronously, by code that is already off the main
 * thread.
 */
package ae.gov.evtavik;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image in the background and sets it on an ImageView. A failed download leaves the
 * view as it was.
 */
public class MyImageLoader {

	Context mContext;

	public MyImageLoader(Context context) {
		mContext = context;
	}

	public void ExecuteLoading(String url, ImageView imageView) {
		new ImageLoadTask(imageView).execute(url);
	}

	/**
	 * Returns the bytes at the URL, or null when they can't be read.
	 */
	public static byte[] download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			// Reads in 8 KB chunks until the stream ends, holding the whole body in memory.
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		ImageView mImageView;

		ImageLoadTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			byte[] data = download(params[0]);
			// Decoding also runs in the background; onPostExecute only sets the result.
			return data == null ? null : ImageAdapter.Bitmap_process(data);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null)
				mImageView.setImageBitmap(bitmap);
		}
	}
}
