/*
 * Shows the scan-status report for the filters sent by BranchDrsScan through the same intent keys.
 * onCreate reads the extras, writes a summary of the active filters into lblDisp and starts
 * NextPreviousBtn. That method calls the BrDrsScanStatusGen SOAP method on a worker thread and
 * splits the reply into header, detail and total arrays. On the UI thread it then builds the table
 * in a fixed order: the header row, the data rows and, when present, the totals row. Every data
 * cell is followed by two blank spacer labels, and the footer's column span depends on that
 * layout.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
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

public class BranchDrsScanDetail extends AppCompatActivity {

	TableLayout tbl;	
	/**
	 * Filled by the worker thread and read only later, on the UI thread, in fillReportData,
	 * fillTableHeader and fillTableFooter.
	 */
	String[] arrDetail;
	String[] arrHeader;
	String[] arrtotal;
	TextView lblDisp;
	GlobalData globalData;
	/**
	 * Overwritten from the intent extras in onCreate; deliveryBoy carries the account number and
	 * is sent to the service as DelBoy.
	 */
	String deliveryBoy = "0",deliveryBoyName = "",fromDate = "",toDate = "",fromNo = "",toNo = "",scanPending = "",area = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_drs_scan_detail);
        lblDisp = findViewById(R.id.lblBrDrsScanDisplay);
        tbl = findViewById(R.id.tblBrDrsScanDetail);
        // getStringExtra returns null for a missing key, so the equals checks below would throw;
        // the empty catch then skips the fetch and leaves the table blank.
        try{
        	
        	globalData = (GlobalData)getApplicationContext();
        	Intent intent = getIntent();
        	if(intent != null){
        		
        		fromDate = intent.getStringExtra("fd");
        		toDate = intent.getStringExtra("td");
        		deliveryBoy = intent.getStringExtra("account");
        		deliveryBoyName = intent.getStringExtra("partyName");
        		fromNo = intent.getStringExtra("fromNo");
        		toNo = intent.getStringExtra("toNo");
        		scanPending = intent.getStringExtra("scanPending");
        		area = intent.getStringExtra("area");
        		
        		// Only the date line uses setText; the later lines append, so the summary lists
        		// just the filters that are set.
        		if(!fromDate.equals("")){
        			
        			lblDisp.setText("From:-  " + fromDate + " To " + toDate + "\n");
        			
        		}
        		
        		if(!fromNo.equals("")){
        			
        			lblDisp.append("No:-" +  fromNo + " To " + toNo + "\n");
        			
        		}
        		
        		if(!deliveryBoyName.equals("")){
        			
        			lblDisp.append("Account Name:- " + deliveryBoyName + "\n");
        			
        		}
        		
        		if(scanPending.equals("1")){
        			
        			lblDisp.append("Only Scan Pending\n");        			
        			
        		}
        		
        		if(!area.equals("")){
        			
        			lblDisp.append("Area Name:-" + area);
        			
        		}
        		
        		NextPreviousBtn();
        		
        	}        	
        	
        }catch(Exception ex){
        	
        }
        
	}
	
	public void NextPreviousBtn(){
		
		//This function will fetch all data and displays in table.
		final ProgressDialog Loading = ProgressDialog.show(BranchDrsScanDetail.this, "Please Wait ...","Fetching Data ...",true,false);
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try
		    	{
		            
		    		String SOAP_ACTION = "BrDrsScanStatusGen";
		            String METHOD_NAME = "BrDrsScanStatusGen";
		            String[] PropertyName = {"FromNo","ToNo","FromDate","ToDate","DelBoy","DelArea","ScanPending","RegCode"};
		            // Names and values are matched by position, so both arrays must keep the same
		            // order.
		            String[] PropertyValue = {fromNo,toNo,fromDate,toDate,deliveryBoy,area,scanPending,globalData.getRegCode()};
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
				    		
				    		// Title and totals are "|"-separated; the data holds "~"-separated
				    		// rows, each of them "|"-separated. A later record overwrites an
				    		// earlier one.
				    		arrHeader = data.getBrBookRegTitle().split("[|]");
				    		arrDetail = data.getBrBookRegData().split("[~]");
				    		arrtotal = data.getBrBoookRegGrandTotal().split("[|]");
				    		
				    	}
						
					}	
					
					runOnUiThread(new Runnable() {
						
			 			@Override
			 			public void run() {
				    		
							// fillReportData adds the header row itself before the data rows.
							fillReportData();
							// The footer is added only when the first total field is non-empty;
							// arrtotal stays null when the response holds no record.
							if(arrtotal != null && !arrtotal[0].equals("")){
								
								fillTableFooter();
								
							}			    		
			    		
			 				
			 			}
			 		});	
						    	
		    	}catch(Exception ex){
		    		
		    		ex.printStackTrace();
		    		runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();							
						}
					});				    		
					
		    	}finally{
		    		
		    		Loading.dismiss();
		    		
		    	}
			}
		});
		
		thread.start();
		
	}
	
	public void fillTableHeader(){
		
		//This function will add header to table
		try{						
			
			TableRow trTitle = new TableRow(getApplicationContext());
			trTitle.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
			// Each title is followed by two blank labels, giving three cells per field, the same
			// width as a data field.
			int len = arrHeader.length;
			for(int i = 0 ;i<len;i++){
				
				TextView txt = new TextView(getApplicationContext());
				txt.setText(arrHeader[i]);
				txt.setTextColor(getResources().getColor(R.color.btnTextColor));
				txt.setPadding(5, 0, 5, 0);
				trTitle.addView(txt);
				trTitle.addView(addLabel(" ","","","",false));
				trTitle.addView(addLabel(" ","","","",false));
				
			}
			
			tbl.addView(trTitle);
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
	}
	
	public void fillReportData(){
		
		//This function will fetch and fill data in table.
		try{
			
			// The length is read before the header is built, so a null arrDetail throws at once
			// and neither header nor rows are added.
			int len = arrDetail.length;
			fillTableHeader();

			for(int i = 0;i<len;i++){
				
				// Each row needs at least six fields; a shorter row throws, which stops the loop,
				// but the rows already added stay in the table.
				String[] inArr = arrDetail[i].split("[|]");
								
				TableRow tr = new TableRow(getApplicationContext());
				tr.addView(addLabel(inArr[0],"","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(inArr[1],"","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(inArr[2],"","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(inArr[3],"","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(inArr[4],"","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(" ","","","",false));
				// Only the sixth field is centered; the footer centers its second cell to sit
				// under this column.
				tr.addView(addLabel(inArr[5],"center","","",false));
				tr.addView(addLabel(" ","","","",false));
				tr.addView(addLabel(" ","","","",false));
				tbl.addView(tr);				
				
			}
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}
		
	}
	
	
	public void fillTableFooter(){
		
		//This function will add footer to table.
		try{									
			
			TableRow tr = new TableRow(getApplicationContext());
			TableRow.LayoutParams param = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			// Fifteen cells cover the first five fields at three cells each, so the second total
			// lines up with the sixth column.
			param.span = 15;
			tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
			int len = arrtotal.length;
			
			for(int i = 0;i<len;i++){
								
				TextView txt = new TextView(getApplicationContext());
				if(i == 0){
					
					txt.setLayoutParams(param);
					
				}
				txt.setText(arrtotal[i]);
				txt.setTextColor(Color.parseColor("#FFFFFF"));							
				txt.setPadding(5, 0, 5, 0);
				if(i == 1){
					
					txt.setGravity(Gravity.CENTER);
					
				}
				tr.addView(txt);
				
			}
			tbl.addView(tr);
			
		}catch(Exception ex){
			
			ex.printStackTrace();
			
		}		
		
	}		
	
	
	/**
	 * Gravity is set only for "center" or "right"; any other position keeps the TextView default.
	 * The id, description and isLink parameters do not affect the label.
	 */
	public TextView addLabel(String inputText,String position,String id,String description,Boolean isLink){
		
		//This function will return TextView
		
		TextView txt = new TextView(getApplicationContext());
    	txt.setText(inputText);
    	txt.setTextColor(Color.parseColor("#FFFFFF"));
    	
    	if(position.equals("center")){
    		
    		txt.setGravity(Gravity.CENTER);
    		
    	}else if(position.equals("right")){
    		
    		txt.setGravity(Gravity.RIGHT);
    		
    	}			    	
    	
    	txt.setPadding(5, 0, 5, 0);    		
    	
    	return txt;
		
	}
	
}
