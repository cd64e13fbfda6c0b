/*
 * Lists guideline titles taken from the activity's mListGuidelineData and opens a
 * GuidelineDetailFragment for the tapped row. It passes that entry's detail text and this screen's
 * title in the argument bundle. The adapter reads the activity list on every call, so the row
 * count and row text follow whatever that list holds when the list view asks.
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

import java.util.ArrayList;

public class ListGuidelineFragment extends Fragment implements View.OnClickListener {

	MainHomeActivity mActivity;
	ListView mListViewGuieline;
	ArrayList<String> mListGuidlineTitle;
	ArrayList<String> mListGuidlineDetail;
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	GuidelineAdapter mGuidelineAdapter;
	String mStringAlertTitle;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_services, container,
				false);
		mActivity = (MainHomeActivity) getActivity();
		mStringAlertTitle = getString(R.string.title_guideline);
		mActivity.setTopTitle(mStringAlertTitle);

		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);
		mListViewGuieline = (ListView) view
				.findViewById(R.id.fragment_services_listview);
		// A transparent cache hint stops the list from drawing an opaque background while
		// scrolling.
		mListViewGuieline.setCacheColorHint(Color.TRANSPARENT);
		// The row position indexes the same activity list the adapter reads, so a tap opens the
		// entry shown on that row.
		mListViewGuieline.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Fragment mFragment = new GuidelineDetailFragment();
				onClickButton(mFragment, position);
			}
		});

		mGuidelineAdapter = new GuidelineAdapter();
		mListViewGuieline.setAdapter(mGuidelineAdapter);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * The keys match what GuidelineDetailFragment.setData reads: detail text under
	 * intent_guideline_detail and title under intent_help_title.
	 */
	private void onClickButton(Fragment mFragment, int position) {
		Bundle mBundle = new Bundle();
		mBundle.putString(getString(R.string.intent_guideline_detail), mActivity.mListGuidelineData.get(position).getHelpDetail());
		mBundle.putString(getString(R.string.intent_help_title), mStringAlertTitle);
		mActivity.onReplaceFragment(mFragment, mBundle);
	}

	/**
	 * Adapter that reads the activity's guideline list directly instead of keeping its own copy.
	 */
	private class GuidelineAdapter extends BaseAdapter
	{
		LayoutInflater mInflater;
		public GuidelineAdapter()
		{
			mInflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		/**
		 * Zero entries gives an empty list without error.
		 */
		@Override
		public int getCount() {
			return mActivity.mListGuidelineData.size();
		}
		@Override
		public Object getItem(int id) {
			return id;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is offered and inflates a new one only when none is
			// given.
			View view=convertView;
			if(view==null)
				view=mInflater.inflate(R.layout.row_services, parent, false);

			TextView mTextViewTitle=(TextView) view.findViewById(R.id.row_services_textview_text);
			mTextViewTitle.setText(mActivity.mListGuidelineData.get(position).getHelpTitle());
			ImageView imageViewLeft = (ImageView) view.findViewById(R.id.row_services_imageview_left);
			// INVISIBLE rather than GONE, so the hidden icon still takes up its space and titles
			// stay aligned with rows that show an icon.
			imageViewLeft.setVisibility(View.INVISIBLE);
			return view;
		}
	}
}
