/*
 * Shows a summary report for the filters passed in by the launching screen. It echoes the filters
 * in a label, then calls the BrDrsScanStatusTotal SOAP service on a worker thread and parses the
 * XML reply into three arrays held in fields. Back on the UI thread it builds a table from those
 * arrays: a header row, one row per detail record, and an optional footer. The first cell of each
 * detail row is underlined and clickable, and it reopens the detail screen narrowed to that cell's
 * value.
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
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BranchDrsScanTotal extends AppCompatActivity {
    /**
     * Filter values taken from the intent extras, later forwarded unchanged by txtOnClick.
     * getStringExtra returns null for an absent extra, so the default "0" for deliveryBoy does not
     * survive onCreate.
     */
    String deliveryBoy="0",deliveryBoyName="",fromDate="",toDate="",fromNo="",toNo="",scanPending="",area="";
    /**
     * Written by the worker thread and read on the UI thread only after runOnUiThread posts the
     * table fill. They stay null when the reply holds no record, which the table methods meet as a
     * caught NullPointerException.
     */
    String[] arrHeader,arrDetail,arrtotal;
    TextView lblDisp;
    GlobalData globalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_drs_scan_total);
        lblDisp = findViewById(R.id.lblBrDrsScanTotal);
        try{
            // Requires the application class to be GlobalData; otherwise the ClassCastException
            // reaches the outer catch.
            globalData = (GlobalData)getApplicationContext();
            Intent intent = getIntent();
            if(intent!=null){
                fromDate =  intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                deliveryBoy = intent.getStringExtra("account");
                deliveryBoyName = intent.getStringExtra("partyName");
                fromNo = intent.getStringExtra("fromNo");
                toNo = intent.getStringExtra("toNo");
                scanPending = intent.getStringExtra("scanPending");
                area = intent.getStringExtra("area");

                // Only the date line replaces the label's text; the other lines are appended. If
                // any of these extras is missing, equals throws and the outer catch shows the fetch
                // error, leaving the screen without data.
                if(!fromDate.equals(""))lblDisp.setText("From:-  " + fromDate + " To " + toDate + "\n");
                if(!fromNo.equals("")) lblDisp.append("No:-"+fromNo+" To "+toNo+"\n");
                if(!deliveryBoyName.equals("")) lblDisp.append("Account Name:- "+deliveryBoyName+"\n");
                if(scanPending.equals("1")) lblDisp.append("Only Scan Pending\n");
                if(!area.equals("")) lblDisp.append("Area Name:-"+area);

                // Indeterminate and not cancelable, so the user waits until the finally block
                // dismisses it on success or failure alike.
                final ProgressDialog Loading = ProgressDialog.show(BranchDrsScanTotal.this,"Please Wait ...","Fetching Data ...", true,false);
                // The SOAP call runs off the main thread, because Android rejects network access
                // on the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String[] keys = {"FromNo", "ToNo","FromDate", "ToDate", "DelBoy","DelArea","ScanPending","RegCode"};
                            // Values must stay in the same order as the names in keys. The
                            // delivery boy's code is sent as DelBoy, as the detail screen sends it.
                            String[] vals = {fromNo, toNo, fromDate, toDate, deliveryBoy,area, scanPending, globalData.getRegCode()};
                            String response = new CallSoap().callWebService(keys,vals,"BrDrsScanStatusTotal","BrDrsScanStatusTotal");
                            BufferedReader br = new BufferedReader(new StringReader(response));
                            InputSource is = new InputSource(br);
                            XmlParserBranchUser myXMLHandler = new XmlParserBranchUser();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            // Do not resolve external entities from the server response
                            try {
                                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            } catch (SAXException ignored) {
                            }
                            xr.setContentHandler(myXMLHandler);
                            xr.parse(is);
                            List<DataModelBranchUser> list = myXMLHandler.list;
                            if(list!=null) {
                                for (DataModelBranchUser model : list) {
                                    // Each pass overwrites all three arrays, so only the last
                                    // record in the list is kept. Splits use character classes
                                    // because a bare | is regex alternation; a title such as
                                    // "A|B|C" gives three headers.
                                    arrHeader = model.getBrBookRegTitle().split("[|]");
                                    // Rows are separated by ~ and each row's fields by |, so
                                    // "X|5|3~Y|4|0" gives two rows that fillReportData later
                                    // splits into three fields each.
                                    arrDetail = model.getBrBookRegData().split("[~]");
                                    arrtotal = model.getBrBoookRegGrandTotal().split("[|]");
                                }
                            }
                            BranchDrsScanTotal.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillReportData(R.id.tblBrDrsScanTotal);
                                    // The footer is added only when its first cell has text, so an
                                    // empty grand total adds no row, nor does a response with no
                                    // record, which leaves arrtotal null.
                                    if(arrtotal != null && !arrtotal[0].equals("")){
                                        fillTableFooter(R.id.tblBrDrsScanTotal);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            BranchDrsScanTotal.this.runOnUiThread(new Runnable() {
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
        }
        catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each header text is followed by two blank spacer labels, so header k sits in cell 3k, the
     * same cell as field k in the data rows.
     */
    public void fillTableHeader(int id){
        try{
            TableLayout tl = findViewById(id);
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            int len = arrHeader.length;
            for (int i = 0; i < len; i++) {
                TextView txt = new TextView(getApplicationContext());
                txt.setText(arrHeader[i]);
                txt.setTextColor(getResources().getColor(R.color.btnTextColor));
                // Only the first column stays left-aligned; every later column is right-aligned to
                // match the numeric data cells.
                if(i>=1){
                    txt.setGravity(Gravity.RIGHT);
                }
                txt.setPadding(5,0,5,0);
                tr.addView(txt);
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
            }
            tl.addView(tr);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Adds the header, then one row per detail entry, each value followed by two spacers. The
     * length is read before fillTableHeader, so a null arrDetail adds neither header nor rows.
     */
    public void fillReportData(int id){
        try {
            TableLayout tl = findViewById(id);
            int len= arrDetail.length;
            fillTableHeader(id);
            for (int i=0;i<len;i++){
                // A row needs at least three fields; a shorter one throws
                // ArrayIndexOutOfBoundsException, which ends the loop but keeps the rows already
                // added.
                String[] arrData = arrDetail[i].split("[|]");
                TableRow tr = new TableRow(getApplicationContext());
                // The view id is i+1, starting at 1, so it never hits the zero check in addLabel
                // and every first cell gets the click listener.
                tr.addView(addLabel(arrData[0],"",String.valueOf(i+1),"",true));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(arrData[1],"right","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(arrData[2],"right","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                tl.addView(tr);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Spacers are inserted before each value after the first, not after it as in the header. With
     * three totals the cells are total0, sp, sp, total1, sp, sp, total2, so total k lands in cell
     * 3k like header k.
     */
    public void fillTableFooter(int id){
        try{
            TableLayout tl =findViewById(id);
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            int len = arrtotal.length;
            for (int i = 0; i < len ; i++) {
                TextView txt = new TextView(getApplicationContext());
                txt.setText(arrtotal[i]);
                txt.setTextColor(Color.parseColor("#FFFFFF"));
                txt.setPadding(5,0,5,0);
                if(i>=1){
                    txt.setGravity(Gravity.RIGHT);
                    tr.addView(addLabel(" ","","","",false));
                    tr.addView(addLabel(" ","","","",false));
                }
                tr.addView(txt);

            }
            tl.addView(tr);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only a link label parses id, so any caller passing isLink true must supply a numeric string;
     * "" would throw NumberFormatException. A gravity other than "center" or "right" keeps the
     * default alignment.
     */
    public TextView addLabel(String value, String gravity, String id,String description, Boolean isLink){
        TextView lbl = new TextView(getApplicationContext());
        lbl.setText(value);
        lbl.setTextColor(Color.parseColor("#FFFFFF"));
        if(isLink) {
            lbl.setPaintFlags(lbl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            lbl.setId(Integer.parseInt(id));
            // An id of 0 is still underlined but gets no click listener.
            if(Integer.parseInt(id)!=0) {
                lbl.setOnClickListener(txtOnClick);
            }
        }
        if(gravity.equals("center")) {
            lbl.setGravity(Gravity.CENTER);
        }
        else if(gravity.equals("right")) {
            lbl.setGravity(Gravity.RIGHT);
        }
        lbl.setPadding(5,0,5,0);
        return lbl;
    }
    public View.OnClickListener txtOnClick =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Looks the cell up again by the id that fillReportData assigned, which is its
                // 1-based row number, to read its text.
                TextView tv = findViewById(v.getId());
                Intent intent = new Intent(getApplicationContext(), BranchDrsScanDetail.class);
                intent.putExtra("fromNo",fromNo);
                intent.putExtra("toNo",toNo);
                // The clicked cell's text becomes both the from and the to value. The detail
                // screen therefore covers just that one value, while the number range, account,
                // area and scan-pending filters pass through unchanged.
                intent.putExtra("fd",tv.getText());
                intent.putExtra("td",tv.getText());
                intent.putExtra("account",deliveryBoy);
                intent.putExtra("partyName",deliveryBoyName);
                intent.putExtra("area",area);
                intent.putExtra("scanPending",scanPending);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
