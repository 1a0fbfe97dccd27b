/*
 * Builds the account screen as a fragment that swaps views inside one placeholder layout: a
 * settings menu list, a web page, or a rates panel. onCreateView picks the menu strings and the
 * exit row from the "no_net" preference, then calls setProfile, which shows the menu and sends
 * each row tap to a wizard, a dialog, a browser, logout or exit. Background tasks and remote
 * callbacks report results in alert dialogs and can write the balance to preferences or pass it to
 * the host activity. The host activity must implement Messanger and be a SipHome.
 */
package com.dalrera.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrera.dialer.Adapter.MyMenuAdapter;
import com.dalrera.dialer.Remote.RemoteData;
import com.dalrera.dialer.Remote.ScreenGraphics;
import com.dalrera.dialer.Remote.SocialMedia;
import com.dalrera.dialer.acitivites.Codec;
import com.dalrera.dialer.acitivites.SipHome;
import com.dalrera.dialer.interfaces.Messanger;
import com.dalrera.dialer.service.OutgoingCallHandler;
import com.dalrera.dialer.utils.Compatibility;
import com.dalrera.dialer.utils.Log;
import com.dalrera.dialer.utils.PreferencesProviderWrapper;
import com.dalrera.dialer.wizards.BasePrefsWizard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;

@SuppressLint("SetJavaScriptEnabled")
public class MyAccount extends Fragment implements RemoteData.OnRemoteCompleated, Messanger
{
	/**
	 * Request code that onActivityResult checks before broadcasting a SIP restart request.
	 */
	private static final int CHANGE_PREFS = 1;
	private SipHome sipHome;

	LinearLayout contentPlaceHolder;

	ProgressBar pb;
	/**
	 * Menu row positions counted from 0, so codec is row 0, account 1, advanced 2, callback 3,
	 * refill 4 and logout 5.
	 */
	int DISPLAY_CODEC = 0;

	int DISPLAY_ACCOUNT = DISPLAY_CODEC + 1;
	int DISPLAY_ADVANCE = DISPLAY_ACCOUNT + 1;
	int DISPLAY_CALLBACK = DISPLAY_ADVANCE + 1;
	int DISPLAY_REFILL = DISPLAY_CALLBACK + 1;
	int LOGOUT = DISPLAY_REFILL + 1;
	/**
	 * Set in onCreateView: 0 when "no_net" is true, otherwise 10. When it is 0 it equals
	 * DISPLAY_CODEC, and because the click handler tests EXIT first, row 0 then exits instead of
	 * opening codecs.
	 */
	int EXIT;

	/**
	 * Static, so the number survives across instances; GetRefill reads it as the voucher to
	 * submit.
	 */
	static String numForVoucher = "";
	static String num1 = "";
	static String num2 = "";
	Messanger messanger;
	Button cancel;
	SocialMedia media;
	/**
	 * Static and assigned in onCreateView; GetRates needs it to style its back button, so that
	 * task must run after the view is created.
	 */
	private static ScreenGraphics graphics;
	/**
	 * 0 while the menu list is shown (setProfile) and 1 while a web page is shown (redirecToWeb).
	 */
	public static int viewPosition = 0;

	ListView lv, account;
	HistoryAdapter historyAdapter;
	SimpleAdapter adapter;
	MyMenuAdapter mainadapter;
	ImageButton chsn1, chsn2;
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	/**
	 * Backs the menu adapter; each entry maps "acc_item" to one menu label.
	 */
	ArrayList<HashMap<String, String>> mainlist = new ArrayList<HashMap<String, String>>();
	/**
	 * Number whose rates GetRates looks up; the task reads this field, not its params.
	 */
	String numForRate = "";
	TextView sel, des, dilpre, cur;
	Button rateBack;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private PreferencesProviderWrapper prefProviderWrapper;
	Button refilHistoBack;

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement Messanger;
		// remoteCompleated later sends the balance through this reference.
		messanger = (Messanger) activity;
		super.onAttach(activity);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View v = inflater.inflate(R.layout.accountplaceholder, container, false);
		contentPlaceHolder = (LinearLayout) v.findViewById(R.id.placeholder);
		media = (SocialMedia) v.findViewById(R.id.socialMedia1);
		media.setShareBody("Hi, I am using CallBridge to make cheap calls and manage my account.");
		media.setMarkaetURI("com.callbridge.dialer");
		media.setVisibility(View.GONE);
		media.setTwiterURI("http://www.twitter.com/samplecalls");
		media.setFacebookPageURI("http://www.facebook.com/samplecalls");
		// The editor is kept for later writes in openAlert and GetRefill, and each write there
		// calls commit.
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = pref.edit();
		pb = (ProgressBar) v.findViewById(R.id.pb);
		pb.setVisibility(View.GONE);

