/*
 * Fills the track result screen from its arguments. Each row in fields pairs a TextView with the
 * string resource whose value is the argument key, and the date is reformatted afterwards.
 * getArguments must not be null, so the fragment has to be opened with a bundle.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows a tracked request: number, subject, date, type, reply and status, from the intent_track_*
 * arguments that TrackYourRequestFragment sends.
 */
public class TrackResultFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_track_result, container,
				false);
		MainHomeActivity mActivity = (MainHomeActivity) getActivity();
		mActivity.setTopTitle(R.string.title_track_your_req);
		mActivity.visiblityTopIcon(View.INVISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);

		Bundle mBundle = getArguments();
		// A key missing from the bundle gives null, which leaves that TextView empty.
		int[][] fields = {
				{ R.id.fragment_track_result_textview_value_req_id, R.string.intent_track_req_id },
				{ R.id.fragment_track_result_textview_value_subject, R.string.intent_track_subject },
				{ R.id.fragment_track_result_textview_value_date, R.string.intent_track_date },
				{ R.id.fragment_track_result_textview_value_type, R.string.intent_track_type },
				{ R.id.fragment_track_result_textview_value_desc, R.string.intent_track_desc },
				{ R.id.fragment_track_result_textview_value_status, R.string.intent_track_status } };
		for (int[] field : fields) {
			((TextView) view.findViewById(field[0])).setText(mBundle
					.getString(getString(field[1])));
		}
		// The services send the date as yyyy-MM-dd'T'HH:mm:ss; show it as the news dates are shown
		TextView mTextViewDate = (TextView) view
				.findViewById(R.id.fragment_track_result_textview_value_date);
		// Reads back the raw date just set and replaces it with the reformatted text.
		mTextViewDate.setText(new NewsDetailsFragment()
				.setDateFormate(mTextViewDate.getText().toString()));
		return view;
	}
}
