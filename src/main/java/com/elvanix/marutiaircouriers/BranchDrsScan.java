/*
 * Collects a date range, an optional number range, a delivery-boy name, an area and a scan-pending
 * flag, then opens BranchDrsScanTotal with them as string extras. On creation two worker threads
 * call the BrDBoyList and BrDrsAreaList SOAP methods and parse the XML replies with
 * XmlParserBranchUser. Each thread then posts to the UI thread, which fills one of the two
 * autocomplete adapters. Both date labels share one DatePickerDialog listener: the year, month and
 * day fields and the isFromDate flag, set by the label that was clicked, decide the picker's start
 * values and which label receives the result. The Show button checks connectivity, then
 * isValidDate, then turns the typed name into an account before starting the next screen.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DateFormat;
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

public class BranchDrsScan extends AppCompatActivity {

	TextView lblFromDate,lblToDate;
	/**
	 * Shared by the label click listeners, onCreateDialog and getDate; month is zero-based as
	 * Calendar returns it, so getDate adds one before display.
	 */
	int year,month,day;
	/**
	 * Set by whichever date label was clicked, so getDate knows which label to overwrite with the
	 * picked date.
	 */
	Boolean isFromDate = false;
	AutoCompleteTextView edtDeliveryBoy;
	AutoCompleteTextView edtToCenter;
	String currentDate;
	ArrayAdapter<String> adpDeliveryBoy;
	ArrayAdapter<String> adpCenter;
	List<String> lstDeliveryBoy = new ArrayList<String>();
	List<String> lstCenter = new ArrayList<String>();
	/**
	 * Null until the party list has loaded; each entry is "name|account", with the name at index 0
	 * and the account at index 1.
	 */
	String[] arrDeliveryBoy;
	/**
	 * Starts empty, so the UI fill loop in fillCenters adds nothing if the reply holds no record.
	 */
	String[] arrCenter = {};
	Button btnShow;
	GlobalData globalData;
	EditText edtFromNo,edtToNo;
	CheckBox chk;


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished and the key is still passed to super, which keeps the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_drs_scan);
        edtFromNo = findViewById(R.id.lblBrDrsScanFromNo);
        edtToNo = findViewById(R.id.lblBrDrsScanToNo);
        lblFromDate = findViewById(R.id.lblBrDrsScanFromDate);
        lblToDate = findViewById(R.id.lblBrDrsScanToDate);
        edtDeliveryBoy = findViewById(R.id.edtBrDrsScanDboy);
        edtToCenter = findViewById(R.id.edtBrDrsScanArea);
        btnShow = findViewById(R.id.btnBrDrsScan);
        chk = findViewById(R.id.chkBrDrsScan);
        globalData = (GlobalData)getApplicationContext();
        Calendar cal = Calendar.getInstance();
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // The From label defaults to day 01 of the current month; Calendar.MONTH is zero-based, so
        // index 2 becomes 3 and DecimalFormat("00") pads it to "03".
        lblFromDate.setText("01/" + (new DecimalFormat("00").format(cal.get(Calendar.MONTH)+1)) + '/' + cal.get(Calendar.YEAR));
        lblToDate.setText(dateFormat.format(date));
        
        try{
        	
        	//get delivery boy list
        	getDeliveryBoyList();
        	
        	//Fill Centers
        	fillCenters();
        	
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        
        lblFromDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
				isFromDate = true;
				showDialog(1);	//display fromdate date picker.
				
			}
		});
        
        lblToDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Calendar cal = Calendar.getInstance();
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);
				isFromDate = false;
				showDialog(2);			//display todate date picker
			}
		});
        
        edtDeliveryBoy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// On Done, the text must match a loaded name exactly, with no case change or
				// trimming; otherwise the field is cleared. Returning false lets the keyboard's
				// default Done handling go on.
				if(actionId == EditorInfo.IME_ACTION_DONE){
					
					try{
						if(arrDeliveryBoy== null){
							
							edtDeliveryBoy.setText("");
							return false;
							
						}
						
						int len = arrDeliveryBoy.length;
						Boolean res = false;
						
						for(int i = 0;i<len;i++){
							
							// The bar is wrapped in a character class because a bare "|" in a
							// regex means alternation and would split between every character.
							String[] inArr = arrDeliveryBoy[i].split("[|]");
							
							if(inArr[0].equals(edtDeliveryBoy.getText().toString())){
								
								res = true;
								break;							
							
							}
							
						}
						
						if(!res){
							
							edtDeliveryBoy.setText("");
							return false;
							
						}
					}catch(Exception ex){
						
						ex.printStackTrace();
						
					}
					
				}
				
				return false;
			}
		});
        
        
        btnShow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyLibrary myLibrary = new MyLibrary();
				// Connectivity is checked before any validation, so with no network only the
				// network toast appears.
				if(myLibrary.isConnected(getApplicationContext())){
					
					if(isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString())){
					
						String deliveryBoy = "";
						String toCenter = "";
						String deliveryBoyName = "";
						
						// This lookup uppercases and trims the input, unlike the Done check. If no
						// name matches, or the party list has not loaded, account and partyName
						// are sent empty.
						if(arrDeliveryBoy != null && !edtDeliveryBoy.getText().toString().equals("")){
							
							int len = arrDeliveryBoy.length;
							
							for(int i = 0;i<len;i++){
								
								String[] inArr = arrDeliveryBoy[i].split("[|]");
								
								if(inArr[0].equals(edtDeliveryBoy.getText().toString().toUpperCase().trim())){
									
									deliveryBoyName = inArr[0];
									deliveryBoy = inArr[1];
									break;
									
								}								
								
							}
							
						}
						
						// The area is sent as typed and is not checked against the loaded center
						// list.
						if(!edtToCenter.getText().toString().equals("")){
							
							toCenter = edtToCenter.getText().toString();
							
						}
												
						Intent intent = new Intent(getApplicationContext(), BranchDrsScanTotal.class);
						intent.putExtra("fromNo",edtFromNo.getText().toString());
						intent.putExtra("toNo",edtToNo.getText().toString());
						intent.putExtra("fd",lblFromDate.getText().toString());
						intent.putExtra("td",lblToDate.getText().toString());
						intent.putExtra("account",deliveryBoy);
						intent.putExtra("partyName",deliveryBoyName);
						intent.putExtra("area",toCenter);
						// The next screen receives the flag as the string "1" or "0", not as a
						// boolean.
						if(chk.isChecked())
							intent.putExtra("scanPending", "1");
						else
							intent.putExtra("scanPending", "0");
						startActivity(intent);
						
					}
					
				}else{
					
					Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
					
				}			
				
			}
		});
        
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Both ids build the same picker with the same listener; only isFromDate, set before
		// showDialog, tells the two apart.
		switch (id) {
		case 1:
			return new DatePickerDialog(this, getDate, year, month, day);
			
		case 2:
			return new DatePickerDialog(this, getDate, year, month, day);
		}
		
		// Any other id gets no dialog.
		return null;
	}
	
	DatePickerDialog.OnDateSetListener getDate = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			
			// Builds dd/MM/yyyy to match the parser in isValidDate; for example day 5 with month
			// index 0 gives "05/01/" followed by the year.
			currentDate = (new DecimalFormat("00").format(day)) + '/' + (new DecimalFormat("00").format(month+1))+ '/' + year;
			if(isFromDate){
				
				lblFromDate.setText(currentDate);
				
			}else{
				
				lblToDate.setText(currentDate);
				
			}
		}
	};
	
	public Boolean isValidDate(String fdate,String tdate){
		
		//This function will validate the selected dates
		try{
			
			// The labels are compared with the placeholder strings, so validation fails while a
			// label still shows its prompt text.
			if(fdate.equals(getResources().getString(R.string.selFromDate))){
				
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
				return false;
				
			}
			
			if(tdate.equals(getResources().getString(R.string.selToDate))){
				
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();			
				return false;
				
			}
			
			// From No and To No must be both filled or both empty; two empty fields pass and are
			// sent as empty strings.
			if(edtFromNo.getText().toString().length() == 0 && edtToNo.getText().toString().length() != 0){
				
				Toast.makeText(getApplicationContext(),"Enter From No...", Toast.LENGTH_SHORT).show();
				return false;
				
			}
			
			if(edtToNo.getText().toString().length() == 0 && edtFromNo.getText().toString().length() != 0){
				
				Toast.makeText(getApplicationContext(),"Enter To No...", Toast.LENGTH_SHORT).show();
				return false;
				
			}
			
			// A label that does not parse as dd/MM/yyyy throws here, and the catch below turns
			// that into false.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			Date fromDate = sdf.parse(fdate);
			Date toDate = sdf.parse(tdate);
			
			//difference between dates
			int diff = (int) ((toDate.getTime() - fromDate.getTime())/(1000 * 60 * 60 *24));
			
			if(diff < 0){
				
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();			
				return false;
				
			}
			
			if(diff > 31){
				
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();			
				return false;
				
			}
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			return false;
			
		}		
		
		return true;		
	}
	
	public void getDeliveryBoyList(){
		
		//This function will get delivery boy List.
		try{
			
			// Clears the old results before a reload so that a failed fetch leaves no stale names
			// behind.
			arrDeliveryBoy = null;
			adpDeliveryBoy = null;
			lstDeliveryBoy = null;
			lstDeliveryBoy = new ArrayList<String>();
			
			// Indeterminate and not cancelable; it stays up until the worker's finally block
			// dismisses it.
			final ProgressDialog Loading = ProgressDialog.show(BranchDrsScan.this, "Please Wait ...","Fetching Party List...",true,false);
			
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try
			    	{
			            
			    		String SOAP_ACTION = "BrDBoyList";
			            String METHOD_NAME = "BrDBoyList";
			            String[] PropertyName = {"RegCode"};
			            // The registration code held by the application object is the only request
			            // parameter.
			            String[] PropertyValue = {globalData.getRegCode()};
			            
			            CallSoap callSoap = new CallSoap();
			            String response = callSoap.callWebService(PropertyName, PropertyValue, METHOD_NAME, SOAP_ACTION);
			            
			            //SAX Parser
				        BufferedReader buffReader = new BufferedReader(new StringReader(response));
						InputSource is = new InputSource(buffReader);
						XmlParserBranchUser myXMLHandler = new XmlParserBranchUser();
				    	SAXParserFactory spf = SAXParserFactory.newInstance(); 
				    	SAXParser sp = spf.newSAXParser();
				    	XMLReader xr = sp.getXMLReader();
				    	xr.setContentHandler(myXMLHandler);		    	
				    	xr.parse(is);
				    	
				    	List<DataModelBranchUser> dataList = myXMLHandler.list;
				    	//Fetch data
						if(dataList != null){
							
					    	for (DataModelBranchUser data : dataList) {
					    		    							    							    					    		
					    		// The reply is split on "~" into "name|account" entries; with
					    		// several records, each one overwrites the last, so only the final
					    		// record's list is kept.
					    		arrDeliveryBoy = data.getRetrieveDeliveryBoyListResult().split("[~]");
					    		
					    	}
							
						}	
						
						// Views are touched only on the UI thread. If arrDeliveryBoy is still null, the
						// exception is caught and no adapter is set.
						runOnUiThread(new Runnable() {
							 
				 			@Override
				 			public void run() {
				 				try{
				 					
				 					//fill auto complete adapter.
						    		int len = arrDeliveryBoy.length;
						    		for(int i = 0;i<len;i++){
						    			
						    			String[] inArr = arrDeliveryBoy[i].split("[|]");
						    			lstDeliveryBoy.add(inArr[0]);
						    			
						    		}
						    		
						    		adpDeliveryBoy = new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_list_autocomp, lstDeliveryBoy);
						    		edtDeliveryBoy.setAdapter(adpDeliveryBoy);
						    		edtDeliveryBoy.setThreshold(1);	
				 					
				 				}catch(Exception ex){
				 					
				 					ex.printStackTrace();
				 					
				 				}
				 				
				 			}
				 		});	
				    		    	
			    	}catch(Exception ex){
			    		
			    		// Any network or parse failure shows a toast and leaves this screen for
			    		// BranchAdminHome, so the form is never used without its lists.
			    		ex.printStackTrace();
			    		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Error while fetching Party List. Please try again.", Toast.LENGTH_SHORT).show();							
								
								//go to branch admin home screen
			    				Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
			    				startActivity(intent);
			    				finish();
								
								
							}
						});				    		
						
			    	}finally{
			    		
			    		// Runs on both the success and the failure path, so the dialog closes in
			    		// either case.
			    		Loading.dismiss();
			    		
			    	}
				}
			});
			
			thread.start();
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
	}
	
	public void fillCenters(){
		
		//This function will fill all center list.
		try{
			
			final ProgressDialog Loading = ProgressDialog.show(BranchDrsScan.this, "Please Wait ...","Fetching Destination List ...",true,false);
			
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try
			    	{
			            
			    		//call web service
			    		String SOAP_ACTION = "BrDrsAreaList";
			            String METHOD_NAME = "BrDrsAreaList";
			            String[] PropertyName = {"RegCode"};
			            String[] PropertyValue = {globalData.getRegCode()};
			            
			            CallSoap callSoap = new CallSoap();
			            String response = callSoap.callWebService(PropertyName, PropertyValue, METHOD_NAME, SOAP_ACTION);
			    		//SAX Parser
				        BufferedReader buffReader = new BufferedReader(new StringReader(response));
						InputSource is = new InputSource(buffReader);
						XmlParserBranchUser myXMLHandler = new XmlParserBranchUser();
				    	SAXParserFactory spf = SAXParserFactory.newInstance(); 
				    	SAXParser sp = spf.newSAXParser();
				    	XMLReader xr = sp.getXMLReader();
				    	xr.setContentHandler(myXMLHandler);		    	
				    	xr.parse(is);
				    	
				    	List<DataModelBranchUser> dataList = myXMLHandler.list;
				    	//Fetch data
						if(dataList != null){
							
					    	for (DataModelBranchUser data : dataList) {
					    		    							    							    					    		
					    		// Centers come as one "|"-separated string; each entry is split on
					    		// commas below and only its first field is offered as a
					    		// suggestion.
					    		arrCenter = data.getCenters().split("[|]");					
					    	}
							
						}	
						
						runOnUiThread(new Runnable() {
							
				 			@Override
				 			public void run() {
				 											
				 				//fill auto complete adapter.
					    		int len = arrCenter.length;
					    		for(int i = 0;i<len;i++){
					    			
					    			String[] inArr = arrCenter[i].split(",");
					    			lstCenter.add(inArr[0]);
					    			
					    		}
					    		
					    		adpCenter = new ArrayAdapter<String>(getApplicationContext(),R.layout.simple_list_autocomp, lstCenter);
					    		edtToCenter.setAdapter(adpCenter);
					    		// A threshold of 1 shows suggestions after the first typed
					    		// character.
					    		edtToCenter.setThreshold(1);										
				 				
				 			}
				 		});	
						
			    	}catch(Exception ex){
			    		
			    		ex.printStackTrace();
			    		runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "Error while fetching Destination list.Please try again.", Toast.LENGTH_SHORT).show();							
								
								//go to branch admin home screen
			    				Intent intent = new Intent(getApplicationContext(), BranchAdminHome.class);
			    				startActivity(intent);
			    				finish();
								
								
							}
						});				    		
						
			    	}finally{
			    		
			    		Loading.dismiss();
			    		
			    	}
				}
			});
			
			thread.start();
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
	}

}
