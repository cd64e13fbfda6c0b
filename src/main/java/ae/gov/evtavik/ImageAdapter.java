/*
 * Binds a list of maps to grid cells, one cell per map. Each cell's background is painted from the
 * Bitmap stored under the "ImageThumBitmap" key. getView inflates the cell layout only when no
 * view is passed in, and falls back to a stock icon when the value cannot be used. Bitmap_process
 * is a static helper that decodes raw image bytes into a Bitmap.
 */
package ae.gov.evtavik;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ImageAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor with the caller's own list, which is kept rather than copied, so
	 * the caller's later changes to it show here.
	 */
	private ArrayList<HashMap<String, Object>> MyArr = new ArrayList<HashMap<String, Object>>();

	public ImageAdapter(Context c,
			ArrayList<HashMap<String, Object>> myArrList) {
		context = c;
		MyArr = myArrList;
	}

	public int getCount() {
		return MyArr.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the map at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View myView = convertView;
		// A new holder is made on every call and only holds the ImageView for the rest of this
		// call.
		ViewHolder viewHolder = new ViewHolder();

		// A recycled convertView is reused, and every call sets the image of its own position.
		if (convertView == null) {
			LayoutInflater myLayoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			myView = myLayoutInflater.inflate(R.layout.gallery_image_item, null);
		}
			viewHolder.imageView = (ImageView) myView
					.findViewById(R.id.grid_imageview);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			try {
				// setBackground exists from API 16; older devices use setBackgroundDrawable
				// instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					viewHolder.imageView.setBackground(getBitmapDrawable((Bitmap) MyArr.get(position).get("ImageThumBitmap")));
				} else {
					viewHolder.imageView.setBackgroundDrawable(getBitmapDrawable((Bitmap) MyArr.get(position).get("ImageThumBitmap")));
				}
			} catch (Exception e) {
				// Reached when the stored value is not a Bitmap or the position is out of range.
				// The icon is set as the image over whatever background the view already had.
				viewHolder.imageView.setImageResource(android.R.drawable.ic_menu_report_image);
			}

		return myView;
	}

	public BitmapDrawable getBitmapDrawable(Bitmap mBitmap) {
		return new BitmapDrawable(context.getResources(), mBitmap);
	}

	/**
	 * Decodes the whole array at full size (sample size 1) using a 32 KB temporary buffer. It
	 * returns null when the bytes are not a decodable image, and a null array throws at
	 * buffArray.length.
	 */
	public static Bitmap Bitmap_process(byte[] buffArray) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		options.inSampleSize = 1;
		return BitmapFactory.decodeByteArray(buffArray, 0,
				buffArray.length, options);
	}

}
