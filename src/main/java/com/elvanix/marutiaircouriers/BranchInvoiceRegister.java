/*
 * Collects filters for a branch invoice register and passes them as intent extras to
 * BranchInvoiceRegisterTotal. The filters are a date range picked from dialogs, an optional
 * bill-number range, a party chosen by autocomplete and an account type. On creation, getpartyList
 * fetches the party list through a SOAP call on a background thread, parses it with a SAX handler,
 * and fills arrParty and the autocomplete adapter on the UI thread. Both date labels share the
 * year/month/day fields and the isFromDate flag with the single getDate listener, so each label
 * click sets the flag before its dialog opens. The Show button checks connectivity and isValidDate
 * before it builds the intent.
 */
package com.elvanix.marutiaircouriers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchInvoiceRegister extends AppCompatActivity {

	TextView lblFromDate;
	TextView lblToDate;
	EditText edtFromBillNo;
	EditText edtToBillNo;
	AutoCompleteTextView edtParty;
	Spinner cmbAccType;
	Button btnShow;
	
	
	/**
	 * Tells getDate which label receives the picked date; each label's click handler sets it just
	 * before showDialog.
	 */
	Boolean isFromDate=false;
	
	/**
	 * Seeds the date dialog and is overwritten by onDateSet; month is zero-based, as Calendar
	 * returns it.
	 */
	int year;
    int month;
    int day;
    String currentDate;
    
    GlobalData globalData;
    List<String> lstParty=new ArrayList<String>();
    List<String> lstAccType=new ArrayList<String>();
	/**
	 * Holds entries of the form "name|accountId", split from the service response on "~"; it is
	 * null until a fetch assigns it.
	 */
	String arrParty[];
	String []arrAccType;
    ArrayAdapter<String> adpParty;
    ArrayAdapter<String> adpAccType;
      
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the activity, but the event is still passed on to the superclass handler.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();	
		}
		return super.onKeyDown(keyCode, event);
	}
    
     @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_invoice_register);
        
        lblFromDate=findViewById(R.id.lblBrInvoiceRegFromDate);
        lblToDate=findViewById(R.id.lblBrInvoiceRegToDate);
        edtFromBillNo=findViewById(R.id.lblBrInvoiceRegFromBillNo);
        edtToBillNo=findViewById(R.id.lblBrInvoiceRegToBillNo);
        edtParty=findViewById(R.id.edtBrInvoiceRegParty);
        cmbAccType=findViewById(R.id.cmbBrInvoiceRegAccType);
        btnShow=findViewById(R.id.btnRptBookRegShow);
        globalData = (GlobalData)getApplicationContext();
        final Calendar calendar = Calendar.getInstance();
        Date date=calendar.getTime();
		SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
		
		try {
			
			// Starts an asynchronous fetch and returns before arrParty is set, so the listeners
			// below must cope with a null arrParty.
			getpartyList("1");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		    
		 lblFromDate.setOnClickListener(new OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 
					 final Calendar calendar = Calendar.getInstance();
	                    // Seeds the dialog with today's date each time the label is clicked.
	                    year = calendar.get(Calendar.YEAR);
	                    month = calendar.get(Calendar.MONTH);
	                    day = calendar.get(Calendar.DAY_OF_MONTH);
	                    isFromDate=true;
					 // Ids 1 and 2 build the same dialog in onCreateDialog; the isFromDate flag,
					 // not the id, decides which label gets the date.
					 showDialog(1);  
				}
			});
			  
			 lblToDate.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Calendar calendar = Calendar.getInstance();
	                    year = calendar.get(Calendar.YEAR);
	                    month = calendar.get(Calendar.MONTH);
	                    day = calendar.get(Calendar.DAY_OF_MONTH);
	                    isFromDate=false;
						showDialog(2);
					}
				});
       
			 // Clears the party field when the typed name is not in the fetched list
			 edtParty.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						
						// Only the Done action validates; every path returns false, so the default
						// editor handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							try {
								// If the list is not loaded yet, any typed text is cleared.
								if (arrParty==null) {
									edtParty.setText("");
									return false;
								}
								 int Psize=Array.getLength(arrParty);
								 Boolean Found=false;
								 for (int i = 0; i < Psize; i++) 
								 {
									 // Compares only the name part before "|", exactly and
									 // case-sensitively; for example, "ABC Traders|42" matches
									 // only "ABC Traders".
									 String []Acc=arrParty[i].split("[|]");
									 if (
											 Acc[0].equals(edtParty.getText().toString())) {
										Found=true;
										break;
									}
								 }
								 // Clears unknown names, so only a listed party can be submitted.
								 if (Found==false) {
									edtParty.setText("");
									return false;
								}
							}
							catch (Exception e) {
								
							}
							return false;
						}
						return false;
					}
				});
			 
			 btnShow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// With no connection, a toast is shown and nothing else happens.
						if (!(new MyLibrary().isConnected(getApplicationContext()))) {
							Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
						}
						else {
							if (lblFromDate.getText().toString()
									.equals(getResources().
											getString(R.string.selFromDate))) {
								lblToDate.getText().toString()
										.equals(getResources().
												getString(R.string.selToDate));
							}
							// isValidDate shows its own toast on failure, so this handler does
							// nothing further in that case.
							if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
								String billFromNo="";
								String billToNo="";
								// These defaults are sent when a filter is left blank: account "0"
								// and empty strings for the rest.
								String account="0";
								String partyName="";
								String accType="";
								if (!(edtParty.getText().toString().equals(""))) {
									// Looks up the account id for the typed name; if no entry
									// matches or the list is not loaded, account stays "0" and
									// partyName stays empty.
									int Psize=arrParty==null ? 0 : Array.getLength(arrParty);
									 for (int i = 0; i < Psize; i++) 
									 {
										 String []Acc=arrParty[i].split("[|]");
										 if (
												 Acc[0].equals(edtParty.getText().toString())) {
											 partyName=Acc[0];
											 account=Acc[1];
											break;
										}
									 }
								}
								if (!(edtFromBillNo.getText().toString().equals(""))) {
									billFromNo=edtFromBillNo.getText().toString();
								}
								
								if (!(edtToBillNo.getText().toString().equals(""))) {
									billToNo=edtToBillNo.getText().toString();
								}
								
								// The "Select One" placeholder means no account-type filter is
								// sent.
								if (!(cmbAccType.getSelectedItem().toString().equals(
											"Select One"))) {
									accType=cmbAccType.getSelectedItem().toString();
								}
								String Regcode=globalData.getRegCode();
								Intent intent = new Intent(getApplicationContext(), BranchInvoiceRegisterTotal.class);
								intent.putExtra("BillFromNo", billFromNo);
								intent.putExtra("BillToNo",billToNo);
								// isValidDate has ensured that both labels are set or both still
								// show their placeholders, so checking the from label decides
								// both; placeholders are sent as empty strings.
								if (lblFromDate.getText().toString().equals(getResources().getString(R.string.selFromDate))) {
									 intent.putExtra("fd", "");
									 intent.putExtra("td","");
								}
								else{
									 intent.putExtra("fd", lblFromDate.getText().toString());
									 intent.putExtra("td",lblToDate.getText().toString());
									  }
								  intent.putExtra("account", account);
								  intent.putExtra("partyName", partyName);
								  intent.putExtra("AccType", accType);
								  intent.putExtra("Regcode", Regcode);
								  startActivity(intent); 
								  
							}
						}		
					}
				});
    }
     
     @SuppressWarnings("deprecation")
	@Override
 	protected Dialog onCreateDialog(int id) {
 		// Both ids build the same dialog, seeded from the current year/month/day fields; any other
 		// id returns null.
 		switch (id) {
 		case 1:
 			return new DatePickerDialog(this, getDate, year, month, day);
 		
 		case 2:
 			return new DatePickerDialog(this, getDate, year, month, day);
 		
 		default:
 			break;
 		}
 		return null;
 	}
 	
 	DatePickerDialog.OnDateSetListener getDate =new DatePickerDialog.OnDateSetListener() {
 
 		@Override
 		public void onDateSet(DatePicker view, int aYear, int monthOfYear,
 				int dayOfMonth) {
 		
 			year=aYear;
 			month=monthOfYear;
 			day=dayOfMonth;
 			DecimalFormat format = new DecimalFormat("00");
 			// DecimalFormat "00" zero-pads, and month+1 turns the zero-based month into a calendar
 			// month; day 5 with monthOfYear 2 gives "05/03/" followed by the year.
 			currentDate = format.format(day)+"/"+format.format((month+1))+"/"+year;
 			if (isFromDate) {
 				lblFromDate.setText(currentDate);
			}
 			else
 			{
 				lblToDate.setText(currentDate);
 			}
 			
 		}
 	};
 	
 	/**
 	 * Returns true only when the dates are both chosen or both left at their placeholders, and the
 	 * bill numbers are both filled or both empty. Each failure shows a toast and returns false, as
 	 * does any exception. It compares label text with the placeholder strings, so it checks only
 	 * that values are present, not their order.
 	 */
 	public Boolean isValidDate(String fromDate,String toDate) {
 		try {
 			
 			if (!fromDate.equals(getResources().
 					getString(R.string.selFromDate)) && (toDate.equals(
 							getResources().
 							getString(R.string.selToDate)))) {
 				Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorTodate) , Toast.LENGTH_SHORT).show() ;
 				return false;
 			}
 			else if (!(toDate.equals(getResources().
 					getString(R.string.selToDate))) &&
 					fromDate.equals(getResources().
 							getString(R.string.selFromDate))) {
 				Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorFromDate) , Toast.LENGTH_SHORT).show() ;
 				return false;
 			}
 			// The bill range must be given as a pair; a lone from or to number is rejected.
 			if (edtFromBillNo.getText().toString().length()==0 && edtToBillNo.getText().toString().length()!=0) {
				Toast.makeText(getApplicationContext(), "Enter From No..." , Toast.LENGTH_SHORT).show() ;
				return false;
			}
 			if (edtToBillNo.getText().toString().length()==0 && edtFromBillNo.getText().toString().length()!=0) {
				Toast.makeText(getApplicationContext(), "Enter To No..." , Toast.LENGTH_SHORT).show() ;
				return false;
				
			}
 			else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
 		return false;
 	} 
     /**
      * Clears earlier party data, shows a non-cancelable progress dialog and runs the network call
      * on a worker thread; the finally block dismisses Loading whether the fetch succeeds or
      * fails.
      */
     public void getpartyList(final String code) {
		
		try{
			arrParty=null;
			adpParty=null;
			lstParty=null;
			lstParty=new ArrayList<String>();
			final ProgressDialog Loading=ProgressDialog.show(this, "Please Wait ...", "Fetching Party List...", true,false);
			Thread thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
				
					try{
						
						String[] arrParamName={"RegCode"};
						
						String Regcode=globalData.getRegCode();
						
						String[] arrParamValue={Regcode};
						
						CallSoap callSoap=new CallSoap();
						// Calls the BrNonCargoPartyList service with the branch RegCode from
						// GlobalData as its only parameter.
						String strPartyResponse=callSoap.callWebService(arrParamName,arrParamValue, "BrNonCargoPartyList", "BrNonCargoPartyList");
						BufferedReader bufferedReader=new BufferedReader(new StringReader(strPartyResponse));
						InputSource is=new InputSource(bufferedReader);
						XmlParserBranchUser xmlParser = new XmlParserBranchUser();
						final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
						final SAXParser saxParser = saxParserFactory.newSAXParser();
						final XMLReader xmlReader = saxParser.getXMLReader();
						xmlReader.setContentHandler(xmlParser);
						xmlReader.parse(is);
						if (xmlParser.list!=null) {
							for (final DataModelBranchUser dataModel: xmlParser.list) {
								// Each parsed model overwrites arrParty, so the last model's list
								// is kept.
								arrParty=dataModel.getBrCargoPartyListResult().split("[~]");
							}
						}
						
						// The adapter touches views, so it is built on the UI thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try{
									
									// If arrParty is still null, Array.getLength throws here and
									// the catch leaves the field without an adapter.
									int Psize=Array.getLength(arrParty);
									
									 for (int i = 0; i < Psize; i++) 
									 {
										 String []Acc=arrParty[i].split("[|]");
										 
										 // Suggestions show only the name part; the account id
										 // stays in arrParty for lookup when Show is pressed.
										 lstParty.add(Acc[0]);
									}
									 adpParty=new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstParty);
									 edtParty.setAdapter(adpParty);
									 // A threshold of 1 shows suggestions after the first typed
									 // character.
									 edtParty.setThreshold(1);
									
								}catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}
						});
					}catch (final Exception e) {
						e.printStackTrace();
						
						// On any fetch or parse failure, the user is sent to BranchAdminHome and
						// this activity finishes.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Error while fetching Cargo Party List. Please try again." , Toast.LENGTH_SHORT).show() ;
								Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
								startActivity(intent);
									finish();
							}
						});
					}
					finally{
						
						Loading.dismiss();
					}
				}
			});
			
			thread.start();
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
    
}