		graphics = ScreenGraphics.getInstance(getActivity(), false);
		sipHome = (SipHome) getActivity();
		// The preference chooses both the label array and EXIT, so the exit index has to match the
		// chosen array.
		if (pref.getBoolean("no_net", false)) {
			EXIT = 0;
			createMainList(getResources().getStringArray(R.array.menue_list1));
		} else {
			EXIT = 10;
			createMainList(getResources().getStringArray(R.array.menue_list));
		}
		// Needs contentPlaceHolder and mainlist to be set already, so it comes last.
		setProfile();
		return v;
	}

	/**
	 * Clears first so that repeated calls replace the rows and do not add them twice; the
	 * "acc_item" key must match the from array that setProfile passes to MyMenuAdapter.
	 */
	private void createMainList(String... args) {
		mainlist.clear();
		for (String item : args) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("acc_item", item);
			mainlist.add(hm);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHANGE_PREFS:
			// After the broadcast, control falls through to default, which only breaks.
			getActivity().sendBroadcast(new Intent("com.unicall.dialer.service.ACTION_SIP_REQUEST_RESTART"));

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces the placeholder with a WebView showing url, with cache and history cleared first.
	 * Its client returns true from shouldOverrideUrlLoading, so links tapped in the page do not
	 * navigate; only the URL loaded here is shown.
	 */
	public void redirecToWeb(String url) {

		View view = getActivity().getLayoutInflater().inflate(R.layout.about_page, null);
		WebView webView = (WebView) view.findViewById(R.id.web_view);
		webView.setWebViewClient(new AppWebViewClients(getActivity()));
		webView.clearCache(true);
		webView.clearHistory();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.loadUrl(url);
		contentPlaceHolder.removeAllViews();
		contentPlaceHolder.addView(view);
		viewPosition = 1;

	}

	/**
	 * Inflates the menu list, binds it to mainlist, installs the row click handler and puts it in
	 * the placeholder. send(0) and the rates back button call it to return to the menu.
	 */
	private void setProfile() {
		View v = getActivity().getLayoutInflater().inflate(R.layout.myaccount, null);
		account = (ListView) v.findViewById(R.id.account);
		mainadapter = new MyMenuAdapter(getActivity(), mainlist, R.layout.accountlist_item, new String[] { "acc_item" },
				new int[] { R.id.acc_item });
		account.setAdapter(mainadapter);
		account.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

				// The order of tests matters, since EXIT may equal another index (see EXIT).
				if (index == EXIT) {
					getActivity().finish();
					// After this activity finishes, the home screen is started in a new task, so
					// the app leaves the foreground without closing the process.
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);

				} else if (index == DISPLAY_ACCOUNT) {
					// Opens the basic account wizard for account id 1; the ADVANCED branch below
					// uses the same id.
					Intent intent = new Intent();
					intent.setClass(getActivity(), BasePrefsWizard.class);
					intent.putExtra("wizard", "BASIC");
					intent.putExtra("id", 1L);
					startActivity(intent);
				} else if (index == DISPLAY_CODEC) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), Codec.class);
					startActivity(intent);
				} else if (index == DISPLAY_ADVANCE) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), BasePrefsWizard.class);
					intent.putExtra("wizard", "ADVANCED");
					intent.putExtra("id", 1L);
					startActivity(intent);
				} else if (index == DISPLAY_CALLBACK) {
					// Shows a dialog filled in with the saved callback number. Save stores the
					// trimmed text under "callbacknum", and Cancel saves nothing.
					View tview = getActivity().getLayoutInflater().inflate(R.layout.voucher, null);
					final EditText num = (EditText) tview.findViewById(R.id.vcode);
					num.setText(pref.getString("callbacknum",""));
					Log.d("sk", pref.getString("callbacknum", "anon"));
					System.out.println("ak = "+pref.getString("callbacknum","anon"));
					num.setBackgroundColor(Color.parseColor("#b3b3b3"));
					final AlphaDialog alpha = new AlphaDialog(getActivity(), tview);
					alpha.show();
					alpha.headTextView.setText("My mobile number");
					alpha.headTextView.setTextSize(16);
					alpha.headTextView.setTextColor(getActivity().getResources().getColor(R.color.grayA9A9A9));
					alpha.headTextView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeueBold.ttf"));
					
					alpha.mid.setBackgroundColor(Color.TRANSPARENT);
					alpha.head.setPadding(12, 1, 1, 2);
					alpha.head.setBackgroundColor(Color.TRANSPARENT);
					alpha.foot.setBackgroundColor(Color.TRANSPARENT);
					
					alpha.setIcon(R.drawable.ic_menu_compose);
					alpha.setPositiveBtnBG(R.color.light_orange);
					alpha.setPositiveBtnText("Save");
					alpha.setNegativeBtnText("Cancel");
					alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {

						public void positive(View v) {
							MyApplication.getPref().edit().putString("callbacknum", num.getText().toString().trim()).commit();
						}
					});

				} else if (index == DISPLAY_REFILL) {

					// Username and password are passed through Uri.encode, so characters such as
					// '&' or spaces cannot break the query; a missing value becomes an empty
					// parameter. The page opens in an external browser.
					String url = "http://portal.example:8007/client/mobile/userinfo_mobile.php?user=" + Uri.encode(MyApplication.getPref().getString("username", "")) + "&pass=" + Uri.encode(MyApplication.getPref().getString("password", ""));
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);

				} 
				else if (index == LOGOUT) {
					// Disconnects SIP, disables the receiver for outgoing calls with DONT_KILL_APP
					// so the disable alone does not stop the app, and then kills this process.
					sipHome.disconnect(true);
					ComponentName receiver = new ComponentName(getActivity(), OutgoingCallHandler.class);
					// Disable the broadcast receiver that intercept the
					// outing call
					PackageManager pm = getActivity().getPackageManager();
					pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
					android.os.Process.killProcess(android.os.Process.myPid());
					getActivity().finish();
				}
			}
		});
		// The list is then shown in place of any earlier content in the placeholder.
		mainadapter.notifyDataSetChanged();
		contentPlaceHolder.removeAllViews();
		contentPlaceHolder.addView(v);
		viewPosition = 0;
	}

	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Action bar placement is used on Ice Cream Sandwich and later or on tablet screens;
		// otherwise the item stays in the overflow menu.
		final boolean showInActionBar = Compatibility.isCompatible(Build.VERSION_CODES.ICE_CREAM_SANDWICH) || Compatibility.isTabletScreen(getActivity());
		int showAsAction = showInActionBar ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER;

		MenuItem delMenu = menu.add(R.string.callLog_delete_all);
		delMenu.setIcon(android.R.drawable.ic_menu_delete).setShowAsAction(showAsAction);
		// Returning true consumes the tap; this listener does nothing else.
		delMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				return true;
			}
		});
	}

	/**
	 * Adapter for history rows. Each row's call button copies that row's number into the dialer
	 * field and switches to the first tab.
	 */
	public class HistoryAdapter extends SimpleAdapter {
		Context context;

		public HistoryAdapter(Context context, List<HashMap<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);
			Button call = (Button) view.findViewById(R.id.call);
			call.setBackgroundResource(R.drawable.local_access_selection);
			// The row view is stored on the button so the shared click logic can find that row's
			// "calledto" text. It is set again on every getView, so recycled rows point to their
			// current content.
			call.setTag(view);
			call.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TextView calledto = (TextView) ((View) v.getTag()).findViewById(R.id.calledto);
					// Moves to tab 0 (the numpad) only when another tab is selected.
					if (SipHome.mTabsAdapter.mCurrentPosition > 0) {
						SipHome.mViewPager.setCurrentItem(0, true);
					}
					NumpadFragment.etSipNum.getText().clear();
					// stripSeparators leaves only dialable characters; for example "+44 20-7946"
					// becomes "+44207946".
					NumpadFragment.etSipNum.append(PhoneNumberUtils.stripSeparators(calledto.getText().toString()));
				}
			});
			return view;
		}
	}

	/**
	 * Messanger callback: id 0 rebuilds and shows the menu and returns true; any other id returns
	 * false.
	 */
	public boolean send(int id, Bundle b) {
		if (id == 0) {
			setProfile();
			return true;

		}
		return false;
	}

	/**
	 * Handles only results whose id equals DISPLAY_REFILL (4). It reads the first "response"
	 * element, shows its "error" text as the status, and passes a non-empty "newbal" to the host
	 * as "bal" with message id 5. A parsing failure shows a communication error, and so does a
	 * null result.
	 */
	public void remoteCompleated(RemoteData.RemoteProperty result) {

		if (result != null) {
			if (result.getId() == DISPLAY_REFILL) {
				try {
					Element el = (Element) result.getDocument().getElementsByTagName("response").item(0);

					CustomAlertDialog.showAlert(getActivity(), null, null, "Status", result.getValue(el, "error"), false, "Ok", true, "Back", true, null);

					if (result.getValue(el, "newbal") != null && !result.getValue(el, "newbal").equals("")) {
						Bundle b = new Bundle();
						b.putString("bal", result.getValue(el, "newbal"));
						messanger.send(5, b);
					}

				} catch (Exception e) {
					CustomAlertDialog.showAlert(getActivity(), null, null, "Status", "Communication Error", false, "Ok", true, "Back", true, null);
				}
			}
		} else {
			CustomAlertDialog.showAlert(getActivity(), null, null, "Error", "Communication Error", false, "Ok", true, "Back", true, null);
		}
	}

	/**
	 * Asks for confirmation, then clears the stored username and password and disconnects. If no
	 * connection is valid for incoming calls, a toast first lists the incoming networks that will
	 * restart, but only when there are any.
	 */
	private void openAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// set title
		alertDialogBuilder.setTitle("Alert");
		// set dialog message

		alertDialogBuilder.setMessage("Do you want to delete login account and signout");
		alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// delete old values
				editor.putString("username", "").commit();
				editor.putString("password", "").commit();
				prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
				if (prefProviderWrapper.isValidConnectionForIncoming()) {
					// Set only on the valid-connection path, before the disconnect.
					prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", true);
					sipHome.disconnect(true);
				} else {

					ArrayList<String> names = prefProviderWrapper.getAllIncomingNetworks();
					if (names.size() > 0) {
						String msg = getString(R.string.disconnect_and_will_restart, TextUtils.join(", ", names));
						Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
					}
					sipHome.disconnect(true);
				}
			}
		});

		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Looks up rates for numForRate in the background. Any exception leaves the result null, which
	 * shows an error dialog. Otherwise the placeholder shows the rates panel, whose back button
	 * returns to the menu.
	 */
	class GetRates extends AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {

			HashMap<String, String> rate = null;
			try {
				// Keys "sel", "des", "dp" and "cur" are read in onPostExecute; a missing key shows
				// as empty text.
				rate = Balance.getRates(getActivity(), numForRate);
			} catch (ParseException e) {
			} catch (Exception e) {
			}
			return rate;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (result != null) {
				View va = getActivity().getLayoutInflater().inflate(R.layout.rates, null);

				sel = (TextView) va.findViewById(R.id.sel);
				des = (TextView) va.findViewById(R.id.des);
				dilpre = (TextView) va.findViewById(R.id.dilpre);
				cur = (TextView) va.findViewById(R.id.cur);
				sel.setText(result.get("sel"));
				des.setText(result.get("des"));
				dilpre.setText(result.get("dp"));
				cur.setText(result.get("cur"));

				rateBack = (Button) va.findViewById(R.id.rateback);
				rateBack.setBackgroundDrawable(graphics.getSLTRDrawable(2, "login_btn_color"));
				rateBack.setTextColor(Color.WHITE);
				rateBack.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						setProfile();
					}
				});

				contentPlaceHolder.removeAllViews();
				contentPlaceHolder.addView(va);

			} else {
				CustomAlertDialog.showAlert(getActivity(), null, null, "Error", "Communication Error", false, "Ok", true, "Back", true, null);
			}

			// Runs on both paths so the progress bar is hidden whether the lookup worked or
			// failed.
			pb.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	/**
	 * Submits numForVoucher as a refill in the background. Every exception gives null, which shows
	 * a communication error dialog.
	 */
	class GetRefill extends AsyncTask<String, String, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... params) {

			HashMap<String, String> refill = null;
			try {
				refill = Balance.getRefill(getActivity(), numForVoucher);
			} catch (ParseException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
			return refill;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (result != null) {

				// The server's "error" text is shown as the status even when the refill worked.
				CustomAlertDialog.showAlert(getActivity(), null, null, "Status", result.get("error"), false, "Ok", true, "Back", true, null);

				if (result.get("newbal") != null && !result.get("newbal").equals("")) {

					// Stored as, for example, "Credit : 12.50" for newbal " 12.50 ", under the key
					// "acccount_bal" exactly as written.
					editor.putString("acccount_bal", "Credit : " + result.get("newbal").trim());
					editor.commit();
				}

			} else {
				CustomAlertDialog.showAlert(getActivity(), null, null, "Error", "Communication Error", false, "Ok", true, "Back", true, null);
			}

			pb.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	/**
	 * Shows a modal "Loading..." dialog as soon as it is built and dismisses it when the page
	 * finishes loading, so one client serves exactly one page load.
	 */
	public class AppWebViewClients extends WebViewClient {
		private ProgressDialog progressBar;

		public AppWebViewClients(Context act) {
			// initialize the dialog
			progressBar = new ProgressDialog(act);
			progressBar.setMessage("Loading...");
			progressBar.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true; // Indicates WebView to NOT load the url;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.dismiss();
		}

	}
}
