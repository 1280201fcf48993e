/*
 * Shows a branch outward transhipment total register. onCreate reads the filter extras, lists them
 * in a label, then calls the SOAP method BrOutwardTransTotal on a worker thread and parses the XML
 * reply with SAX. The header, detail and grand-total strings are stored in fields that
 * fillReportData, fillTableHeader and fillTableFooter read later on the UI thread, so parsing must
 * finish before they run. Each row's first cell is an underlined link that opens
 * BranchOutwardTranshipmentRegisterDetail with the same filters.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchOutwardTranshipmentRegisterTotal extends AppCompatActivity {

	/**
	 * Filter values from the launching intent; they are sent to the web service and passed on
	 * unchanged to the detail screen. A check flag counts as set when it is non-empty.
	 */
	String OutwardFromNo = "", OutwardToNo = "", OutwardParty = "0", OutwardPartyName = "", OutwardCity = "", OutwardFromDate = "", OutwardToDate = "", WithAmt = "", WithoutAmt = "", Hvinfo = "", PendingMenifest = "";
	/**
	 * The worker thread fills these: arrHeader and arrtotal hold '|'-separated cells, and
	 * arrDetail holds one '~'-separated string per row.
	 */
	String[] arrHeader, arrDetail, arrSubTotal, arrtotal;
	TextView lblCargoTotalDisp;
	GlobalData globalData;
	Integer rowNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_branch_outward_transhipment_register_total);

		lblCargoTotalDisp = findViewById(R.id.lblBrOutwardTotalRegDisplay);

		try {
			globalData = (GlobalData) getApplicationContext();
			Intent intent = getIntent();
			if (intent != null) {
				OutwardFromNo = intent.getStringExtra("OutwardFromNo");
				OutwardToNo = intent.getStringExtra("OutwardToNo");
				OutwardFromDate = intent.getStringExtra("OutwardFromDate");
				OutwardToDate = intent.getStringExtra("OutwardToDate");
				OutwardParty = intent.getStringExtra("account");
				OutwardPartyName = intent.getStringExtra("partyName");
				OutwardCity= intent.getStringExtra("OutwardCity");
				WithAmt=intent.getStringExtra("check1");
				WithoutAmt=intent.getStringExtra("check2");
				Hvinfo=intent.getStringExtra("check3");
				PendingMenifest=intent.getStringExtra("check4");

				// Each filter line is added only when its extra is non-empty, so every extra read
				// above must be non-null. A null makes equals throw, and the outer catch then
				// skips the fetch.
				lblCargoTotalDisp.setText("From:-  " + OutwardFromDate + " To " + OutwardToDate + "\n");
				if (!OutwardPartyName.equals("")) {
					lblCargoTotalDisp.append("Cargo Party A/C:- " + OutwardPartyName + "\n");
				}
				if (!OutwardFromNo.equals("")) {
					lblCargoTotalDisp.append("From Outward No.:- " + OutwardFromNo + " To " + OutwardToNo + "\n");
				}
				if (!OutwardCity.equals("")) {
					lblCargoTotalDisp.append("Outward City:- " + OutwardCity + "\n");
				}
				if (!WithAmt.equals("")) {
					lblCargoTotalDisp.append("C.Note With Crossing Amt. Only\n");
				}
				if (!WithoutAmt.equals("")) {
					lblCargoTotalDisp.append("C.Note Without Crossing Amt. Only\n");
				}
				if (!Hvinfo.equals("")) {
					lblCargoTotalDisp.append("C.Note Having Client Information Only\n");
				}
				if (!PendingMenifest.equals("")) {
					lblCargoTotalDisp.append("Outward Voucher Pending For Menifesting");
				}
				// The dialog is indeterminate and cannot be cancelled; the worker's finally block
				// dismisses it on success and on failure.
				final ProgressDialog Loading = ProgressDialog.show(BranchOutwardTranshipmentRegisterTotal.this, "Please Wait ...", "Fetching Data ...", true, false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Key and Value are parallel arrays, where Key[i] names the parameter
							// that carries Value[i]. Both must keep the same order and length.
							String[] Key = {"AccountId", "FromNo", "ToNo", "FromDate", "ToDate", "DestCity", "WithAmt", "WithoutAmt", "HavingClientInfo", "PendingOnly", "RegCode"};
							String[] Value = {OutwardParty, OutwardFromNo, OutwardToNo, OutwardFromDate, OutwardToDate, OutwardCity, WithAmt, WithoutAmt, Hvinfo, PendingMenifest, globalData.getRegCode()};

							String Result = "";
							String METHOD_NAME = "BrOutwardTransTotal";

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

							// Each parsed item overwrites all three arrays, so only the last
							// item's values are kept. With a null list, the arrays stay
							// unassigned.
							if (list != null) {
								for (DataModelBranchUser xp : list) {

									arrHeader = xp.getBrBookRegTitle().split("[|]");
									arrDetail = xp.getBrBookRegData().split("[~]");
									arrtotal = xp.getBrBoookRegGrandTotal().split("[|]");
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									fillReportData(R.id.tblBrOutwardTotalRegDisplay);
									// A footer is added only when a grand total exists. Splitting
									// an empty string yields one empty element, which the
									// arrtotal[0] check rejects.
									if (arrtotal != null && !arrtotal[0].equals("")) {
										fillTableFooter(R.id.tblBrOutwardTotalRegDisplay);
									}
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							// Any network or parse failure shows a toast on the UI thread, and the
							// table stays empty.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();

								}
							});
						} finally {
							Loading.dismiss();
						}
					}
				}).start();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Adds one coloured header row with a cell for each '|' field of arrHeader, each followed by a
	 * blank spacer so it lines up with the spacer-interleaved data rows. Cells from the third on
	 * (j > 1) are right-aligned.
	 */
	public void fillTableHeader(int tbl) {

		try {
			TextView txt;
			TableLayout tblCargoGrid = findViewById(tbl);
			TableRow row = new TableRow(getApplicationContext());
			row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
			int j = 0;

			for (String header : arrHeader) {
				txt = new TextView(getApplicationContext());
				txt.setText(header);
				txt.setTextColor(getResources().getColor(R.color.btnTextColor));
				if (j > 1) {
					txt.setGravity(Gravity.RIGHT);
				}
				txt.setPadding(5, 0, 5, 0);

				row.addView(txt);
				row.addView(addLabel(" ", "", "", "", false));

				j++;
			}
			tblCargoGrid.addView(row);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds the header, then one row per '~' entry of arrDetail, with five data cells each followed
	 * by a spacer. If arrDetail was never set, reading its length throws and the catch leaves the
	 * table without even a header.
	 */
	public void fillReportData(int tbl) {

		try {
			TableLayout tlOutwardRegGrid = findViewById(tbl);

			TableRow row;
			String[] arrRowData;

			int datalength = arrDetail.length;
			fillTableHeader(R.id.tblBrOutwardTotalRegDisplay);
			for (int j = 0; j < datalength; j++) {
				// The -1 limit keeps trailing empty fields, so "A|B|C||" gives five fields where a
				// plain split gives three. With fewer than five fields the index throws, which
				// stops the loop at that row; earlier rows are kept.
				arrRowData = arrDetail[j].split("[|]", -1);
				row = new TableRow(getApplicationContext());
				// The link cell's id is the 1-based row number, so row j=0 gets id 1 and no row
				// gets 0, and every row is clickable. Its content description carries field 1,
				// which the click handler forwards as doccount.
				row.addView(addLabel(arrRowData[0], "", String.valueOf(j + 1), arrRowData[1], true));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[1], "center", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[2], "center", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[3], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[4], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));

				row.setPadding(0, 5, 0, 5);
				tlOutwardRegGrid.addView(row);

				rowNo++;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the clicked cell again by the id addLabel gave it. It sends the cell's text as both
	 * OutwardFromDate and OutwardToDate, and passes every other filter through unchanged.
	 */
	public View.OnClickListener txtOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				TextView tv = findViewById(v.getId());
				Intent intent = new Intent(getApplicationContext(), BranchOutwardTranshipmentRegisterDetail.class);
				intent.putExtra("OutwardFromNo", OutwardFromNo);
				intent.putExtra("OutwardToNo", OutwardToNo);
				intent.putExtra("OutwardFromDate", tv.getText().toString());
				intent.putExtra("OutwardToDate", tv.getText().toString());
				intent.putExtra("account", OutwardParty);
				intent.putExtra("partyName", OutwardPartyName);
				intent.putExtra("OutwardCity", OutwardCity);
				intent.putExtra("check1", WithAmt);
				intent.putExtra("check2", WithoutAmt);
				intent.putExtra("check3", Hvinfo);
				intent.putExtra("check4", PendingMenifest);
				intent.putExtra("doccount", tv.getContentDescription().toString());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Builds one white, padded cell. alignment accepts "center" or "right", and any other value
	 * keeps the default gravity. Blank " " labels with isLink false act as column spacers.
	 */
	public TextView addLabel(String txt, String alignment, String id, String contentDesc, Boolean isLink) {
		TextView txt2 = new TextView(getApplicationContext());
		txt2.setText(txt);

		txt2.setTextColor(Color.parseColor("#FFFFFF"));
		if (isLink) {
			txt2.setPaintFlags(txt2.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// When isLink is true, id must parse as an integer; the other callers pass ""
			// and never reach this parse. An id of 0 keeps the underline but gets no click
			// listener.
			txt2.setId(Integer.parseInt(id));
			txt2.setContentDescription(contentDesc);

			if (Integer.parseInt(id) != 0) {
				txt2.setOnClickListener(txtOnClick);
			}
		}
		if (alignment.equals("center")) {
			txt2.setGravity(Gravity.CENTER);
		} else if (alignment.equals("right")) {
			txt2.setGravity(Gravity.RIGHT);
		}

		txt2.setPadding(5, 0, 5, 0);
		return txt2;

	}

	/**
	 * Adds the grand-total row from arrtotal. Here a spacer goes before each cell from index 1 on,
	 * so the row has no trailing spacer. Cells 1 and 2 are centred and later cells right-aligned,
	 * and only the first cell gets the MATCH_PARENT params with span 1.
	 */
	public void fillTableFooter(int tbl) {
		try {
			TextView txt;
			TableLayout tlSubTotalDisplay = findViewById(tbl);
			TableRow tblRowSubTotal = new TableRow(getApplicationContext());
			TableRow.LayoutParams params = new TableRow.LayoutParams(android.widget.TableRow.LayoutParams.MATCH_PARENT, android.widget.TableRow.LayoutParams.WRAP_CONTENT);
			params.span = 1;
			tblRowSubTotal.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
			int i = 0;
			for (String strtotal : arrtotal) {
				txt = new TextView(getApplicationContext());

				if (i == 0) {
					txt.setLayoutParams(params);
				}
				txt.setText(strtotal);
				txt.setTextColor(Color.parseColor("#FFFFFF"));
				txt.setPadding(5, 0, 5, 0);
				if (i >= 1 && i <= 2) {
					txt.setGravity(Gravity.CENTER);
					tblRowSubTotal.addView(addLabel(" ", "", "", "", false));
				}
				if (i > 2) {
					txt.setGravity(Gravity.RIGHT);
					tblRowSubTotal.addView(addLabel(" ", "", "", "", false));
				}

				tblRowSubTotal.addView(txt);

				i++;
			}
			tlSubTotalDisplay.addView(tblRowSubTotal);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
