/*
 * Lists the services from R.array.list_services and opens the chosen one on the Services tab's
 * stack through onReplaceFragment. ServicesAdapter draws each row with its text and either a
 * calculator icon or a tracking icon.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.R;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The Services tab: one row per R.array.list_services entry. Rows 0 to 3 open the end-of-service
 * calculator, the previous-service calculator, request tracking and request number recovery.
 */
public class ServicesFragment extends Fragment {

	MainHomeActivity mActivity;
	ListView mListViewServices;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_services, container,
				false);
		mActivity = (MainHomeActivity) getActivity();
		mActivity.setTopTitle(R.string.tab_services);
		// This list shows both header icons, which the inner screens hide.
		mActivity.visiblityTopIcon(View.VISIBLE);
		mActivity.visiblityTopHelpIcon(View.VISIBLE);

		mListViewServices = (ListView) view
				.findViewById(R.id.fragment_services_listview);
		mListViewServices.setAdapter(new ServicesAdapter(getResources()
				.getStringArray(R.array.list_services)));
		mListViewServices.setCacheColorHint(Color.TRANSPARENT);
		mListViewServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment mFragment;
				// The row's position, not its text, chooses the screen, so the array order must
				// match these branches.
				if (position == 0) {
					mFragment = new CalculateEndOfServicesFragment();
				} else if (position == 1) {
					mFragment = new CalculatePreviousServicesFragment();
				} else if (position == 2) {
					mFragment = new TrackYourRequestFragment();
				} else {
					// Any position from 3 on opens the request number screen.
					mFragment = new GetYourRequestFragment();
				}
				// Passes an empty bundle, not null, as the arguments.
				mActivity.onReplaceFragment(mFragment, new Bundle());
			}
		});
		return view;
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
			// Returns the position itself, not the row's text.
			return id;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row may be reused, so the text and icon must be set on every call.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.row_services, parent, false);
			}
			((TextView) view.findViewById(R.id.row_services_textview_text))
					.setText(listValues[position]);
			// The two calculators get the calculator icon, the two request screens the tracking icon.
			((ImageView) view.findViewById(R.id.row_services_imageview_left))
					.setImageResource(position < 2 ? R.drawable.icon_calculator
							: R.drawable.icon_track_req);
			return view;
		}
	}
}
