/*
 * Hosts the whole app in one activity: a header with a title and two icons, and a TabHost whose
 * tabs only choose which stack of fragments fills R.id.realtabcontent. Each tab tag maps to its
 * own Stack in customBackStack. The bottom entry of a stack is the tab's first screen and the top
 * entry is the screen on show; onReplaceFragment, removeLastFragment, onBackToHome and
 * onBackPressed push and pop these stacks. The language tab never shows a screen: it switches the
 * language and restarts the activity, which rebuilds every stack. On start, a background call
 * compares the server's version with the installed one, and the help icon loads the guideline list
 * before opening it.
 */
package ae.gov.evtavik;

import ae.gov.evtavik.fragments.AboutUsFragment;
import ae.gov.evtavik.fragments.ContactUsFragment;
import ae.gov.evtavik.fragments.HomeFragment;
import ae.gov.evtavik.fragments.ListGuidelineFragment;
import ae.gov.evtavik.fragments.ServicesFragment;
import ae.gov.evtavik.fragments.UserProfileFragment;
import ae.gov.evtavik.handler.MobilePath_Handler;
import ae.gov.evtavik.vo.HelpVo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The launcher: a header with the title, the profile and help icons, and five bottom tabs. Each tab
 * keeps its own stack of fragments in customBackStack; the language tab switches the language and
 * restarts the screen.
 */
public class MainHomeActivity extends FragmentActivity implements TabHost.OnTabChangeListener {

	/** The unique name of this app's category, whose Keywords hold the current version. */
	static final String MOBILE_PATH = "mobile.path.android";

	public MyApplication mApplication;
	public AllMethods mAllMethods;
	/**
	 * GuidelineCall replaces this with the freshly parsed list just before ListGuidelineFragment
	 * opens.
	 */
	public ArrayList<HelpVo> mListGuidelineData = new ArrayList<HelpVo>();
	public static TabHost mTabHost;
	/**
	 * Static, but rebuilt in every onCreate, so the stacks belong to the activity instance that
	 * built them.
	 */
	public static HashMap<String, Stack<Fragment>> customBackStack;

