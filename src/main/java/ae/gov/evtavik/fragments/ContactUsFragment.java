/*
 * Shows contact details for one of three offices, picked with a radio group, on a Google map and
 * in a web view. Each pick sets currentIndex and a unique name. If that office's slot in the three
 * parallel arrays is still empty, a getContactDetails task fetches XML from WebService.
 * ParseContactDetails then fills the slots on the background thread, and onPostExecute calls
 * setContactData on the UI thread. Cached slots are shown straight away, so each office is fetched
 * at most once per fragment instance unless a fetch finds no content. When the view or the
 * fragment goes away, the embedded map fragment is removed and the app's cache directory is
 * deleted.
 */
package ae.gov.evtavik.fragments;

import ae.gov.evtavik.MainHomeActivity;
import ae.gov.evtavik.R;
import ae.gov.evtavik.WebService;
import ae.gov.evtavik.views.TouchyWebView;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ContactUsFragment extends Fragment implements View.OnClickListener {
	//Top title name
	String mStringAlertTitle;
	
    TextView mTextViewTempTitle, mTextViewName, mTextViewAddress,
            mTextViewNumber, mButtonCall, mButtonEmail;
    LinearLayout mLinearLayoutCall, mLinearLayoutEmail;
    private WebService mWebService;
    
    public GoogleMap mGoogleMap;
    String MarkerName;
    LatLng mLatLng;
    MarkerOptions mMarkerOptions;
    CheckBox mCheckBoxSatellite;

    /**
     * Index into the three parallel arrays below: 0, 1 and 2 match the Abu Dhabi, Al Ain and
     * western radio buttons. The parser also uses it, at parse time, to choose which slot to
     * write.
     */
    int currentIndex = 0;
    String mStringPopUpName;
    /**
     * Unique name sent to the web service. Its default matches currentIndex 0, so the fetch
     * started from onCreateView fills slot 0.
     */
    String mStringCurrentUniqueName = "abu.dhabi";
    /**
     * Per-office cache filled by the parser. A null address slot means the office has no content
     * yet, and selecting it starts a new fetch.
     */
    String[] mStringAddress=new String[3];
    String[] mStringLatitude=new String[3];
    String[] mStringLongitude=new String[3];
    
    int id;
    	
    //Webview for description html format
    TouchyWebView mWebView;
    
    //Progress dialog
  	private ProgressDialog mProgressDialog;
  	
  	RadioGroup mRadioGroup;
  	/**
  	 * Set by the parser when it meets the result element and cleared in onPreExecute, so
  	 * onPostExecute only acts on a response that had one.
  	 */
  	boolean isDataRecieved;
  	getContactDetails mContactDetails;
  	View view;
  	
  	//Activity
  	MainHomeActivity mActivity;
  	
  	//Fragment Manager
  	FragmentManager fragmentManager;
  	FragmentTransaction transaction;
  	
  	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MainHomeActivity) getActivity();
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_contactus, container, false);
        mActivity=(MainHomeActivity)getActivity();
        
		mStringAlertTitle=getString(R.string.tab_contactus);		         
        // Puts the contact-us title in the activity's top bar, shows the top icon and hides the
        // help icon while this screen is up.
        mActivity.setTopTitle(mStringAlertTitle);
		mActivity.visiblityTopIcon(View.VISIBLE);
		mActivity.visiblityTopHelpIcon(View.INVISIBLE);
        // Getting reference to the SupportMapFragment

        SupportMapFragment mapFragment = (SupportMapFragment) mActivity
                .getSupportFragmentManager().findFragmentById(
                        R.id.fragment_contactus_details_map);
        // The map can be null here. addMarker() and the satellite toggle check for that first.
        mGoogleMap = mapFragment.getMap();

        if (mGoogleMap != null) {
            // Enabling map controls and MyLocation Layer of Google Map
            mGoogleMap.getUiSettings().setCompassEnabled(true);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            // The map controls are only set up when getMap returned a map, so a null map simply
            // has none of them.
            mGoogleMap.setMyLocationEnabled(true);

        }

        mWebView = (TouchyWebView) view.findViewById(R.id.description_web);

        mTextViewTempTitle = (TextView) view
                .findViewById(R.id.fragment_contactus_textview_tempTitle);
        mTextViewName = (TextView) view
                .findViewById(R.id.fragment_contactus_textview_name);
        mTextViewAddress = (TextView) view
                .findViewById(R.id.fragment_contactus_textview_address);
        mTextViewNumber = (TextView) view
                .findViewById(R.id.fragment_contactus_textview_number);

        mLinearLayoutCall = (LinearLayout) view
                .findViewById(R.id.fragment_contactus_linear_call);
        mLinearLayoutCall.setOnClickListener(this);

        mLinearLayoutEmail = (LinearLayout) view
                .findViewById(R.id.fragment_contactus_linear_email);
        mLinearLayoutEmail.setOnClickListener(this);
        mCheckBoxSatellite = (CheckBox) view
                .findViewById(R.id.fragment_contactus_details_checkbox_satellite);
        mCheckBoxSatellite
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // With no map there is nothing to switch, so toggling the checkbox does
                        // nothing.
                        if (mGoogleMap == null) {
                            return;
                        }
                        if (isChecked) {
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        } else {
                            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        }

                    }
                });
        mRadioGroup = (RadioGroup) view
                .findViewById(R.id.fragment_contactus_radiogroup);
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each branch moves the marker to a fixed coordinate pair at once, before
                        // any data arrives. setContactData may later replace it with the server's
                        // coordinates.
                        if (checkedId == R.id.fragment_contactus_radio_abudhabi) {
                        	currentIndex =0;
                        	mStringPopUpName = getString(R.string.contact_abudhabi_name);
                            mStringCurrentUniqueName = "abu.dhabi";
                            addMarker(getString(R.string.contact_abudhabi_name),"",24.421772, 54.448347);
                        } else if (checkedId == R.id.fragment_contactus_radio_alain) {
                        	currentIndex =1;
                        	mStringPopUpName = getString(R.string.contact_alain_name);
                            mStringCurrentUniqueName = "al.ain";
                            addMarker(getString(R.string.contact_alain_name),"",24.223328, 55.758089);
                        } else if (checkedId == R.id.fragment_contactus_radio_western) {
                        	currentIndex =2;
                        	mStringPopUpName = getString(R.string.contact_western_name);
                            mStringCurrentUniqueName = "western.region.new";
                            addMarker(getString(R.string.contact_western_name),"",23.674719, 53.700208);
                        }
                        // Example: choosing Al Ain sets currentIndex to 1 and the unique name
                        // "al.ain". If mStringAddress[1] is still null it fetches, or shows an
                        // offline alert; otherwise it redraws from the cache with no network call.
                        if (mStringAddress[currentIndex] == null) {
                            if (mActivity.mAllMethods.check_Internet(mActivity)) {
								mContactDetails = new getContactDetails();
								mContactDetails.execute();
							} else {
								// Internet not available alert dialog
								mActivity.mAllMethods
								.alertDialogForValidation(
										mActivity,
										mStringAlertTitle,
										getString(R.string.validation_internet_notavailable),
										true);
							}

                        } else {
                            setContactData();
                        }
                    }
                });

        mWebService = new WebService(getActivity());

        // The temporary title is never shown; the name comes from the fetched HTML instead.
        mTextViewTempTitle.setVisibility(View.GONE);
        mStringPopUpName = getString(R.string.contact_abudhabi_name);
        
        // Initial load for the default office at index 0. Without internet only the alert appears,
        // and the text stays empty until a radio selection succeeds.
        if (mActivity.mAllMethods.check_Internet(mActivity)) {
			mContactDetails = new getContactDetails();
			mContactDetails.execute();
		} else {
			// Internet not available alert dialog
			mActivity.mAllMethods
			.alertDialogForValidation(
					mActivity,
					mStringAlertTitle,
							getString(R.string.validation_internet_notavailable),
							true);
		}
        
        // id is an instance field starting at 0, so the first view this instance creates gets id 0
        // and any later one gets the next number.
        view.setId(id);
        id++;     
        return view;
    }

    /**
     * Does nothing when the map is null. Otherwise it leaves exactly one green marker on the map
     * and zooms the camera to it.
     */
    public void addMarker(String title, String snippet, double lat, double lon) {
        if (mGoogleMap != null) {

            LatLng mLatLng = new LatLng(lat, lon);
            // Clearing first removes the previous office's marker, so switching offices never
            // leaves two pins.
            mGoogleMap.clear();
            mMarkerOptions = new MarkerOptions();
            mMarkerOptions.position(mLatLng);
            mMarkerOptions.title(title);
            mMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            mGoogleMap.addMarker(mMarkerOptions);
            // Zoom level 16 is fixed for every office.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng,
                    16));
            
            mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // Returning null here makes the map keep its default info-window frame and put
                    // getInfoContents' view inside it.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    // The bubble shows only the marker's title, inflated from row_textview; the
                    // snippet passed to addMarker is not displayed.
                    View v = mActivity.getLayoutInflater().inflate(
                            R.layout.row_textview, null);
                    TextView info = (TextView) v.findViewById(R.id.row_textview_text);
                    info.setText(marker.getTitle());

					return v;
                }
            });

        }

    }

    /**
     * Precondition: the current slot must hold content. This is only called after the parser saw
     * a result with content or from a filled cache slot. An office without coordinates keeps the
     * marker where the radio button put it.
     */
    public void setContactData() {

        // The same HTML is used three ways: as plain text for the marker title, as styled text in
        // mTextViewName, and as raw markup in the web view.
        MarkerName = Html.fromHtml(mStringAddress[currentIndex]).toString();
        mTextViewName.setText(Html.fromHtml(mStringAddress[currentIndex]));
        mWebView.getSettings().setJavaScriptEnabled(true);
        // An empty base URL and UTF-8 encoding render the content string directly; JavaScript is
        // enabled just before.
        mWebView.loadDataWithBaseURL("", mStringAddress[currentIndex], "text/html",
                "UTF-8", "");
        mWebView.setVerticalScrollBarEnabled(false);
        System.out.println("Contact US : "+Html.fromHtml(mStringAddress[currentIndex]));
        mTextViewAddress.setVisibility(View.GONE);
        mTextViewNumber.setVisibility(View.GONE);

        // Both coordinates must be present. The parser fills latitude from GeoCoordinateY and
        // longitude from GeoCoordinateX, and parseDouble throws NumberFormatException on
        // non-numeric text.
        if (mStringLatitude[currentIndex] != null && mStringLongitude[currentIndex] != null) {
            addMarker(MarkerName,"", Double.parseDouble(mStringLatitude[currentIndex]),
                    Double.parseDouble(mStringLongitude[currentIndex]));
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

 case R.id.fragment_contactus_linear_call:
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent mIntentCall = new Intent(Intent.ACTION_DIAL);
			mIntentCall.setData(Uri.parse("tel:" + 5550100));
			startActivity(mIntentCall);
			break;

		case R.id.fragment_contactus_linear_email:

			// ACTION_SENDTO with a mailto URI limits the chooser to email apps, with the recipient
			// already set.
			startActivity(Intent.createChooser(
					new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",	
							"contact@support.example", null)),
					"Send Email"));

			break;

		default:
			break;
		}

    }

    /**
     * Replaces the map fragment with a new SupportMapFragment only when one is already in the
     * container. The transaction is committed in either case.
     */
    public void addMap() {

        this.transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();

        FragmentManager fmanager = mActivity.getSupportFragmentManager();
        Fragment fragment = fmanager
                .findFragmentById(R.id.fragment_contactus_details_map);

        Fragment mapFragment = new SupportMapFragment();

        if (fragment != null) {

            transaction.replace(R.id.fragment_contactus_details_map,
                    mapFragment);
        }

        transaction.commit();
    }

    @Override
    public void onDetach() {

        handleMapError();
        super.onDetach();
    }

    @Override
    public void onDestroyView() {

        handleMapError();
        super.onDestroyView();
    }

    /**
     * Removes the embedded map fragment so that it does not outlive this screen, printing any
     * exception, and then deletes the cache directory.
     */
    public void handleMapError() {
        try {

            Fragment fragment = mActivity
                    .getSupportFragmentManager().findFragmentById(
                            R.id.fragment_contactus_details_map);
            // onDestroyView and onDetach both call this method, so the null check lets the second
            // call skip the removal once the fragment is gone.
            if (fragment != null) {

                getFragmentManager().beginTransaction().remove(fragment)
                        .commit();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

         trimCache(getActivity());
    }

    /**
     * Deletes the whole cache directory, including the directory itself, and ignores any failure.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete that stops at the first child that can't be deleted and returns false,
     * leaving the rest in place. For a plain file it returns the result of delete().
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Sets right alignment on the three text views on every configuration change, whatever
     * newConfig holds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        mTextViewName.setGravity(Gravity.RIGHT);
        mTextViewAddress.setGravity(Gravity.RIGHT);
        mTextViewNumber.setGravity(Gravity.RIGHT);

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
    	// Cancelling with interruption stops a running fetch from reaching onPostExecute after the
    	// fragment is destroyed. The dialog is then dismissed so it does not leak.
    	if(mContactDetails!=null){
    		mContactDetails.cancel(true);
    	}
    	//Progress Dialog
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
		super.onDestroy();
	}

    /**
	 * Asynchronously get Contact details from server dynamically
	 * 
	 */
	@SuppressLint("NewApi")
	public class getContactDetails extends AsyncTask<String, Void, Void> {

		/**
		 * Raw XML from the web service; it stays empty if there is no internet or the call fails.
		 */
		String response = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A spinner that can't be cancelled blocks input until onPostExecute dismisses it.
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

			isDataRecieved = false;

		}

		@Override
		protected Void doInBackground(String... params) {

			try {

				// Getting data
				if (mActivity.mAllMethods.check_Internet(mActivity)) {

					// The request passes "1", the app's language code and the unique name chosen
					// at the time of the call.
					response = mWebService
							.GetGenericContentByUniqueName("1",
									mActivity.mApplication.getLangCode(),
									mStringCurrentUniqueName);

					SAXParserFactory spf = SAXParserFactory
							.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Never resolve external entities from the response
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) {
							// Every external entity resolves to empty input, so the parse never
							// loads outside content.
							return new InputSource(new StringReader(""));
						}
					});
					ParseContactDetails mParseContactDetails = new ParseContactDetails();
					xr.setContentHandler(mParseContactDetails);

					InputSource inputSource = new InputSource();
					inputSource.setEncoding("UTF-8");
					// The response is already a decoded string, so it is read as a character
					// stream; the encoding setting does not change how it is read.
					inputSource.setCharacterStream(new StringReader(response));

					xr.parse(inputSource);

				}

			} catch (Exception e) {
				// Parse or network errors are only printed. onPostExecute still runs, and with
				// isDataRecieved false it shows nothing new.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Progress Dialog
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// Both checks must hold, which meets setContactData's precondition.
			if (isDataRecieved && mStringAddress[currentIndex] != null) {
				setContactData();
			}

		}
	}

    /**
     * Parsing contact details from xml format
     *
     */
    public class ParseContactDetails extends DefaultHandler {

        /**
         * The handler never sets or reads this field.
         */
        public Context mContext;
        Boolean currentElement = false;
        String currentValue = "";
        String currentTag = "";

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {

            // Each new element resets the text buffer and becomes the current tag.
            currentValue = "";
            currentElement = true;
            currentTag = localName;
            // Seeing the result element marks the response as received, even if it has no Content
            // element.
            if (currentTag
                    .equalsIgnoreCase("GetGenericContentByUniqueNameResult")) {
                isDataRecieved = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            currentElement = false;
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            if (currentElement) {
                // SAX may deliver one element's text in several chunks, so they are joined here.
                currentValue = currentValue + new String(ch, start, length);
            }

            // currentTag is not cleared in endElement, so text between elements after Content
            // reassigns the same unchanged buffer.
            if (currentTag.equalsIgnoreCase("Content")) {
                mStringAddress[currentIndex] = currentValue;

            } else if (currentTag.equalsIgnoreCase("GeoCoordinateY")) {
                // Y is stored as latitude and X as longitude, which is the order setContactData
                // passes to LatLng.
                mStringLatitude[currentIndex] = currentValue;

            } else if (currentTag.equalsIgnoreCase("GeoCoordinateX")) {
            	mStringLongitude[currentIndex] = currentValue;
            }
        }

    }
}
