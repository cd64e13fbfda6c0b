/*
 * Shows the media gallery as a grid. GalleryCall fetches the gallery list, ParseGallery collects
 * the image paths, and GalleryCall then downloads and decodes each image in turn in the background
 * before handing the list to ImageAdapter. The list is kept in mListImages on the fragment, so
 * when the view is rebuilt, such as after going back to this screen, the grid refills without a
 * new download.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.ImageAdapter;
import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyImageLoader;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The media gallery: loads the gallery list, downloads and decodes each image, and shows them in a
 * grid through ImageAdapter.
 */
public class FragmentGallery extends Fragment {

	MainHomeActivity mActivity;
	GridView mGridView;
	String mStringAlertTitle;
	private ProgressDialog mProgressDialog;
	/**
	 * Null until GalleryCall succeeds; holds one map per image path, in document order.
	 */
	ArrayList<HashMap<String, Object>> mListImages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_grid_gallery, container,
				false);
		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle = getString(R.string.title_gallery);
		mActivity.setTopTitle(mStringAlertTitle);
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);
		mGridView = (GridView) view.findViewById(R.id.gridView);

		// Images already loaded are shown again when the screen comes back.
		if (mListImages != null) {
			mGridView.setAdapter(new ImageAdapter(mActivity, mListImages));
		} else if (mActivity.mAllMethods.check_Internet(mActivity)) {
			new GalleryCall().execute("");
		} else {
			// When offline with nothing loaded, OK on this alert leaves the gallery, since there
			// is nothing to show.
			mActivity.mAllMethods.alertDialogForValidation(mActivity,
					mStringAlertTitle,
					getString(R.string.validation_internet_notavailable), true);
		}
		return view;
	}

	public class GalleryCall extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			// The empty string passed to execute is sent as the last argument of the list request.
			String response = new WebService(mActivity).GetMediaList("1",
					mActivity.mApplication.getLangCode(), params[0]);
			// An empty reply counts as a failure, like a parse error.
			if (response.length() == 0)
				return null;
			ParseGallery mParseGallery = new ParseGallery();
			try {
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(mParseGallery);
				xr.parse(new InputSource(new StringReader(response)));
			} catch (Exception e) {
				return null;
			}
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (String path : mParseGallery.mListPaths) {
				byte[] data = MyImageLoader.download(WebService.mainURL + "/"
						+ path.replace(" ", "%20"));
				// A failed image still gets an entry with a null bitmap, so the list has one item
				// per path.
				Bitmap bitmap = data == null ? null : ImageAdapter.Bitmap_process(data);
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ImageThumBitmap", bitmap);
				list.add(item);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> list) {
			mProgressDialog.dismiss();
			// Null, from an empty reply or a parse error, shows an alert but stays on the screen;
			// an empty list still sets an empty grid.
			if (list == null) {
				mActivity.mAllMethods.alertDialogForValidation(mActivity,
						mStringAlertTitle, getString(R.string.alert_sent_failed),
						false);
				return;
			}
			mListImages = list;
			mGridView.setAdapter(new ImageAdapter(mActivity, mListImages));
		}
	}

	/** Collects the ImageThumb path of every MediaGalleryView. */
	class ParseGallery extends DefaultHandler {
		ArrayList<String> mListPaths = new ArrayList<String>();
		StringBuilder currentValue = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Cleared at each start tag so the text of each ImageThumb is read on its own.
			currentValue.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			currentValue.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Every ImageThumb element is collected, whatever element contains it.
			if (localName.equalsIgnoreCase("ImageThumb"))
				mListPaths.add(currentValue.toString());
		}
	}
}
