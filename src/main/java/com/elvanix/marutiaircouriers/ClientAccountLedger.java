/*
 * Shows a ledger report table for the signed-in account between two dates the user picks. Tapping
 * either date label opens a date picker, and the shared listener writes the picked date into
 * whichever label isFromDate points at. Show clears the table and checks the dates. It then calls
 * the SOAP method BrPartyOutStandingGen on a worker thread, sending the dates plus the account id
 * and reg code from GlobalData. The XML reply is parsed into header, detail and total arrays, and
 * the table is built from those arrays back on the UI thread. Every cell comes from addLabel, and
 * blank labels act as spacer columns that keep rows aligned.
 */
package com.elvanix.marutiaircouriers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientAccountLedger extends AppCompatActivity {
	TextView lblFromDate, lblToDate;
	Button btnShow;
	TableLayout tbl;
	GlobalData globalData;
	/**
	 * The worker thread fills these arrays and the UI thread reads them; arrHeader and arrDetail
	 * keep whatever the last parsed model held.
	 */
	String[] arrHeader, arrDetail, arrtotal;
	/**
	 * Both date labels set these to today before calling showDialog, and onCreateDialog reads them
	 * as the picker's starting date.
	 */
	int year, month, day;
	String currentDate;
	String fromDate = "", toDate = "";
	/**
	 * The single date listener uses this flag to know which label to write, so each label's click
	 * sets it before opening its dialog.
	 */
	Boolean isFromDate = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_client_account_ledger);

		tbl = findViewById(R.id.tblBrPartyLdgrDetail);
		lblFromDate = findViewById(R.id.lblClientACLRegFromDate);
		lblToDate = findViewById(R.id.lblClientACLRegToDate);
		btnShow = findViewById(R.id.btnRptBookRegShow);
		globalData = (GlobalData) getApplicationContext();

		lblFromDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
				isFromDate = true;
				showDialog(1);
			}
		});

		lblToDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
				isFromDate = false;
				showDialog(2);
			}
		});
		btnShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The old report is cleared before validation, so a rejected date pair leaves
					// the table empty.
					tbl.removeAllViews();
					if (isValidDate(lblFromDate.getText().toString(),
							lblToDate.getText().toString())) {
						final ProgressDialog Loading = ProgressDialog.show(
								ClientAccountLedger.this, "Please Wait ...",
								"Fetching Data ...", true, false);

						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								try {

									// Keys and values are matched by position, so the two arrays
									// must keep the same order.
									String[] Key = {"FromDate", "ToDate", "AccountId",
													"RegCode" };
									// A label still showing its placeholder text is sent as an
									// empty string, so a range with neither date chosen sends two
									// empty dates.
									String fromDate = lblFromDate.getText()
											.toString().equals("Select From Date") ? ""
											: lblFromDate.getText().toString();
									String toDate = lblToDate.getText().toString()
											.equals("Select To Date") ? "" : lblToDate
											.getText().toString();
									String[] Values = {fromDate,toDate,
											globalData.getAccountId(),globalData.getRegCode()};

									CallSoap callSoap = new CallSoap();
									String soapResponse = callSoap.callWebService(Key,
											Values, "BrPartyOutStandingGen",
											"BrPartyOutStandingGen");

									// Because the SOAP reply is a string, it is wrapped in a
									// reader so SAX can parse it.
									BufferedReader reader = new BufferedReader(
											new StringReader(soapResponse));
									InputSource inputSource = new InputSource(
											reader);

									/* parsing logic */

									XmlParserBranchUser parser = new XmlParserBranchUser();
									SAXParserFactory spf = SAXParserFactory
											.newInstance();
									SAXParser sp = spf.newSAXParser();
									XMLReader xr = sp.getXMLReader();
									xr.setContentHandler(parser);
									xr.parse(inputSource);
									// The content handler collects the models while parsing, and
									// its list is read only after parse returns.
									List<DataModelBranchUser> list = parser.list;
									if (list != null) {
										// Each model overwrites the arrays. A pipe splits fields
										// and a tilde splits records, written as character classes
										// because a bare pipe is a regex operator. For example,
										// "Date|Narration" gives two headers.
										for (DataModelBranchUser model : list) {
											arrHeader = model
													.getBrBookRegTitle()
													.split("[|]");
											arrDetail = model.getBrBookRegData()
													.split("[~]");
											arrtotal = model
													.getBrBoookRegGrandTotal()
													.split("[|]");

										}

									}

									// Views may only be changed on the UI thread, so the table is
									// built there after parsing ends.
									runOnUiThread(new Runnable() {
										public void run() {

											fillReportData();

											// Splitting an empty total string gives one empty
											// element, so an empty first element means no totals
											// and no footer row.
											if (arrtotal != null && !arrtotal[0].equals("")) {

												fillTableFooter();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													R.string.errorFetchData,
													Toast.LENGTH_SHORT).show();
										}
									});
								} finally {
									// The progress dialog is dismissed in finally so it closes on
									// success and on failure.
									Loading.dismiss();
								}
							}
						});
						t.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The platform calls onCreateDialog only the first time an id is shown and reuses that
		// dialog afterwards. Both ids build the same picker, and isFromDate decides where its
		// result goes.
		switch (id) {
		case 1:

			return new DatePickerDialog(this, getDate, year, month, day);
		case 2:

			return new DatePickerDialog(this, getDate, year, month, day);

		default:
			return null;
		}
	}

	// ///////////////////////// DATE PICKER DETAILS ///////////////////////

	DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			// The picked values are stored and then formatted as day/month/year with two-digit
			// padding. For example, day 5 with monthOfYear 2 gives "05/03/" followed by the year,
			// because the month is zero-based.
			ClientAccountLedger.this.year = year;
			ClientAccountLedger.this.month = monthOfYear;
			ClientAccountLedger.this.day = dayOfMonth;
			currentDate = new StringBuilder()
					// Month is 0 based, just add 1
					.append(new DecimalFormat("00").format(day)).append("/")
					.append(new DecimalFormat("00").format(month + 1))
					.append("/").append(year).toString();
			if (isFromDate) {
				lblFromDate.setText(currentDate);
			} else {
				lblToDate.setText(currentDate);
			}
		}
	};

	/**
	 * Returns false and shows a toast when exactly one date is chosen. If both dates are chosen or
	 * neither is, it returns true.
	 */
	public Boolean isValidDate(String fromDate, String toDate) {
		Boolean flag = false;
		try {
			if (fromDate.equals(getResources().getString(R.string.selFromDate))
					&& !toDate.equals(getResources().getString(R.string.selToDate))) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.errorFromDate),
						Toast.LENGTH_SHORT).show();
			} else if (!fromDate.equals(getResources().getString(R.string.selFromDate))
					&& toDate.equals(getResources().getString(R.string.selToDate))) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.errorTodate),
						Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public void fillTableHeader() {
		try {
			TableRow tr = new TableRow(getApplicationContext());
			tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

			// Each title adds one label plus two spacers, which is three columns per field. That
			// matches the detail rows, and fields from index 4 on are right-aligned like the
			// detail amounts.
			for (int i = 0; i < arrHeader.length; i++) {
				TextView txtLable = new TextView(getApplicationContext());
				txtLable.setText(arrHeader[i]);
				txtLable.setTextColor(getResources().getColor(R.color.btnTextColor));
				// Right-align the columns from the fifth one on
				if (i >= 4) {
					txtLable.setGravity(Gravity.RIGHT);
				}
				txtLable.setPadding(5, 0, 5, 0);
				tr.addView(txtLable);
				//adding spaces after each header
				tr.addView(addLabel(" ", "", "", "", false));

				tr.addView(addLabel(" ", "", "", "", false));

			}
			tbl.addView(tr);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillReportData() {

		try {
			// A normal record needs at least seven pipe-separated fields, and an opening balance
			// record needs three. A shorter record throws, and the catch below stops the loop
			// while keeping the rows already added.
			int len = arrDetail.length;
			String[] singleRec;
			fillTableHeader();

			for (int i = 0; i < len; i++) {
				singleRec = arrDetail[i].split("[|]");
				// An opening balance title spans 12 columns, which covers the first four fields at
				// three columns each. Its two amounts then land in columns 12 and 15, under the
				// fifth and sixth fields.
				if (singleRec[0].equals("OPENING BALANCE")) {
					TableRow tr = new TableRow(getApplicationContext());
					// The row is added to the table first and filled afterwards. A normal row is
					// filled first and then added.
					tbl.addView(tr);
					TableRow.LayoutParams params = new TableRow.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT);
					params.span =12;
					tr.setBackgroundColor(getResources().getColor(
							R.color.bgLblColor));
					TextView txt = new TextView(getApplicationContext());
					txt.setLayoutParams(params );
					txt.setText("Opening Balance");
					txt.setTextColor(Color.parseColor("#FFFFFF"));
					txt.setGravity(Gravity.CENTER);
					tr.addView(txt);

					tr.addView(addLabel(singleRec[1], "right", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(singleRec[2], "right", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));

				} else {
					TableRow tr = new TableRow(getApplicationContext());

					tr.addView(addLabel(singleRec[0], "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(singleRec[1], "", "", "", false));
					tr.addView(addLabel(" ", "", "", "",false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(singleRec[2], "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(singleRec[3], "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(singleRec[4], "right", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(singleRec[5], "right", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(singleRec[6], "right", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));

					tbl.addView(tr);

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillTableFooter() {
		try {
			TableRow tr = new TableRow(getApplicationContext());
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			// The first total spans 10 columns, and each later total is preceded by two spacers.
			// So total 1 lands in column 12 and total 2 in column 15, lining up with the opening
			// balance amounts.
			params.span = 10;
			tr.setBackgroundColor(getResources().getColor(
					R.color.bgLblColor));

			for (int i = 0; i < arrtotal.length; i++) {
				TextView txtLable = new TextView(getApplicationContext());
				if (i == 0)
					txtLable.setLayoutParams(params);

				txtLable.setText(arrtotal[i]);
				txtLable.setTextColor(Color.parseColor("#FFFFFF"));
				txtLable.setPadding(5, 0, 5, 0);
				// The right alignment set on the next check replaces this one, so every total
				// after the first ends up right-aligned.
				if (i == 1)
					txtLable.setGravity(Gravity.CENTER);
				if (i >= 1)
					txtLable.setGravity(Gravity.RIGHT);
				if(i>=1)
				{
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));	
				}
				tr.addView(txtLable);

			}
			tbl.addView(tr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one white text cell with padding on both sides. Only "center" and "right" change its
	 * gravity, and any other alignment string keeps the default.
	 */
	public TextView addLabel(String data, String alignment, String minWidth,
							 String maxWidth, Boolean spanColumn) {
		TextView txtLabel = new TextView(getApplicationContext());
		txtLabel.setText(data);
		txtLabel.setTextColor(Color.parseColor("#FFFFFF"));
		if (alignment.equals("center")) {
			txtLabel.setGravity(Gravity.CENTER);
		} else if (alignment.equals("right")) {
			txtLabel.setGravity(Gravity.RIGHT);
		}

		// adding extra width between column
		txtLabel.setPadding(5, 0, 5, 0);
		return txtLabel;
	}

}
