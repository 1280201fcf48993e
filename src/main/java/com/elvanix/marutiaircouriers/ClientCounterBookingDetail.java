/*
 * Shows a paged booking report in a table, fetching each page from a SOAP service on a background
 * thread and drawing it on the UI thread. onCreate reads the date range from the launching Intent
 * and loads the first page. The Next and Previous buttons set a boundary document number and a
 * direction code, clear the table and load again. NextPreviousBtn fills the shared header, detail
 * and total arrays, which fillReportData and fillTableFooter then turn into rows; fillReportData
 * also records the document numbers the next button press will send. Each data value is followed
 * by two blank spacer cells, so data field k lands at table column 3k.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ClientCounterBookingDetail extends AppCompatActivity  {

    /**
     * Written by the fetch thread and read afterwards on the UI thread; header and totals are
     * split on '|', detail rows on '~'.
     */
    String[] arrHeader,  arrDetail, arrtotal;
    /**
     * curdate, curdoc and action are empty on the first load and are set by the buttons before
     * each later load; nextdocno and previousdocno are set by fillReportData from the page just
     * drawn.
     */
    String filter="",bookingType="",party="0",partyName="",toCenter="",productType="",tmode="", fromDate="",toDate="",nextdocno,
            curdate="",curdoc="",action="",previousdocno,doccount="";
    /**
     * Page index counted from 0; Previous is hidden whenever it returns to 0.
     */
    Integer currentPage=0;
    String tmpDate="";
    /**
     * Tells fillReportData which way the last load went, which decides whether the first row's
     * document number becomes the previous or the next boundary.
     */
    Boolean isPrevClick=false;

    Button btnNext,btnPrevious;

    TableLayout tbl;
    TextView lblDisp;
    GlobalData globalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_client_counter_booking_detail);


        lblDisp = findViewById(R.id.lblBrBookRegDisplay);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrevious);

        tbl = findViewById(R.id.tblBrBookRegDisplay);

        try {
            // The application object is cast to GlobalData, which supplies the account id and
            // registration code sent with each request.
            globalData = (GlobalData) getApplicationContext();
            Intent intent = getIntent();
            if (intent != null) {
                fromDate = intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                doccount = intent.getStringExtra("doccount");
                lblDisp.setText("From:-  " + fromDate + " To " + toDate + "\n");
                // The first load goes out with empty CurDate, CurDoc and Action.
                NextPreviousBtn();
                // Keeps the start date, which each later Next or Previous request sends as
                // CurDate.
                tmpDate=intent.getStringExtra("fd");
            }


        }catch (Exception ex){

        }


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrevClick=false;
                currentPage=currentPage+1;
                if(currentPage>=1)
                    btnPrevious.setVisibility(View.VISIBLE);
                // The old page is cleared first, because the load appends header, rows and footer
                // to whatever the table already holds.
                tbl.removeAllViews();

                curdate=tmpDate;
                // Anchors the request on the boundary that fillReportData recorded from the
                // current page, with action N.
                curdoc=nextdocno;
                action="N";

                NextPreviousBtn();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrevClick=true;
                currentPage=currentPage-1;
                if(currentPage==0)
                    btnPrevious.setVisibility(View.INVISIBLE);
                tbl.removeAllViews();
                curdate=tmpDate;
                // Uses the opposite boundary with action P; after a Previous load fillReportData
                // swaps which row feeds each boundary.
                curdoc=previousdocno;
                action="P";
                NextPreviousBtn();
            }
        });

    }

    public void NextPreviousBtn(){
        // Modal and not cancelable; it is dismissed in the finally block whether the fetch
        // succeeds or fails.
        final ProgressDialog pd = ProgressDialog.show(ClientCounterBookingDetail.this, "Please Wait ...", "Fetching Data ...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {


                    // Names and values are paired by position, so both arrays must keep the same
                    // order and the same length of 11.
                    String[] sPara = { "BookingType","AccountId","RegCode", "FromDate", "ToDate","TMode","DocType", "destName","CurDate","CurDoc","Action"};

                    String[] sValue = {bookingType,globalData.getAccountId(),globalData.getRegCode(), fromDate, toDate, tmode, productType,toCenter,curdate, curdoc, action};
                    String xmltopopulate = new CallSoap().callWebService(
                            sPara, sValue, "BrCounterBookingDetail",
                            "BrCounterBookingDetail");
                    BufferedReader bf = new BufferedReader(new StringReader(
                            xmltopopulate));


                    InputSource is = new InputSource(bf);
                    XmlParserBranchUser myXMLHandler = new XmlParserBranchUser();
                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    xr.setContentHandler(myXMLHandler);
                    xr.parse(is);
                    List<DataModelBranchUser> list=myXMLHandler.list;
                    if(list!=null) {
                        // Each item overwrites the three arrays, so only the last parsed item
                        // reaches the table.
                        for (DataModelBranchUser model : list) {

                            arrHeader = model.getBrBookRegTitle().split("[|]");
                            arrDetail = model.getBrBookRegData().split("[~]");
                            arrtotal = model.getBrBoookRegGrandTotal().split("[|]");
                        }
                    }

                    // Views may only be changed on the UI thread, so drawing is posted there once
                    // parsing is done.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fillReportData();
                            // Splitting an empty string gives a single "", so index 0 exists. An
                            // empty first total, or no item at all, means there is no footer.
                            if (arrtotal != null && !arrtotal[0].equals(""))
                                fillTableFooter();

                        }
                    });


                }catch (Exception ex){
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),R.string.errorFetchData,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                finally {
                    pd.dismiss();
                }
            }
        }).start();
    }

    public void fillTableHeader(int tblId) {
        try {
            TableLayout tblReport = findViewById(tblId);
            TableRow row = new TableRow(getApplicationContext());
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            // Each header cell is followed by two blank cells, so it sits over its data value,
            // which has the same two spacers after it.
            for (int i = 0, j = arrHeader.length; i < j; i++) {
                TextView dt = new TextView(getApplicationContext());
                dt.setText(arrHeader[i]);
                dt.setTextColor(getResources().getColor(R.color.btnTextColor));
                dt.setPadding(5, 0, 5, 0);
                row.addView(dt);

                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));
            }
            tblReport.addView(row);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void fillReportData() {
        TableRow row;
        try {
            String arr[];
            int rowCount = arrDetail.length;

            fillTableHeader(R.id.tblBrBookRegDisplay);
            // a full page holds 200 rows; only then can there be a next page
            if (rowCount==200)
                btnNext.setVisibility(View.VISIBLE);
            if (rowCount!=200)
                btnNext.setVisibility(View.INVISIBLE);
            // Each detail row needs at least ten '|'-separated fields. A shorter row throws at the
            // first missing index, and the catch ends the loop, leaving the rows already added in
            // place. For example, an empty detail string splits to one "", so arr[1] throws.
            for (int i = 0; i < rowCount; i++) { // repeating loop in order to filldata

                arr =  arrDetail[i].split("[|]");

                // After the first load or a Next, row 0 gives the previous boundary and the last
                // row the next boundary, since each later pass overwrites it; after Previous the
                // roles swap. With a single row only the i == 0 branch runs, so the other boundary
                // keeps its earlier value.
                if(!isPrevClick){
                    if (i == 0)
                        previousdocno = arr[0];
                    else
                        nextdocno = arr[0];
                }
                else{
                    if (i == 0)
                        nextdocno = arr[0];
                    else
                        previousdocno = arr[0];
                }


                row = new TableRow(getApplicationContext());
                row.addView(addLabel(arr[0],"","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));


                row.addView(addLabel(arr[1],"","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                row.addView(addLabel(arr[2],"","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                // Fields 3, 4 and 7 are centered, fields 8 and 9 are right-aligned, and the rest
                // keep the default gravity.
                row.addView(addLabel(arr[3],"center","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                row.addView(addLabel(arr[4],"center","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                row.addView(addLabel(arr[5],"","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                row.addView(addLabel(arr[6],"","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                row.addView(addLabel(arr[7],"center","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                row.addView(addLabel(arr[8],"right","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                row.addView(addLabel(arr[9],"right","","",false));
                row.addView(addLabel(" ","", "", "",false));
                row.addView(addLabel(" ","", "", "",false));

                tbl.addView(row);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void fillTableFooter() {
        TableRow row;
        try{

            row = new TableRow(getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            // 21 cells cover data fields 0 to 6 (seven fields of three cells each), so the first
            // total stretches across that width.
            params.span = 21;

            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            for(int i=0,j=arrtotal.length; i<j; i++){
                TextView dt=new TextView(getApplicationContext());
                if(i==0)
                {
                    dt.setLayoutParams(params);
                }
                dt.setText(arrtotal[i]);
                dt.setTextColor(Color.parseColor("#FFFFFF"));
                dt.setPadding(5, 0, 5, 0);
                // Total 1 lands at column 21, under field 7. Each later total is preceded by two
                // spacers, so total 2 lands at column 24 under field 8 and total 3 at column 27
                // under field 9.
                if(i==1)
                {
                    dt.setGravity(Gravity.CENTER);
                }
                if(i>1)
                {
                    dt.setGravity(Gravity.RIGHT);
                    row.addView(addLabel(" ","", "", "",false));
                    row.addView(addLabel(" ","", "", "",false));
                }
                row.addView(dt);
            }
            tbl.addView(row);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a white label with 5px side padding; an align value other than "center" or "right",
     * such as "", keeps the default gravity.
     */
    public TextView addLabel(String text,String align,String bkGrColor,String txtColor,Boolean bold){
        TextView lbl = new TextView(getApplicationContext());
        lbl.setText(text);

        lbl.setTextColor(Color.parseColor("#FFFFFF"));

        if(align.equals("center"))
            lbl.setGravity(Gravity.CENTER);
        else if(align.equals("right"))
            lbl.setGravity(Gravity.RIGHT);

        lbl.setPadding(5, 0, 5, 0);
        return lbl;

    }



}
