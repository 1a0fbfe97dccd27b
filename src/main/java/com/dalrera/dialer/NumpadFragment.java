/*
 * Runs the dial pad screen of a SIP softphone: it keeps a number field, inserts keypad characters
 * at the cursor, plays local DTMF tones through a Handler, and sends DTMF to the SDK session of
 * the current line when online. The dial button opens the in-call screen with the entered number.
 * The callback button sends that number and a stored callback number to a server in a background
 * task. A login request through RemoteData fetches the credit text, which remoteCompleated parses
 * and passes to setBalance(String) for display. A connectivity receiver and a registration
 * receiver are active only between onResume and onPause; both end in setStatus, which sets the
 * status label and enables or disables the outgoing call handler component.
 */
package com.dalrera.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.portsip.PortSipSdk;
import com.dalrera.dialer.Remote.RemoteData;
import com.dalrera.dialer.acitivites.InCallActivity;
import com.dalrera.dialer.acitivites.SipHome;
import com.dalrera.dialer.interfaces.Messanger;
import com.dalrera.dialer.service.OutgoingCallHandler;
import com.dalrera.dialer.util.DailPadNumber;
import com.dalrera.dialer.util.FontStyle;
import com.dalrera.dialer.utils.PreferencesWrapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class NumpadFragment extends Fragment implements RemoteData.OnRemoteCompleated,
		DailPadNumber {
	// Request code that onActivityResult matches to treat a result as a picked contact.
	public static final int SELECT_CONTACT = 10;
	// Placeholder credit text; bal starts with it and the offline branch of mReceiver shows it
	// again.
	public static final String DEFAULT_BALANCE = "--.--";

	// Static, so other classes can read and write the number being typed; every keypad edit
	// inserts at its cursor position.
	public static EditText etSipNum;
	public static TextView status;
	private ImageButton one;
	private ImageButton two;
	private ImageButton three;
	private ImageButton four;
	private ImageButton five;
	private ImageButton six;
	private ImageButton seven;
	private ImageButton eight;
	private ImageButton nine;
	private ImageButton star;
	public static TextView txtips;
	private ImageButton sharp;
	public static TextView balance;
	ImageButton zero;
	private MyItemClickListener myItemClickListener;

	private Button tv_dial;
	public static CheckBox cbConfrence;
	Messanger messanger;

	/**
	 * ibEditdelete and ibEditdelete1 delete the digit before the cursor,
	 * callBack requests a callback to the entered number
	 */
	private ImageButton ibEditdelete, ibEditdelete1;
	ImageButton callBack;

	Uri notification;
	Ringtone tone;

	private TableLayout dialerPad;
	private ImageButton contactBook;
	SharedPreferences prefs;
	// Read in onCreate from the system "tone when dialing" setting, with a default of 1, so a
	// missing setting counts as enabled.
	private static boolean mDTMFToneEnabled;
	// Guards mToneGenerator across creation in onCreate, use in playTone and release in onDestroy.
	private Object mToneGeneratorLock = new Object();
	// Static so that killToast and onPause can cancel the last tip shown by showTips.
	private static Toast toast;
	private Context context = null;

	public static TextView tv_plus, tv_zero;
	private PreferencesWrapper prefsWrapper;

	private static final String TEXT_MODE_KEY = "text_mode";
	// Controls whether the callback path strips separators from the number; it is saved under
	// TEXT_MODE_KEY and restored in onCreateView.
	public static boolean isDigit;

	FontStyle fontStyle;

	private SipHome sipHome;
	CallDialogActivity broad = new CallDialogActivity();

	private static final int DTMF_DURATION_MS = 120;

	private static final int PLAY_TONE = 1;
	private ToneGenerator mToneGenerator;
	// Maps keypad characters to ToneGenerator constants, with '#' mapped to TONE_DTMF_P and '*'
	// mapped to TONE_DTMF_S.
	private static final HashMap<Character, Integer> mToneMap = new HashMap<Character, Integer>();
	static {
		mToneMap.put('1', ToneGenerator.TONE_DTMF_1);
		mToneMap.put('2', ToneGenerator.TONE_DTMF_2);
		mToneMap.put('3', ToneGenerator.TONE_DTMF_3);
		mToneMap.put('4', ToneGenerator.TONE_DTMF_4);
		mToneMap.put('5', ToneGenerator.TONE_DTMF_5);
		mToneMap.put('6', ToneGenerator.TONE_DTMF_6);
		mToneMap.put('7', ToneGenerator.TONE_DTMF_7);
		mToneMap.put('8', ToneGenerator.TONE_DTMF_8);
		mToneMap.put('9', ToneGenerator.TONE_DTMF_9);
		mToneMap.put('0', ToneGenerator.TONE_DTMF_0);
		mToneMap.put('#', ToneGenerator.TONE_DTMF_P);
		mToneMap.put('*', ToneGenerator.TONE_DTMF_S);
	}
	// Index of the line that keypad DTMF is sent to; when conference is switched off, this line is
	// the one left off hold.
	public static int _CurrentlyLine = 0;
	private MyApplication myApplication;

	// Last text passed to setBalance(String); the registration receiver shows it again when it
	// gets "online".
	public static String bal = DEFAULT_BALANCE;
	// Set by dialPadNumber before the view exists; onCreateView copies it into the field once and
	// then clears it.
	private static String contactNumber;

	@Override
	public void onAttach(Activity activity) {
		// Both fields are created only once. The cast throws ClassCastException if the host
		// activity does not implement Messanger.
		super.onAttach(activity);
		if (prefsWrapper == null) {
			prefsWrapper = new PreferencesWrapper(getActivity());
		}
		if (messanger == null) {
			messanger = (Messanger) activity;
		}
	}

	BroadcastReceiver bReceiver;

	RelativeLayout topfield;
	public static CheckBox cbSendSdp;
	PortSipSdk sdk;

	public static CheckBox cbsendVideo, cbrecVideo;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(TEXT_MODE_KEY, isDigit);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Creates the tone generator at volume 80 on the DTMF stream and points the volume
			// keys at that stream. Any exception leaves tones disabled with no generator.
			// setBalance then starts the asynchronous credit fetch.
			mDTMFToneEnabled = Settings.System.getInt(getActivity()
					.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING,
					1) == 1;
			synchronized (mToneGeneratorLock) {
				if (mDTMFToneEnabled && mToneGenerator == null) {
					mToneGenerator = new ToneGenerator(
							AudioManager.STREAM_DTMF, 80);
					getActivity().setVolumeControlStream(
							AudioManager.STREAM_DTMF);
				}
			}
		} catch (Exception e) {
			mDTMFToneEnabled = false;
			mToneGenerator = null;
		}
		setBalance();
	}

	private void playTone(int tone) {
		// Plays for DTMF_DURATION_MS (120 ms), and only when the ringer is in normal mode, so
		// silent and vibrate modes mute the keypad. The lock keeps it from using a generator that
		// onDestroy is releasing.
		if (mDTMFToneEnabled) {
			AudioManager audioManager = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
			int ringerMode = audioManager.getRingerMode();
			if (ringerMode != AudioManager.RINGER_MODE_SILENT
					&& ringerMode != AudioManager.RINGER_MODE_VIBRATE) {
				synchronized (this.mToneGeneratorLock) {
					if (this.mToneGenerator != null) {

						this.mToneGenerator.startTone(tone, DTMF_DURATION_MS);
					}
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Throws ClassCastException unless the host is SipHome. The preferences name
		// "<package>_preferences" is the same file that Android's default shared preferences use.
		this.sipHome = (SipHome) getActivity();
		context = getActivity();
		fontStyle = new FontStyle(getActivity());
		if (savedInstanceState != null) {
			isDigit = savedInstanceState.getBoolean(TEXT_MODE_KEY, isDigit);
		}
		prefs = getActivity().getSharedPreferences(
				String.format("%s_preferences", getActivity().getPackageName()),
				Context.MODE_PRIVATE);

		myApplication = (MyApplication) context.getApplicationContext();
		sdk = myApplication.getPortSIPSDK();

		// With a null parent, the layout_ attributes on the root of the inflated layout are
		// ignored.
		View view = inflater.inflate(R.layout.numpad_fragment, null);

		notification = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		tone = RingtoneManager.getRingtone(getActivity(), notification);

		txtips = (TextView) view.findViewById(R.id.txtips);
		ibEditdelete = (ImageButton) view.findViewById(R.id.ibEditdelete);
		ibEditdelete1 = (ImageButton) view.findViewById(R.id.deleteButton1);
		balance = (TextView) view.findViewById(R.id.balance);
		status = (TextView) view.findViewById(R.id.call_status);
		tv_dial = (Button) view.findViewById(R.id.callImageBtn);

		callBack = (ImageButton) view.findViewById(R.id.callBackImageBtn);

		dialerPad = (TableLayout) view.findViewById(R.id.dialer_pad);
		etSipNum = (EditText) view.findViewById(R.id.etsipaddress);

		// Fills the field once with the number passed through dialPadNumber; clearing it means a
		// later recreation starts empty.
		etSipNum.setText(contactNumber);
		contactNumber = null;

		topfield = (RelativeLayout) view.findViewById(R.id.topField);

		cbSendSdp = (CheckBox) view.findViewById(R.id.sendSdp);
		cbConfrence = (CheckBox) view.findViewById(R.id.conference);
		
		cbsendVideo = (CheckBox) view.findViewById(R.id.sendVideo);
		cbrecVideo = (CheckBox) view.findViewById(R.id.acceptVideo);

		zero = (ImageButton) view.findViewById(R.id.zero);

		one = (ImageButton) view.findViewById(R.id.one);
		two = (ImageButton) view.findViewById(R.id.two);
		three = (ImageButton) view.findViewById(R.id.three);
		four = (ImageButton) view.findViewById(R.id.four);
		five = (ImageButton) view.findViewById(R.id.five);
		six = (ImageButton) view.findViewById(R.id.six);
		seven = (ImageButton) view.findViewById(R.id.seven);
		eight = (ImageButton) view.findViewById(R.id.eight);
		nine = (ImageButton) view.findViewById(R.id.nine);
		star = (ImageButton) view.findViewById(R.id.star);
		sharp = (ImageButton) view.findViewById(R.id.sharp);

		txtips.setTypeface(fontStyle.getCaviarDreamsBoldFont());

		etSipNum.setCursorVisible(true);
		// This replaces any value restored from saved state a few lines above.
		isDigit = prefsWrapper.startIsDigit();
		// With the "no_net" preference set, the dial button and the top field are hidden.
		if (MyApplication.getPref().getBoolean("no_net", false)) {
			tv_dial.setVisibility(View.GONE);
			topfield.setVisibility(View.GONE);
		}

		// Needs a non-empty field. If a callback number is stored, the entered number is
		// normalised and GetCallBack is started. Otherwise a dialog asks for the callback number,
		// and that press sends nothing.
		callBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!etSipNum.getText().toString().equals("")
						&& etSipNum.getText().toString() != null) {

					MyApplication.getPref().edit().putBoolean("balrec", true)
							.commit();
					String firstnum = MyApplication.getPref().getString(
							"callbacknum", "");
					if (firstnum != null && !firstnum.equals("")) {

						toCall = "";
						// Example: "00 44-20" becomes "004420" after stripSeparators, then "+4420"
						// after formatNumber. With isDigit false, the separators are kept.
						if (isDigit) {
							toCall = PhoneNumberUtils
									.stripSeparators(etSipNum.getText()
											.toString());
						} else {
							toCall = etSipNum.getText().toString();
						}
						toCall = formatNumber(toCall);
						// The field can be cleared because the number is already held in toCall,
						// which GetCallBack reads on its background thread.
						etSipNum.getText().clear();

						GetCallBack callBackTask = new GetCallBack();
						callBackTask.execute("");

					} else {
						// The Save button stores the trimmed text under "callbacknum", so the next
						// callback press takes the task branch.
						View tview = getActivity().getLayoutInflater().inflate(
								R.layout.voucher, null);
						final EditText num = (EditText) tview
								.findViewById(R.id.vcode);
						num.setBackgroundColor(Color.parseColor("#b3b3b3"));
						AlphaDialog alpha = new AlphaDialog(getActivity(),tview);
						alpha.show();
						alpha.headTextView
								.setText("Please Enter Default Callback Number");
						alpha.headTextView.setTextSize(16);
						alpha.headTextView.setTextColor(getActivity().getResources()
								.getColor(R.color.grayA9A9A9));
						alpha.headTextView.setTypeface(Typeface.createFromAsset(
								getActivity().getAssets(),
								"HelveticaNeueBold.ttf"));
						alpha.mid.setBackgroundColor(Color.TRANSPARENT);
						alpha.head.setPadding(12, 1, 1, 2);
						alpha.head.setBackgroundColor(Color.TRANSPARENT);
						alpha.foot.setBackgroundColor(Color.TRANSPARENT);
						alpha.setIcon(R.drawable.callback_btn);
						alpha.setPositiveBtnBG(R.color.light_orange);
						alpha.setPositiveBtnText("Save");
						alpha.setNegativeBtnText("Cancel");
						alpha.setAlphaPositiveListner(new AlphaDialog.AlphaListner() {
							@Override
							public void positive(View v) {
								MyApplication
										.getPref()
										.edit()
										.putString("callbacknum",
												num.getText().toString().trim())
										.commit();
							}
						});
					}
				} else {
					Toast.makeText(getActivity(),
							"First enter the number", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Long press on zero inserts '+' at the cursor
		zero.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The limit is 17 characters before insertion, so the field holds at most 18. The
				// tone plays even when nothing is inserted. Returning true consumes the long
				// press, so no click is delivered and no '0' is inserted.
				if (etSipNum.getText().length() <= 17) {
					int addNumPosition = etSipNum.getSelectionStart();
					StringBuffer buffer = new StringBuffer(etSipNum.getText());
					if (addNumPosition >= 0) {
						buffer.insert(addNumPosition, '+');
						etSipNum.setText(buffer.toString());
						etSipNum.setSelection(addNumPosition + 1);
					}
				}
				Message msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_0);
				mHandler.sendMessage(msg);
				return true;
			}
		});

		// A long press on either delete button clears the whole field; a single click goes to
		// MyItemClickListener and removes one character.
		ibEditdelete.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				etSipNum.setText("");
				return true;
			}
		});

		ibEditdelete1.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				etSipNum.setText("");
				return true;
			}
		});

		// One listener handles dial, both delete buttons, zero and every cell of the dialer table,
		// and branches on the view id.
		myItemClickListener = new MyItemClickListener();
		tv_dial.setOnClickListener(myItemClickListener);
		ibEditdelete.setOnClickListener(myItemClickListener);
		ibEditdelete1.setOnClickListener(myItemClickListener);

		zero.setOnClickListener(myItemClickListener);

		// The checked state is set before the listener is attached, so restoring it does not run
		// the conference logic.
		cbConfrence.setChecked(myApplication.isConference());
		cbConfrence.setOnCheckedChangeListener(new ConferenceBoxOnChange());
		setTableItemClickListener(dialerPad, myItemClickListener);
		// Calls connected() when an active network exists and is available, otherwise
		// disconnected(). It is registered in onResume and unregistered in onPause.
		this.bReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				if (networkInfo != null) {
					if (networkInfo.isAvailable()) {
						connected();
					} else {
						disconnected();
					}
				} else {
					disconnected();
				}
			}
		};
		return view;
	}

	// Written on the UI thread by the callback button and read in GetCallBack.doInBackground.
	String toCall;

	// Replaces a leading "00" with '+': "0044123" becomes "+44123", and "0123" stays as it is.
	// Only the first two characters are checked.
	public static String formatNumber(String toCall) {
		char plus = '+';
		if (toCall.startsWith("00")) {
			toCall = plus + toCall.substring("00".length());
		}
		return toCall;
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {

		if (reqCode == SELECT_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {

				// Reads Phone.NUMBER from the first row of the picked contact URI and puts it in
				// the field as it is, without formatNumber.
				Uri contactUri = data.getData();
				String[] projection = { Phone.NUMBER };

				Cursor cursor = getActivity().getContentResolver().query(
						contactUri, projection, null, null, null);
				cursor.moveToFirst();

				// Retrive the phoneNumber from the cursor
				int column = cursor.getColumnIndex(Phone.NUMBER);
				String number = cursor.getString(column);

				cursor.close();
				etSipNum.setText(number);
			}
		}
	}

	// Syncs SDK conference state with the checkbox. When not online, it unchecks the box and
	// forces conference mode off.
	private class ConferenceBoxOnChange implements OnCheckedChangeListener {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (!myApplication.isOnline()) {
				showTips("Not register, please regist at first.");
				buttonView.setChecked(false);
				myApplication.setConfrenceMode(false);
				return;
			}

			// Unchecking puts every active, unheld line except _CurrentlyLine on hold, then
			// destroys the conference.
			if (!isChecked) {
				myApplication.setConfrenceMode(false);
				Line[] lines = myApplication.getLines();
				for (int i = 0; i < MyApplication.LINE_COUNT; ++i) {

					if (!lines[i].getSessionState()) {
						continue;
					}

					if (!lines[i].getHoldState()) {
						if (i != _CurrentlyLine) {
							sdk.hold(lines[i].getSessionId());
							lines[i].setHoldState(true);
						}
					}
				}
				sdk.destroyConference();
				showTips("Taken off Conference");
			} else {
				int videoResolution = 2;
				// On success (return 0), each active line is taken off hold if held and joined to
				// the conference. On failure, the mode is cleared and the box unchecked;
				// unchecking calls this listener again with isChecked false.
				int rt = sdk.createConference(myApplication.getRemoteSurfaceView(),
						videoResolution, true);
				if (rt == 0) {
					showTips("Make conference succeeded");
					Line[] lines = myApplication.getLines();
					for (int i = 0; i < MyApplication.LINE_COUNT; ++i) {
						if (!lines[i].getSessionState()) {
							continue;
						}

						if (lines[i].getHoldState()) {
							sdk.unHold(lines[i].getSessionId());
						}
						sdk.joinToConference(lines[i].getSessionId());
						lines[i].setHoldState(false);
					}

					myApplication.setConfrenceMode(true);

				} else {
					showTips("Failed to create conference");
					myApplication.setConfrenceMode(false);
					buttonView.setChecked(false);
				}
			}
		}
	}

	// Handles keypad, delete and dial clicks by view id.
	class MyItemClickListener implements OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.one:

			case R.id.two:

			case R.id.three:

			case R.id.four:

			case R.id.five:

			case R.id.six:

			case R.id.seven:

			case R.id.eight:

			case R.id.nine:

			case R.id.star:

			case R.id.sharp:

				// The cases above fall through to here, and the id is turned into a single
				// character.
				String numberString = null;
				if (v.getId() == R.id.one) {
					numberString = "1";
				} else if (v.getId() == R.id.two) {
					numberString = "2";
				} else if (v.getId() == R.id.three) {
					numberString = "3";
				} else if (v.getId() == R.id.four) {
					numberString = "4";
				} else if (v.getId() == R.id.five) {
					numberString = "5";
				} else if (v.getId() == R.id.six) {
					numberString = "6";
				} else if (v.getId() == R.id.seven) {
					numberString = "7";
				} else if (v.getId() == R.id.eight) {
					numberString = "8";
				} else if (v.getId() == R.id.nine) {
					numberString = "9";
				} else if (v.getId() == R.id.star) {
					numberString = "*";
				} else if (v.getId() == R.id.sharp) {
					numberString = "#";
				}
				Session currentline = myApplication
						.findSessionByIndex(_CurrentlyLine);
				char number = numberString.charAt(0);
				int addNumPosition = etSipNum.getSelectionStart();
				StringBuffer buffer = new StringBuffer(etSipNum.getText());
				// Inserts only while the field is under 18 characters. Example: with "12|3"
				// (cursor at 2), pressing 5 gives "125|3". DTMF and the tone still happen when the
				// field is full.
				if (etSipNum.getText().length() < 18) {
					buffer.insert(addNumPosition, number);
					etSipNum.setText(buffer.toString());
					etSipNum.setSelection(addNumPosition + 1);
				}
				/**
				 * Here we will handle DTMF tone
				 */
				if (myApplication.isOnline() && currentline.getSessionState()) {
					// '*' is sent as code 10, '#' as 11, and a digit as its own value. The break
					// for '*' and '#' leaves the switch, so during a live session those two keys
					// play no local tone.
					if (number == '*') {
						sdk.sendDtmf(currentline.getSessionId(),
								0, 10, 160, true);
						break;
					} else if (number == '#') {
						sdk.sendDtmf(currentline.getSessionId(),
								0, 11, 160, true);
						break;
					} else {
						int sum = Integer.valueOf(numberString);
						sdk.sendDtmf(currentline.getSessionId(),
								0, sum, 160, true);
					}
				}

				if (number == '*') {
					Message msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_S);
					mHandler.sendMessage(msg);
				} else if (number == '#') {
					Message msg = mHandler.obtainMessage(PLAY_TONE, ToneGenerator.TONE_DTMF_P);
					mHandler.sendMessage(msg);
				} else {
					// For digits, the parsed value is passed as the tone because
					// ToneGenerator.TONE_DTMF_0 to TONE_DTMF_9 are the ints 0 to 9.
					int n = Integer.parseInt(numberString);
					Message msg = mHandler.obtainMessage(PLAY_TONE, n);
					mHandler.sendMessage(msg);
				}
				break;

			// Zero follows the same insert rule as the other keys but only plays the local tone;
			// no SDK DTMF is sent for it.
			case R.id.zero:
				if (etSipNum.getText().length() <= 17) {
					int addZeroNumPosition = etSipNum.getSelectionStart();
					StringBuffer zerobuffer = new StringBuffer(etSipNum.getText());
					if (addZeroNumPosition >= 0) {
						zerobuffer.insert(addZeroNumPosition, '0');
						etSipNum.setText(zerobuffer.toString());
						etSipNum.setSelection(addZeroNumPosition + 1);
					}
				}
				Message msg = mHandler.obtainMessage(PLAY_TONE,
						ToneGenerator.TONE_DTMF_0);
				mHandler.sendMessage(msg);
				break;

			case R.id.deleteButton1:

			case R.id.ibEditdelete:
				// Removes the character before the cursor. Example: "123" with the cursor at 2
				// becomes "13" with the cursor at 1. At position 0, nothing changes.
				if (etSipNum.getText().length() > 0) {
					int currentPosition = etSipNum.getSelectionStart();
					StringBuffer buffer1 = new StringBuffer(etSipNum.getText());
					if (currentPosition == 0) {

					} else {
						buffer1.deleteCharAt(currentPosition - 1);
						etSipNum.setText(buffer1.toString());
						etSipNum.setSelection(currentPosition - 1);
					}
				}
				break;

			case R.id.callImageBtn:
					// Calling needs online mode, a non-empty field and the "register" preference.
					// The field is cleared before InCallActivity starts with the "number" extra
					// and type "outgoing".
					if (!MyApplication.isOnlineMode()) {
						showTips("No internet connectivity.");
						setStatus();
					} else {
						String callTo = etSipNum.getText().toString();
						if (callTo != null && callTo.length() > 0) {
							if (!MyApplication.getPref().getBoolean("register", false)) {
								Toast.makeText(getActivity(),
										"Not ready to call,Network seems to be fluctuating/unavailable !",
										Toast.LENGTH_LONG).show();
							} else {
								etSipNum.setText("");
								Intent in = new Intent(context,
										InCallActivity.class);
								in.putExtra("number", callTo);
								in.putExtra("type", "outgoing");
								startActivity(in);
							
							}
						} else {
							showTips("First enter the phone number");
						}

					}
				

				break;

			default:
				break;
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case PLAY_TONE:
				try {
					Integer tone_id = (Integer) msg.obj;
					if (tone_id != null)
						playTone(tone_id);
				} catch (Exception ex) {

				}

				break;

			default:
				break;
			}
		}
	};

	// Listens for local SipHome.ACTION_REGISTRATION broadcasts. A "description" extra of "online"
	// shows the last balance text; "offline" shows the placeholder. Both refresh the status.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String description = intent.getStringExtra("description");
			if (description.equals("online")) {
				System.out.println("numfragment online ");
				setStatus();
				setBalance(bal);
			}
			if (description.equals("offline")) {
				setStatus();
				System.out.println("numfragment offline ");
				setBalance(DEFAULT_BALANCE);
			}
		}
	};

	void switchVisability(View view) {
		// GONE counts as not visible, so a GONE view becomes VISIBLE.
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void setTableItemClickListener(TableLayout table,
			OnClickListener listener) {
		// Every direct child of the table must be a TableRow, or the cast throws
		// ClassCastException; each cell of each row gets a click listener.
		int rows = table.getChildCount();

		for (int i = 0; i < rows; ++i) {
			TableRow row = (TableRow) table.getChildAt(i);

			int columns = row.getChildCount();
			for (int j = 0; j < columns; ++j) {
				View item = row.getChildAt(j);
				item.setOnClickListener(myItemClickListener);
			}
		}
	}

	void showTips(String tips) {
		// The toast is kept so a later killToast or onPause can cancel it.
		toast = Toast.makeText(this.context, tips, Toast.LENGTH_SHORT);
		toast.show();
	}

	void killToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	public void onResume() {
		System.out.println("numfragment on resume");
		getActivity().setTitle(getString(R.string.dialpad_frag));
		// Both branches refetch the balance; the first also clears the "get_val" flag.
		if (MyApplication.getPref().getBoolean("get_val", false)) {
			setBalance();
			MyApplication.getPref().edit().putBoolean("get_val", false).commit();
		} else {
			setBalance();
		}
		setStatus();

		super.onResume();
		IntentFilter inf = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registration here must stay paired with unregistration in onPause, because unregistering
		// a receiver that is not registered throws IllegalArgumentException.
		this.context.registerReceiver(this.bReceiver, inf);
		LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver,
				new IntentFilter(SipHome.ACTION_REGISTRATION));
		setStatus();
	}

	@Override
	public void onPause() {
		super.onPause();

		if (toast != null) {
			toast.cancel();
		}
		setStatus();
		// Unregisters both receivers that onResume registered.
		this.context.unregisterReceiver(this.bReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets the generator to null after release so that playTone skips it.
		synchronized (mToneGeneratorLock) {
			if (mToneGenerator != null) {
				mToneGenerator.release();
				mToneGenerator = null;
			}
		}
	}

	// Sends the stored callback number and toCall through Balance.getCallBack. Any exception gives
	// a null result, which shows the error dialog. A result shows the status dialog. Either way,
	// the balance is fetched again.
	class GetCallBack extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;
			try {
				String firstnum = MyApplication.getPref().getString(
						"callbacknum", "");
				result = Balance.getCallBack(getActivity(), firstnum,
						toCall);
			} catch (ParseException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			setBalance();
			if (result != null) {
				CustomAlertDialog.showAlert(getActivity(), null, null,
						"Status", result, true, "Ok", false, "Back", true,
						new ClickPos() {
							@Override
							public void clickPositive(Context activity) {

							}

							@Override
							public void clickNegative(Context act) {

							}
						});

			} else {
				CustomAlertDialog
						.showAlert(
								getActivity(),
								null,
								null,
								"Error",
								"Communication Error/First Callback number would be wrong!",
								false, "Ok", true, "Ok", true, null);
			}

			super.onPostExecute(result);

		}
	}

	private void setBalance(String balanceData) {
		// The colour comes from balanceAmount, the first token of the last server reply, and not
		// from the text passed in. Example: "12.50 USD" gives 12.5, so the other colour is used;
		// "0.40" is below 1.00 and shows red. A non-numeric token throws NumberFormatException.
		bal = balanceData;
		if (balanceAmount != null) {
			Double balance = Double.parseDouble(balanceAmount);
			if (balance < 1.00) {
				NumpadFragment.balance.setTextColor(Color.RED);
				NumpadFragment.balance.setText(balanceData);

			} else {
				NumpadFragment.balance.setTextColor(Color
						.parseColor("#003F61"));
				NumpadFragment.balance.setText(balanceData);
			}
		} else
			NumpadFragment.balance.setText(balanceData);
	}

	public void setStatus() {
		// Three outcomes: online and registered enables the OutgoingCallHandler component; online
		// but unregistered, or offline, disables it. DONT_KILL_APP keeps the app process running
		// while the component state changes. The balance is refetched only when online.
		if (myApplication.isOnline()) {

			if (MyApplication.getPref().getBoolean("register", false)) {
				status.setText("Registered");

				ComponentName receiver = new ComponentName(getActivity(),
						OutgoingCallHandler.class);
				PackageManager pm = getActivity().getPackageManager();

				pm.setComponentEnabledSetting(receiver,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
			} else {
				status.setText("Unregistered");

				ComponentName receiver = new ComponentName(getActivity(),
						OutgoingCallHandler.class);
				PackageManager pm = getActivity().getPackageManager();

				pm.setComponentEnabledSetting(receiver,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);

			}
			setBalance();
		} else {
			ComponentName receiver = new ComponentName(getActivity(),
					OutgoingCallHandler.class);
			PackageManager pm = getActivity().getPackageManager();

			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			status.setText("disconnected");

		}
	}

	private void startMediaRecord(String wavFile) {
		// Recording needs online state, a non-empty path preference, a non-empty file name and a
		// current session whose id is not -1.
		if (myApplication.isOnline()) {
			/* 1. get the directory where the wav file to be recorded */
			SharedPreferences pref = this.context.getSharedPreferences(
					String.format("%s_preferences",
							this.context.getPackageName()), Context.MODE_PRIVATE);
			String avPath = pref.getString(
					this.getString(R.string.str_avpathkey), "");

			/* 2.start call recording */
			if (avPath.length() > 0 && wavFile != null && wavFile.length() > 0) {
				Session session = myApplication.getCurrentSession();
				if (session != null && session.getSessionId() != -1) {
					sdk.startRecord(session.getSessionId(),
							avPath,
							wavFile,
							true,
							125,
							3,
							125,
							3);
				}
			}
		}
	}

	private void stopMediaRecord() {
		// Stops recording for the current session when it has a valid id.
		if (myApplication.isOnline()) {
			Session session = myApplication.getCurrentSession();
			if (session != null && session.getSessionId() != -1) {
				sdk.stopRecord(session.getSessionId());
			}
		}
	}

	public void connected() {
		// Sets the application online flag before setStatus reads it.
		myApplication.setOnlineState(true);
		System.out.println("the connected");
		System.out.println("the connected username "
				+ MyApplication.getPref().getString("username", ""));

		setStatus();

	}

	public void disconnected() {
		myApplication.setOnlineState(false);
		setStatus();

	}

	@Override
	public void dialPadNumber(String string) {
		// Stores the number for the next onCreateView, which puts it in the field.
		contactNumber = string;

	}

	public void setBalance() {
		// Uses request id 1, which remoteCompleated checks before it reads the reply. The username
		// and password are URI-encoded into the query built on the "server_api" base. The reply
		// arrives asynchronously in remoteCompleated.
		RemoteData remoteData = new RemoteData(1, this);
		remoteData.execute(
				RemoteData.RESULT_XML,
				MyApplication.getPref().getString("server_api", "")
						+ "?type=sip&action=login&username="
						+ Uri.encode(MyApplication.getPref().getString("username", ""))
						+ "&password="
						+ Uri.encode(MyApplication.getPref().getString("password", "")));

	}

	String balanceAmount;

	@Override
	public void remoteCompleated(RemoteData.RemoteProperty remoteProperty) {
		// Reads "bal" from the first <response> element. Example: "5.20 EUR" splits on whitespace
		// into balanceAmount "5.20" and is shown as "Credit: 5.20 EUR". A null result is ignored.
		if (remoteProperty != null) {
			NodeList nl = remoteProperty.getDocument().getElementsByTagName(
					"response");
			Element response = (Element) nl.item(0);
			if (remoteProperty.getId() == 1) {
				String balanceText = remoteProperty.getValue(response, "bal");
				String[] balanceParts = balanceText.split("\\s");
				balanceAmount = balanceParts[0];

				System.out.println("the lenght is  " + balanceParts.length);
				System.out.println("the data is  " + balanceParts[0]);
				setBalance("Credit: "
						+ remoteProperty.getValue(response, "bal"));
			}
		}

	}

}
