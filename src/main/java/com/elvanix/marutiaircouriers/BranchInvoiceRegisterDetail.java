/*
 * Shows the branch invoice register as a table. It reads the filters from intent extras and prints
 * them in a summary label. On a worker thread it then calls the BrInvoiceRegisterGen SOAP service
 * and parses the reply with a SAX handler into header, detail and grand-total arrays. Back on the
 * UI thread, fillReportData adds the header row through fillTableHeader and then one row per
 * record, and fillTableFooter adds the totals row when the first total field is non-empty. Cells
 * come from addLabel, and each value cell is followed by two blank labels so the columns line up.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Array;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchInvoiceRegisterDetail extends AppCompatActivity {

	/**
	 * These defaults stay only when there is no intent; otherwise they are replaced by the extras.
	 */
	String billfromno = "";
	String billtono = "";
	String party = "0";
	String partyName = "";
	String acctype = "";
	String fromDate = "";
	String toDate = "";
	TextView lblDisp;
	GlobalData globalData;
	String arrHeader[];
	String arrDetail[];
	String arrtotal[];
	String arrSubTotal[];
	/**
	 * Incremented once for each detail row that is added.
	 */
	Integer rowNo=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_branch_invoice_register_detail);

		lblDisp = findViewById(R.id.lblAccountBillRegDisplay);
		try {
			globalData = (GlobalData) this.getApplicationContext();
			final Intent intent = getIntent();
			if (intent != null) {
				billfromno = intent.getStringExtra("BillFromNo");
				billtono = intent.getStringExtra("BillToNo");
				fromDate = intent.getStringExtra("fd");
				toDate = intent.getStringExtra("td");
				party = intent.getStringExtra("account");
				partyName=intent.getStringExtra("partyName");
				acctype=intent.getStringExtra("AccType");
				
						// The dates are always printed; the other filters are appended only when
						// they are non-empty.
						lblDisp.setText("From:-  " + fromDate + " To " + toDate
								+ "\n");
						
						if (!partyName.equals("")) {
							lblDisp.append("Account Name:- " +partyName
									+ "\n");	
						}
						if (!billfromno.equals("")) {
							lblDisp.append("From Bill No.:- " +billfromno
										+ "\n");	
									}
						if (!billtono.equals("")) {
							lblDisp.append("To Bill No.:- " +billtono
											+ "\n");		
									}
						if (!acctype.equals("")) {
							lblDisp.append("Acc.Type:- "+acctype);	
						}
								 

				// A non-cancelable progress dialog covers the fetch and is dismissed in the
				// finally block whatever the outcome.
				final ProgressDialog Loading = ProgressDialog
						.show(BranchInvoiceRegisterDetail.this, "Please Wait ...",
								"Fetching Data ...", true, false);
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							
								String[] ParamName = { "FromNo", "ToNo",
										"FromDate", "ToDate", "AccountId",
										"AccType","RegCode" };
								// Values pair with ParamName by position, so both arrays must keep
								// the same order.
								String[] ParamValue = { billfromno, billtono, fromDate,
										toDate, party,acctype,globalData.getRegCode() };
							 

								CallSoap callSoap = new CallSoap();
								String strResponse = callSoap
										.callWebService(ParamName,
												ParamValue,
												"BrInvoiceRegisterGen",
												"BrInvoiceRegisterGen");
								BufferedReader bufferedReader = new BufferedReader(
										new StringReader(strResponse));
								InputSource is = new InputSource(bufferedReader);

								final XmlParserBranchUser xmlParser = new XmlParserBranchUser();
								SAXParserFactory saxParserFactory = SAXParserFactory
										.newInstance();
								SAXParser saxParser = saxParserFactory
										.newSAXParser();
								XMLReader xmlReader = saxParser.getXMLReader();
								xmlReader.setContentHandler(xmlParser);
								xmlReader.parse(is);
								// The title and totals are split on "|" and the records on "~";
								// when there are several models, the last one's arrays are kept.
								if (xmlParser.list != null) {
									for (final DataModelBranchUser dataModel : xmlParser.list) {
									arrHeader= dataModel.getBrBookRegTitle().split("[|]");
									arrDetail=dataModel.getBrBookRegData().split("[~]");
									arrtotal= dataModel.getBrBoookRegGrandTotal().split("[|]");
									
									}
								}

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										
										fillReportData(R.id.tblAccountBillRegDisplay);
										// Skips the footer when the first total field is empty;
										// for example, an empty total string splits to [""] and
										// gets no footer.
										if (arrtotal != null && !arrtotal[0].equals("")) {
											fillTableFooter(R.id.tblAccountBillRegDisplay);
										}
										
									}
								});
								
						} catch (final Exception e) {

							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											R.string.errorFetchData,
											Toast.LENGTH_SHORT).show();

								}
							});
						} finally {
							Loading.dismiss();
						}

					}
				});

				thread.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Adds one header cell per title field, each followed by two spacer labels to match the
	 * data-row layout; fields after index 3 are right-aligned.
	 */
	public void fillTableHeader(final int tableID) {

		try {
			TableLayout tl = findViewById(tableID);
			TableRow row = new TableRow(getApplicationContext());
			row.setBackgroundColor(getResources()
					.getColor(R.color.bgLblColor));
			int size = Array.getLength(arrHeader);
			for (int i = 0; i < size; i++) {

				TextView lblValue = new TextView(getApplicationContext());
				lblValue.setText(arrHeader[i]);
				lblValue.setTextColor(getResources().getColor(
						R.color.btnTextColor));
				if (i>3) {
					lblValue.setGravity(Gravity.RIGHT);
				}
				lblValue.setPadding(5, 0, 5, 0);
				row.addView(lblValue);
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
			}
			tl.addView(row);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the header first, then one row per "~"-separated record, with twelve value cells each.
	 */
	public void fillReportData(int tableID)
	{
		try
		{
			int count = 0;
			TableLayout tl = findViewById(tableID);
			
			
			int size = Array.getLength(arrDetail);
			count=0;
			fillTableHeader(R.id.tblAccountBillRegDisplay);
			// Each value is followed by two blank labels used as column spacing
			for (int i = 0; i < size; i++) {
				// The limit -1 keeps trailing empty fields, so a record such as "a|b|...|" still
				// yields every index up to 11. A record with fewer than twelve fields throws, and
				// the catch ends the loop, leaving the rows added so far.
				String[] arrRowData = arrDetail[i].split("[|]", -1);
				TableRow row = new TableRow(getApplicationContext());
				row.addView(addLabel(arrRowData[0], "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				// The second column is centered and every column after it is right-aligned.
				row.addView(addLabel(arrRowData[1], "center", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[2], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[3], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[4], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[5], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[6], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[7], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[8], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[9], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[10], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(arrRowData[11], "right", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				row.addView(addLabel(" ", "", "", "", false));
				tl.addView(row);
				rowNo = rowNo+1;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a single totals row: the first field gets the spanning layout params and fields from
	 * index 1 on are right-aligned. Each field from index 2 on gets two spacer labels placed
	 * before it, so later totals fall under the value columns.
	 */
	public void fillTableFooter(int tableRow)
	{
		try
		{
			TableLayout tl=findViewById(tableRow);
			TableRow row=new TableRow(getApplicationContext());
				LayoutParams params=new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				// These params are applied only to the first total field.
				params.span=12;
			row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
			int size=Array.getLength(arrtotal);
			for (int i = 0; i < size; i++) {
				TextView lblValue=new TextView(getApplicationContext());
				if (i==0) {
					lblValue.setLayoutParams(params);
				}
					lblValue.setText(arrtotal[i]);
					lblValue.setTextColor(Color.parseColor("#FFFFFF"));
					lblValue.setPadding(5, 0, 5, 0);
					if (i==1) {
						lblValue.setGravity(Gravity.RIGHT);
					}
					if (i>1) {
						lblValue.setGravity(Gravity.RIGHT);
						row.addView(addLabel(" ", "", "", "", false));
						row.addView(addLabel(" ", "", "", "", false));
						
					}
					row.addView(lblValue);
					
			}
			tl.addView(row);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * align picks the gravity, "center" or "right", otherwise default. id, contentDesc and isClickable
	 * are not read here.
	 */
	public TextView addLabel(String value, String align, String id, String contentDesc,
			Boolean isClickable) {
		TextView view = new TextView(getApplicationContext());
		view.setText(value);
		// Every label gets the same text color and padding, so spacer and value cells look alike.
		view.setTextColor(Color.parseColor("#FFFFFF"));
		
		if (align.equals("center")) {
			view.setGravity(Gravity.CENTER);
		} else if (align.equals("right")) {
			view.setGravity(Gravity.RIGHT);
		}

		view.setPadding(5, 0, 5, 0);
		return view;
	}
}
