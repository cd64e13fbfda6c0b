/*
 * Shows the media menu: a list filled from the string array resource list_media, where tapping a
 * row swaps in a news or gallery fragment through the hosting MainHomeActivity. onCreateView
 * inflates the layout and sets the activity's top title. It hides the activity's two top icons,
 * then binds the inner adapter and the click listener. The adapter draws each array entry as a
 * title with an icon chosen by position. Taps are routed through onClickButton, which hands the
 * chosen fragment to the activity.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ListMediaFragment extends Fragment implements View.OnClickListener {

	ListView mListViewServices;

	ServicesAdapter mServicesAdapter;

	MainHomeActivity mActivity;

	FragmentManager fragmentManager;
	FragmentTransaction transaction;

	TrackYourRequestFragment mTrackYourRequestFragment;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_services, container,
				false);

		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// MainHomeActivity, and every later call here depends on it.
		mActivity = (MainHomeActivity) getActivity();
		mActivity.setTopTitle(R.string.title_media);
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);

		mListViewServices = (ListView) view
				.findViewById(R.id.fragment_services_listview);
		// The adapter keeps the resource array as is, so the row count equals the array length.
		mServicesAdapter = new ServicesAdapter(getResources()
				.getStringArray(R.array.list_media));
		mListViewServices.setAdapter(mServicesAdapter);
		// A transparent cache colour hint stops the list from painting a solid colour
		// behind rows while it scrolls.
		mListViewServices.setCacheColorHint(Color.TRANSPARENT);
		mListViewServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment mFragment = null;
				// Row 0 opens news and row 1 opens the gallery; any other row leaves mFragment
				// null, so the tap does nothing.
				if (position == 0) {
					mFragment = new NewsFragment();
				} else if (position == 1) {
					mFragment = new FragmentGallery();
				}
				if (mFragment != null) {
					// Both branches make the same call, so the fragment type does not change what
					// happens.
					if (mFragment instanceof FragmentGallery) {

						onClickButton(mFragment);

					} else {
						onClickButton(mFragment);

					}
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}

	}

	/**
	 * Passes an empty Bundle, so the new fragment receives no arguments from this menu.
	 */
	private void onClickButton(Fragment mFragment) {

		Bundle mBundle = new Bundle();

		mActivity.onReplaceFragment(mFragment, mBundle);

	}

	private class ServicesAdapter extends BaseAdapter {

		private String[] listValues;

		LayoutInflater mInflater;

		public ServicesAdapter(String[] listItem) {
			listValues = listItem;

			mInflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return listValues.length;
		}

		@Override
		public Object getItem(int id) {
			// Returns the position itself, boxed as an Integer, not the row's string.
			return id;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused and only filled in again; a new row is inflated only
			// when none is offered.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.row_services, parent, false);
			}
			TextView mTextViewTitle = (TextView) view
					.findViewById(R.id.row_services_textview_text);
			mTextViewTitle.setText(listValues[position]);
			ImageView mImageView = (ImageView) view
					.findViewById(R.id.row_services_imageview_left);
			// The icon depends on position alone: row 0 gets the news icon and every other row
			// gets the gallery icon.
			if (position == 0) {
				mImageView.setImageResource(R.drawable.icon_news);
			} else {
				mImageView.setImageResource(R.drawable.icon_gallary);
			}

			return view;
		}

	}
}
