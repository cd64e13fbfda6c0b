/*
 * Home tab screen with three tiles. Services switches the activity to its service tab. Media and
 * suggestions each push a new fragment into the tab content area. A push replaces the content with
 * an animated fragment transaction and also records the fragment in the activity's static
 * customBackStack map under the current tab tag, which the activity's back handling relies on.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.MyImageLoader;
import ae.gov.evtavik.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class HomeFragment extends Fragment implements View.OnClickListener {

	MainHomeActivity mActivity;
	LinearLayout mLinearLayoutServices;
	LinearLayout mLinearLayoutMedia;
	LinearLayout mLinearLayoutSuggestions;
	RelativeLayout parentLayout;
	FragmentManager fragmentManager;
	FragmentTransaction transaction;
	ImageView mImageViewTopBanner;
	MyImageLoader mImageLoader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mActivity = (MainHomeActivity) getActivity();
		// Shows the title and both top icons, which other screens hide.
		mActivity.setTopTitle(R.string.tab_home);
		mActivity.visiblityTopIcon(View.VISIBLE);
		mActivity.visiblityTopHelpIcon(View.VISIBLE);
		mImageLoader = new MyImageLoader(mActivity);
		parentLayout = (RelativeLayout) view.findViewById(R.id.fragment_home_relative_main);
		mLinearLayoutServices = (LinearLayout) view.findViewById(R.id.fragment_home_linear_services);
		mLinearLayoutMedia = (LinearLayout) view.findViewById(R.id.fragment_home_linear_media);
		mLinearLayoutSuggestions = (LinearLayout) view.findViewById(R.id.fragment_home_linear_suggestions);
		mImageViewTopBanner = (ImageView) view.findViewById(R.id.fragment_home_image_top);
		
		mLinearLayoutServices.setOnClickListener(this);
		mLinearLayoutMedia.setOnClickListener(this);
		mLinearLayoutSuggestions.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.fragment_home_linear_services:
			mActivity.selectServiceTab();
			break;
		case R.id.fragment_home_linear_media:
			onClickButton(new ListMediaFragment());
			break;
		case R.id.fragment_home_linear_suggestions:
			onClickButton(new SuggestionsFragment());
			break;
		default:
			break;
		}
	}

	/**
	 * Each pushed fragment gets an empty argument bundle. The push happens only when the static
	 * back-stack map and tab host both exist; otherwise the click does nothing.
	 */
	private void onClickButton(Fragment mFragment) {
		Bundle bundle = new Bundle();
		mFragment.setArguments(bundle);
		if (MainHomeActivity.customBackStack != null && MainHomeActivity.mTabHost!=null && mFragment != null){
		transaction = getActivity().getSupportFragmentManager()
				.beginTransaction();
		// Enter and exit animations for the push, then the pair used when it is popped back.
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		transaction.replace(R.id.realtabcontent, mFragment);
		// Keeps the tab's own stack list in step with the transaction. The list for the current
		// tab tag must already exist in the map, or get returns null here.
		MainHomeActivity.customBackStack.get(MainHomeActivity.mTabHost.getCurrentTabTag()).add(mFragment);
		transaction.commit();
		}
	}
}
