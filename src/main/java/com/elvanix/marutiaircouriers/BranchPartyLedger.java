/*
 * Lets a branch user pick a party and an optional date range before opening
 * BranchPartyLedgerTotal. On start, getpartyList fetches '~'-separated "name|id" entries from the
 * SOAP method BrAllAccount on a worker thread and fills the auto-complete with the names. Both
 * date labels share one DatePickerDialog listener, which uses isFromDate to pick the label to
 * fill. The Show button checks connectivity and isValidDate, finds the typed name's id by exact
 * match in arrParty, and passes fd, td, account and partyName on.
 */
package com.elvanix.marutiaircouriers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchPartyLedger extends AppCompatActivity {

	GlobalData globalData;
	AutoCompleteTextView edtParty;
	ArrayAdapter<String> adpParty;
	String[] arrParty;
	TextView lblFromDate, lblToDate;
	Button btnShow;
	String currentDate;
	/**
	 * Set by whichever date label was tapped last; the shared getDate listener reads it to choose
	 * which label to update.
	 */
	Boolean isFromDate = false;
	/**
	 * Seed values for a new DatePickerDialog, later overwritten with the date the user picks.
	 */
	int year, month, day;

	/**
	 * Holds party names only, in arrParty order, and backs the auto-complete adapter.
	 */
	List<String> lstParty = new ArrayList<String>();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen, then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_branch_party_ledger);

		lblFromDate = findViewById(R.id.lblBrpartyLdgrFromDate);
		lblToDate = findViewById(R.id.lblBrpartyLdgrToDate);
		edtParty = findViewById(R.id.edtBrpartyLdgr);
		btnShow = findViewById(R.id.btnBrpartyLdgr);

		globalData = (GlobalData) getApplicationContext();
		try {
			getpartyList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		lblFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stores today's date for onCreateDialog. showDialog builds each id's dialog only
				// the first time and reuses it afterwards, so these values seed only that first
				// opening.
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
				isFromDate = true;
				showDialog(1);
			}
		});

		lblToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
				isFromDate = false;
				showDialog(2);
			}
		});

		edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Done, text that does not exactly match the name part of some arrParty entry
				// is cleared, so only listed parties remain. With no list loaded, the field is
				// always cleared. Returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					try {
						if (arrParty == null) {
							edtParty.setText("");
							return false;
						}
						int len = arrParty.length;
						Boolean Ispresent = false;
						for (int i = 0; i < len; i++) {
							String[] strPdata = arrParty[i].split("[|]");
							if (strPdata[0].equals(edtParty.getText().toString())) {
								Ispresent = true;
								break;
							}
						}
						if (!Ispresent) {
							edtParty.setText("");
							return false;
						}
					} catch (Exception e) {

					}
				}
				return false;
			}
		});

		btnShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLibrary myLibrary = new MyLibrary();
				Boolean isconnected = myLibrary.isConnected(getApplicationContext());
				if (!isconnected) {
					Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
				} else {
					// Either both dates must be selected or neither
					if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
						String partyName = "";
						String partyid = "0";
						// An empty field, or a name with no exact match, leaves partyid at "0" and
						// partyName empty, and these are sent as account and partyName.
						if (!edtParty.getText().toString().equals("")) {
							int len = arrParty == null ? 0 : arrParty.length;
							for (int i = 0; i < len; i++) {
								String[] strPdata = arrParty[i].split("[|]");
								if (strPdata[0].equals(edtParty.getText().toString())) {
									partyName = strPdata[0];
									partyid = strPdata[1];
									break;
								}
							}
						}
						Intent intent = new Intent(getApplicationContext(), BranchPartyLedgerTotal.class);
						// An unselected From date is recognised by R.string.selFromDate, as in
						// isValidDate. With no dates chosen, both extras
						// are sent empty.
						if (lblFromDate.getText().toString().equals(getResources().getString(R.string.selFromDate))) {
							intent.putExtra("fd", "");
							intent.putExtra("td", "");
						} else {
							intent.putExtra("fd", lblFromDate.getText().toString());
							intent.putExtra("td", lblToDate.getText().toString());
						}
						intent.putExtra("account", partyid);
						intent.putExtra("partyName", partyName);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1 and 2 build identical pickers from year, month and day; the id only keeps the From
		// and To dialogs apart in showDialog's reuse.
		switch (id) {
			case 1:
				return new DatePickerDialog(this, getDate, year, month, day);
			case 2:
				return new DatePickerDialog(this, getDate, year, month, day);
			default:
				return null;
		}
	}


	DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int pickedYear, int monthOfYear, int dayOfMonth) {
			year = pickedYear;
			month = monthOfYear;
			day = dayOfMonth;
			// DatePicker months are zero-based, hence month + 1. DecimalFormat("00") pads to two
			// digits, so day 5 of the first month becomes "05/01/" followed by the year.
			currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
			if (isFromDate) {
				lblFromDate.setText(currentDate);
			} else {
				lblToDate.setText(currentDate);
			}
		}
	};

	/**
	 * Compares each label with its placeholder string to tell whether a date was chosen. It
	 * returns false after a toast when only one date is chosen, and an exception while reading
	 * resources is printed and also yields false.
	 */
	public Boolean isValidDate(String fromDate, String toDate) {

		Boolean val = false;
		try {
			if (!fromDate.equals(getResources().getString(R.string.selFromDate)) && toDate.equals(getResources().getString(R.string.selToDate))) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
				return val;
			} else if (!toDate.equals(getResources().getString(R.string.selToDate)) && fromDate.equals(getResources().getString(R.string.selFromDate))) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
				return val;

			} else {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return val;
	}


	/**
	 * Resets the party data, then reloads it asynchronously. arrParty and the adapter stay null
	 * until the UI-thread step runs, so readers of them must handle null.
	 */
	public void getpartyList() {
		try {
			arrParty = null;
			adpParty = null;
			lstParty = null;
			lstParty = new ArrayList<String>();

			final ProgressDialog Loading = ProgressDialog.show(BranchPartyLedger.this, "Please Wait ...", "Fetching Party List...", true, false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {

						String[] Key = {"RegCode"};
						String[] Value = {globalData.getRegCode()};

						String Result = "";
						String METHOD_NAME = "BrAllAccount";

						CallSoap cs = new CallSoap();
						Result = cs.callWebService(Key, Value, METHOD_NAME, METHOD_NAME);
						BufferedReader reader = new BufferedReader(new StringReader(Result));
						InputSource is = new InputSource(reader);
						XmlParserBranchUser XmlParser = new XmlParserBranchUser();
						SAXParserFactory spf;
						XMLReader xr;

						spf = SAXParserFactory.newInstance();

						SAXParser sp = spf.newSAXParser();
						xr = sp.getXMLReader();

						xr.setContentHandler(XmlParser);

						xr.parse(is);
						List<DataModelBranchUser> list = XmlParser.list;

						if (list != null) {
							for (DataModelBranchUser xp : list) {
								// Each list item overwrites arrParty, so only the last item's
								// '~'-separated entries are kept.
								arrParty = xp.getRetrievePartyListResult().split("[~]");
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// If nothing was parsed, arrParty is null and reading its
									// length throws. The catch prints the error and no adapter is
									// set.
									int len = arrParty.length;
									for (int i = 0; i < len; i++) {
										String[] strPdata = arrParty[i].split("[|]");
										lstParty.add(strPdata[0]);
									}

									adpParty = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstParty);

									edtParty.setAdapter(adpParty);
									// A threshold of 1 shows suggestions after the first typed
									// character.
									edtParty.setThreshold(1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// On failure, the user is sent to BranchAdminHome and this screen is
						// finished rather than left without a party list.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Error while fetching Party List. Please try again.", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
								startActivity(intent);
								finish();
							}
						});
					} finally {
						Loading.dismiss();
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