	TextView mTextViewTitle;
	ImageView mImageViewOption, mImageViewHelp;
	ProgressDialog mProgressDialog;
	String mTabHome, mTabServices, mTabAboutUs, mTabContactUs, mTabLang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mApplication = (MyApplication) getApplication();
		// Runs before super.onCreate and setContentView, so nothing on this screen loads before
		// the language is set.
		mApplication.updateLanguage();
		// From the second start on, the stored language wins over the device's.
		mApplication.mEditor.putBoolean(getString(R.string.pref_is_first_time), false).commit();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_content);
		mAllMethods = new AllMethods();

		mTextViewTitle = (TextView) findViewById(R.id.header_textview_title);
		mImageViewOption = (ImageView) findViewById(R.id.header_imageview_option);
		mImageViewHelp = (ImageView) findViewById(R.id.header_imageview_help);
		mImageViewOption.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Pushed on whichever tab is current, so back returns to that tab's previous
				// screen.
				onReplaceFragment(new UserProfileFragment(), null);
			}
		});
		mImageViewHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mAllMethods.check_Internet(MainHomeActivity.this)) {
					// The argument is the category unique name sent to the guideline service.
					new GuidelineCall().execute("guidelines");
				} else {
					mAllMethods.alertDialogForValidation(MainHomeActivity.this, getTopTitle(),
							getString(R.string.validation_internet_notavailable), false);
				}
			}
		});

		mTabHome = getString(R.string.tab_home_id);
		mTabServices = getString(R.string.tab_services_id);
		mTabAboutUs = getString(R.string.tab_aboutus_id);
		mTabContactUs = getString(R.string.tab_contactus_id);
		mTabLang = getString(R.string.tab_lang_id);
		// Must exist before addTab, which puts an empty stack in it for each tag, and before
		// onTabChanged reads from it.
		customBackStack = new HashMap<String, Stack<Fragment>>();
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup before tabs can be added.
		mTabHost.setup();
		addTab(mTabHome, R.string.tab_home, R.drawable.tab_home_unselected);
		addTab(mTabServices, R.string.tab_services, R.drawable.tab_services_unselected);
		addTab(mTabAboutUs, R.string.tab_aboutus, R.drawable.tabe_about_unselected);
		addTab(mTabContactUs, R.string.tab_contactus, R.drawable.tab_contact_unselected);
		addTab(mTabLang, R.string.tab_lang, R.drawable.tab_lang_unselected);
		mTabHost.setOnTabChangedListener(this);
		// Adding the first tab already made Home current, but that happened before the listener
		// was set, so no callback came; this call shows Home's first screen.
		onTabChanged(mTabHome);

		if (mAllMethods.check_Internet(this)) {
			new VersionCall().execute("");
		}
	}

	private void addTab(String tag, int label, int icon) {
		// The indicator is the bottom row layout with the tab's icon and label; the tab's own
		// content is an empty View, because screens live in the fragment container.
		View indicator = getLayoutInflater().inflate(R.layout.tabs_bottom, null);
		((ImageView) indicator.findViewById(R.id.tab_image)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.tab_text)).setText(label);
		customBackStack.put(tag, new Stack<Fragment>());
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(MainHomeActivity.this);
			}
		}));
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals(mTabLang)) {
			// Restarting rebuilds the tabs and stacks, so every tab comes back on its first
			// screen.
			mApplication.changeLanguage();
			finish();
			startActivity(new Intent(this, MainHomeActivity.class));
			return;
		}
		Stack<Fragment> stack = customBackStack.get(tabId);
		// A tab's first screen is created on its first visit; any tag not listed here gets
		// HomeFragment.
		if (stack.isEmpty()) {
			if (tabId.equals(mTabServices))
				stack.push(new ServicesFragment());
			else if (tabId.equals(mTabAboutUs))
				stack.push(new AboutUsFragment());
			else if (tabId.equals(mTabContactUs))
				stack.push(new ContactUsFragment());
			else
				stack.push(new HomeFragment());
		}
		// Coming back to a tab shows the top of its stack, so the tab reopens where it was left.
		showFragment(stack.peek(), 0, 0);
	}

	private void showFragment(Fragment fragment, int enter, int exit) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Zero means no animation, as on tab switches.
		if (enter != 0)
			transaction.setCustomAnimations(enter, exit);
		// replace keeps one fragment in the container; only the stack remembers the others.
		transaction.replace(R.id.realtabcontent, fragment);
		transaction.commit();
	}

	/** Opens the fragment on top of the current tab's stack. */
	public void onReplaceFragment(Fragment fragment, Bundle bundle) {
		// A null bundle is accepted, as the profile icon passes one; arguments are set before the
		// fragment is shown.
		fragment.setArguments(bundle);
		customBackStack.get(mTabHost.getCurrentTabTag()).push(fragment);
		showFragment(fragment, R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/** Goes back one screen in the current tab; a tab's first screen stays. */
	public void removeLastFragment() {
		Stack<Fragment> stack = customBackStack.get(mTabHost.getCurrentTabTag());
		// With one entry the tab is on its first screen, which stays, so nothing happens.
		if (stack.size() > 1) {
			stack.pop();
			showFragment(stack.peek(), R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	/** Leaves the current screens and shows the Home tab's first screen. */
	public void onBackToHome() {
		String current = mTabHost.getCurrentTabTag();
		for (String tag : new String[] { current, mTabHome }) {
			Stack<Fragment> stack = customBackStack.get(tag);
			// Trims both the current tab and Home back to their first screens.
			while (stack.size() > 1)
				stack.pop();
		}
		// Switching to the tab already shown fires no onTabChanged, so Home's root is shown here
		// directly; otherwise the switch fires onTabChanged, which shows it.
		if (current.equals(mTabHome))
			showFragment(customBackStack.get(mTabHome).peek(), R.anim.slide_in_left, R.anim.slide_out_right);
		else
			mTabHost.setCurrentTabByTag(mTabHome);
	}

	public void selectServiceTab() {
		mTabHost.setCurrentTabByTag(mTabServices);
	}

	@Override
	public void onBackPressed() {
		// On a tab's first screen, back falls through to the default, which leaves the activity.
		if (customBackStack.get(mTabHost.getCurrentTabTag()).size() > 1)
			removeLastFragment();
		else
			super.onBackPressed();
	}

	public void setTopTitle(int title) {
		mTextViewTitle.setText(title);
	}

	public void setTopTitle(String title) {
		mTextViewTitle.setText(title);
	}

	public String getTopTitle() {
		return mTextViewTitle.getText().toString();
	}

	public void visiblityTopIcon(int visibility) {
		mImageViewOption.setVisibility(visibility);
	}

	public void visiblityTopHelpIcon(int visibility) {
		mImageViewHelp.setVisibility(visibility);
	}

	/** Touching anything in the view but a text field hides the keyboard. */
	public void hideKeyboardOnTouch(View view) {
		// Text fields keep their own touches so they can still take focus.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyboard(v);
					// Returning false lets the touch go on to clicks and scrolling;
					// setOnTouchListener also replaces any listener the view already had.
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			// Recurses so every view in the tree gets the listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				hideKeyboardOnTouch(((ViewGroup) view).getChildAt(i));
		}
	}

	public void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Makes a new parser on every call and attaches the given handler.
	 */
	private static XMLReader newReader(DefaultHandler handler) throws Exception {
		SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
		XMLReader reader = parser.getXMLReader();
		reader.setContentHandler(handler);
		return reader;
	}

	/** Asks for this app's current version and offers the upgrade when it differs from the installed one. */
	class VersionCall extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// getLangCode must hold a whole number here, because it is parsed to an int for this
			// call.
			String response = new WebService(MainHomeActivity.this).GetCategoryByUniqueName(1,
					Integer.parseInt(mApplication.getLangCode()), "Category", MOBILE_PATH);
			try {
				MobilePath_Handler handler = new MobilePath_Handler();
				newReader(handler).parse(new InputSource(new StringReader(response)));
				// A parse failure or a missing path gives null, and onPostExecute then does
				// nothing.
				return handler.getmMobilePath() == null ? null : handler.getmMobilePath().getappVersion();
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String version) {
			// Skips an activity that is finishing, such as one the language tab has just replaced.
			if (version == null || isFinishing())
				return;
			// The server's version is stored even when no dialog follows.
			mApplication.setVersion(version);
			String installed;
			try {
				installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (Exception e) {
				return;
			}
			// Compares plain strings, so any difference offers the upgrade, for example "1.2"
			// against "1.2.0".
			if (!version.equals(installed)) {
				new AlertDialog.Builder(MainHomeActivity.this).setTitle(R.string.Dialogtitle)
						.setMessage(R.string.Dialogmessage)
						.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Opens this package's page through the market scheme.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
										+ getPackageName())));
							}
						}).setNegativeButton(R.string.button_close, null).show();
			}
		}
	}

	/** Loads the guideline list into mListGuidelineData and opens it. */
	class GuidelineCall extends AsyncTask<String, Void, ArrayList<HelpVo>> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(MainHomeActivity.this);
			mProgressDialog.setMessage(getString(R.string.dialog_loading));
			// Not cancellable, so the screen stays blocked until onPostExecute dismisses the
			// dialog.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<HelpVo> doInBackground(String... params) {
			String response = new WebService(MainHomeActivity.this).GetGenericContentByCategoryUniqueName("1",
					mApplication.getLangCode(), params[0]);
			final ArrayList<HelpVo> list = new ArrayList<HelpVo>();
			try {
				newReader(new DefaultHandler() {
					StringBuilder text = new StringBuilder();

					public void startElement(String uri, String localName, String qName, Attributes attributes) {
						// Cleared at every start tag, so text holds only the text of the innermost
						// element being read.
						text.setLength(0);
						// Each GenericContentView starts a new guideline, and the Title and
						// Content that follow fill the last one.
						if (localName.equalsIgnoreCase("GenericContentView"))
							list.add(new HelpVo());
					}

					public void characters(char[] ch, int start, int length) {
						text.append(ch, start, length);
					}

					public void endElement(String uri, String localName, String qName) {
						// A Title or Content before any GenericContentView is ignored.
						if (list.isEmpty())
							return;
						if (localName.equalsIgnoreCase("Title"))
							list.get(list.size() - 1).setHelpTitle(text.toString());
						else if (localName.equalsIgnoreCase("Content"))
							list.get(list.size() - 1).setHelpDetail(text.toString());
					}
				}).parse(new InputSource(new StringReader(response)));
			} catch (Exception e) {
				// A parse error gives null, which onPostExecute treats the same as an empty list.
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HelpVo> list) {
			mProgressDialog.dismiss();
			// Both a parse failure and a reply without guidelines show the failure message and
			// open nothing.
			if (list == null || list.isEmpty()) {
				mAllMethods.alertDialogForValidation(MainHomeActivity.this, getTopTitle(),
						getString(R.string.alert_sent_failed), false);
				return;
			}
			mListGuidelineData = list;
			onReplaceFragment(new ListGuidelineFragment(), new Bundle());
		}
	}
}
