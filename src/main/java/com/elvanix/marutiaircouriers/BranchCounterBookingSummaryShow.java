/*
 * Shows a branch counter booking report as a table of text views. onCreate reads the filters
 * passed in the launching intent, echoes them in a caption, then on a worker thread calls one of
 * two SOAP operations and parses the XML reply into three split arrays: header titles, detail rows
 * and grand totals. Back on the UI thread it builds either the detail table or the totals table,
 * each with a header row, one row per record and an optional footer. Fields, spacers and spans in
 * each row fall in cells that line up with the header and footer. In the totals table the first
 * cell of each row is an underlined link that opens BranchBookingRegisterDetail for that row.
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

public class BranchCounterBookingSummaryShow extends AppCompatActivity {
    /**
     * filter is never reassigned here, so the detail screen opened from txtOnClick always receives
     * DataFormat "0". dataFormat is replaced by the intent extra in onCreate and picks both the
     * web service and the table layout.
     */
    String filter="0",dataFormat="0";
    TextView lblDisp;
    /**
     * These filter values come from the intent, are sent to the web service and are forwarded
     * unchanged when a totals row is clicked.
     */
    String bookingType="",party="0",partyName="",toCenter="",productType="",tmode="", fromDate="",toDate="",doccount="",curdate="",curdoc="";
    Integer rowNo =1;
    /**
     * Set by the worker thread from the last parsed record. arrHeader holds the column titles,
     * arrDetail one |-separated string per row, and arrtotal the grand totals. They stay null when
     * the reply holds no record.
     */
    String[] arrHeader,arrDetail,arrtotal;
    String action="";
    GlobalData globalData;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_counter_booking_summary_show);
        lblDisp=findViewById(R.id.lblBrBookRegDisplay);

        try {
            // The application object is cast to GlobalData so its getRegCode() can fill the
            // RegCode service parameter.
            globalData=(GlobalData)getApplicationContext();
            Intent intent = getIntent();
            if (intent != null) {
                dataFormat = intent.getStringExtra("DataFormat");
                bookingType = intent.getStringExtra("Bookingtype");
                fromDate = intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                toCenter=intent.getStringExtra("toCenter");
                party = intent.getStringExtra("account");
                partyName = intent.getStringExtra("partyName");
                productType = intent.getStringExtra("product");
                tmode = intent.getStringExtra("tmode");
                // The caption always shows the date range, then each other filter only when it is
                // non-empty. T.Mode comes last, so it gets no trailing newline.
                lblDisp.setText("From:-  " + fromDate + " To " + toDate + "\n");
                if(!partyName.equals("")) {
                    lblDisp.append("Account Name:- " + partyName + "\n");
                }
                if(!toCenter.equals("")) {
                    lblDisp.append("ToCenter Name:- " + toCenter + "\n");
                }
                if(!productType.equals("")) {
                    lblDisp.append("Product Type:- " + productType + "\n");
                }
                if(!tmode.equals("")) {
                    lblDisp.append("T.Mode:- " + tmode);
                }

                // The dialog is indeterminate and not cancelable, so the screen stays blocked
                // until the finally block below dismisses it.
                final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Data ...", true, false);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // para and value are paired by index, so DocType carries the product
                            // type and destName the to-center name. Reordering one array without
                            // the other would send values under the wrong names.
                            String[] para = {"BookingType", "AccountId", "RegCode", "FromDate", "ToDate", "TMode", "DocType", "destName"};
                            String[] value = {bookingType, party, globalData.getRegCode(), fromDate, toDate, tmode, productType, toCenter};
                            String xmlString = "";
                            CallSoap cs = new CallSoap();
                            // Only "0" selects the detail operation; any other DataFormat,
                            // including "1", asks for totals.
                            if (dataFormat.equals("0")) {
                                xmlString = cs.callWebService(para, value, "BrCounterBookingDetail", "BrCounterBookingDetail");
                            } else {
                                xmlString = cs.callWebService(para, value, "BrCounterBookingTotal", "BrCounterBookingTotal");
                            }
                            BufferedReader reader = new BufferedReader(new StringReader(xmlString));
                            InputSource xmlInputSource = new InputSource(reader);

                            List<DataModelBranchUser> list = null;
                            XmlParserBranchUser myXMLHandler = new XmlParserBranchUser();
                            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                            SAXParser parser = parserFactory.newSAXParser();
                            XMLReader xr = parser.getXMLReader();
                            xr.setContentHandler(myXMLHandler);
                            // The SAX handler fills its public list while parse runs, so the list
                            // is read only after parse returns.
                            xr.parse(xmlInputSource);
                            list = myXMLHandler.list;
                            if (list != null) {
                                // Each record overwrites the three arrays, so with several records
                                // only the last one is shown. The brackets make | and ~ literal in
                                // the split regex; a bare | is an empty alternation and would
                                // split between every character.
                                for (DataModelBranchUser model : list) {
                                    arrHeader = model.getBrBookRegTitle().split("[|]");
                                    arrDetail = model.getBrBookRegData().split("[~]");
                                    arrtotal =model.getBrBoookRegGrandTotal().split("[|]");
                                }
                            }
                            // Views are built only here on the UI thread. The worker has already
                            // assigned the arrays before posting this runnable, so it sees them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(dataFormat.equals("1")){
                                        fillReportDataTotals(R.id.tblBrBookRegDisplay);
                                        // Splitting an empty string yields one empty element, so
                                        // an empty grand total leaves arrtotal[0] blank and the
                                        // footer is skipped; so does a response with no record,
                                        // which leaves arrtotal null.
                                        if (arrtotal != null && !arrtotal[0].equals("")) {
                                            fillTableFooterTotals(R.id.tblBrBookRegDisplay);
                                        }
                                    }
                                    else {
                                        fillReportData(R.id.tblBrBookRegDisplay);
                                        if (arrtotal != null && !arrtotal[0].equals("")) {
                                            fillTableFooter(R.id.tblBrBookRegDisplay);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any network, parse or split failure lands here. The toast is posted
                            // to the UI thread because this catch runs on the worker.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // This runs on the worker on success and failure alike, possibly
                            // before the posted table runnable has executed.
                            Loading.dismiss();
                        }
                    }
                }).start();
            }
        }
        catch (Exception e){
        }
    }
    /**
     * Each title gets three cells, its text and then two blank spacers, so title k sits in cell
     * 3k, the same cell fillReportData gives field k. With ten titles the row has 30 cells, and a
     * null arrHeader throws and is caught, so no header is drawn.
     */
    public void fillTableHeader(int id) {
        try {
            TableLayout grid = findViewById(id);
            TableRow row = new TableRow(getApplicationContext());
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            TextView txt;
            int columncount = arrHeader.length;
            for (int cols = 0; cols < columncount; cols++) {
                txt = new TextView(getApplicationContext());
                txt.setText(arrHeader[cols]);
                txt.setTextColor(getResources().getColor(R.color.btnTextColor));
                txt.setPadding(5, 0, 5, 0);
                row.addView(txt);
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
            }
            grid.addView(row);
        }
        catch (Exception e)
        {e.printStackTrace();}
    }
    /**
     * Titles 0 and 1 get their text plus one trailing spacer; later titles also get a leading
     * spacer. For example, title 2 adds a spacer at cell 4, text at 5 and a spacer at 6, and title
     * 3 lands at 8.
     */
    public  void  fillTableHeaderTotals(int id) {
        try {
            TableLayout grid = findViewById(id);
            TableRow row = new TableRow(getApplicationContext());
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            TextView txt;
            int columncount = arrHeader.length;

            for (int cols = 0; cols < columncount; cols++) {
                txt = new TextView(getApplicationContext());
                txt.setText(arrHeader[cols]);
                txt.setTextColor(getResources().getColor(R.color.btnTextColor));
                // The first title is left-aligned and titles from index 2 are right-aligned, while
                // title 1 keeps the TextView default.
                if (cols == 0) {
                    txt.setGravity(Gravity.LEFT);
                }
                if (cols > 1) {
                    txt.setGravity(Gravity.RIGHT);
                    row.addView(addLabel(" ", "", "", "", false));
                }
                txt.setPadding(5, 0, 5, 0);
                row.addView(txt);
                row.addView(addLabel(" ", "", "", "", false));
            }
            grid.addView(row);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each row reads exactly ten |-separated fields and puts field k at cell 3k followed by two
     * spacers. The header is drawn inside this method, after the row count is read and before any
     * row.
     */
    public  void fillReportData(int id) {
        try {
            TableLayout grid = findViewById(id);
            // With no record arrDetail is null, so this throws before the header is drawn; the
            // catch below prints it and the table stays empty.
            int rowcount = arrDetail.length;
            Integer colcount =0;
            fillTableHeader(R.id.tblBrBookRegDisplay);
            for (int rows = 0; rows < rowcount; rows++) {
                // A row with fewer than ten fields throws ArrayIndexOutOfBoundsException, which
                // ends the loop, though rows already added remain. Fields beyond the tenth are
                // ignored.
                String[] arrRows = arrDetail[rows].split("[|]");
                TableRow row = new TableRow(getApplicationContext());
                row.addView(addLabel(arrRows[0], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[1], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[2], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[3], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[4], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[5], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[6], "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                // Field 7 is centered and fields 8 and 9 are right-aligned, at cells 21, 24 and
                // 27, the cells where fillTableFooter puts its totals 1, 2 and 3.
                row.addView(addLabel(arrRows[7], "center", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[8], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[9], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                grid.addView(row);
                rowNo++;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Totals layout: four fields per row, placed at cells 0, 2, 5 and 8 to line up with
     * fillTableHeaderTotals.
     */
    public  void fillReportDataTotals(int id) {
        try {
            TableLayout grid = findViewById(id);
            int rowcount = arrDetail.length;
            // The header is added before the loop so it sits above the data rows. A null arrDetail
            // throws one line earlier, before the header, and the exception is caught below.
            fillTableHeaderTotals(R.id.tblBrBookRegDisplay);
            for (int rows = 0; rows < rowcount; rows++) {
                // Each row needs at least four |-separated fields. A shorter row throws, stopping
                // the loop at that row with earlier rows kept.
                String[] arrRows = arrDetail[rows].split("[|]");
                TableRow row = new TableRow(getApplicationContext());
                // The first field becomes the link. Its id is rows+1, so ids start at 1 and always
                // pass the non-zero check in addLabel, and its content description is the second
                // field, later sent as doccount. For the third record the id is 3.
                row.addView(addLabel(arrRows[0], "", String.valueOf(rows+1),arrRows[1], true));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[1], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[2], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(arrRows[3], "right", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
                // The vertical padding separates the clickable rows, which the detail layout does
                // not pad.
                row.setPadding(0, 5, 0, 5);
                grid.addView(row);
                rowNo++;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Total 0 spans 21 cells (0 to 20, under detail fields 0 to 6), and total 1 follows at cell
     * 21, centered like field 7. Each later total adds two spacers and then its text, so totals 2
     * and 3 fall at cells 24 and 27, under fields 8 and 9.
     */
    public  void fillTableFooter(int id)
    {
        try {
            TableLayout grid = findViewById(id);
            TableRow row=new TableRow(getApplicationContext());
            TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
            params.span=21;
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            TextView txt;
            // The loop takes as many totals as the split produced; a fifth total would continue at
            // cell 30, past the detail columns.
            int columncount = arrtotal.length;
            for (int cols=0; cols<columncount; cols++)
            {
                txt=new TextView(getApplicationContext());
                if(cols==0){
                    txt.setLayoutParams(params);
                }
                txt.setText(arrtotal[cols]);
                txt.setTextColor(Color.parseColor("#FFFFFF"));
                txt.setPadding(5,0,5,0);
                if (cols == 1) {
                    txt.setGravity(Gravity.CENTER);
                }
                if (cols > 1) {
                    txt.setGravity(Gravity.RIGHT);
                    row.addView(addLabel(" ", "", "", "", false));
                    row.addView(addLabel(" ", "", "", "", false));
                }
                row.addView(txt);
            }
            grid.addView(row);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This footer is used only for the totals layout and only when arrtotal[0] is non-empty.
     * Unlike fillTableFooter, the first total keeps a single cell and the span goes to the second.
     */
    public  void fillTableFooterTotals(int id)
    {
        try {
            TableLayout grid = findViewById(id);
            TableRow row=new TableRow(getApplicationContext());
            TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
            // Column 0 sits at cell 0 and column 1 spans cells 1 and 2; after two spacers each,
            // columns 2 and 3 land at cells 5 and 8, the same cells fillReportDataTotals uses.
            params.span=2;
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            TextView txt;
            int columncount =arrtotal.length;
            for (int cols=0; cols<columncount; cols++)
            {
                txt=new TextView(getApplicationContext());
                if(cols==1){
                    txt.setLayoutParams(params);
                    txt.setGravity(Gravity.RIGHT);
                }
                txt.setText(arrtotal[cols]);
                txt.setTextColor(Color.parseColor("#FFFFFF"));
                txt.setPadding(5,0,5,0);
                // Totals from index 2 get two leading spacers each, matching the two trailing
                // spacers that fillReportDataTotals puts after each data field.
                if (cols > 1) {
                    txt.setGravity(Gravity.RIGHT);
                    row.addView(addLabel(" ", "", "", "", false));
                    row.addView(addLabel(" ", "", "", "", false));
                }
                row.addView(txt);
            }
            grid.addView(row);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Each cell is white and padded. gravity takes effect only for "center" or "right"; any other
     * string, including the empty one most callers pass, keeps the default.
     */
    public TextView addLabel(String value, String gravity, String id, String description, Boolean isLink) {
        TextView lbl = new TextView(getApplicationContext());
        lbl.setText(value);
        lbl.setTextColor(Color.parseColor("#FFFFFF"));
        // With isLink the text is underlined, and the view gets the given id and description,
        // which txtOnClick reads back. An id of 0 leaves the link without a click handler.
        if(isLink == true){
            lbl.setPaintFlags(lbl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Whenever isLink is true, id must parse as an integer, or NumberFormatException
            // propagates to the caller.
            lbl.setId(Integer.parseInt(id));
            lbl.setContentDescription(description);
            if(Integer.parseInt(id) !=0){
                lbl.setOnClickListener(txtOnClick);
            }
        }
        if (gravity.equals("center")) {
            lbl.setGravity(Gravity.CENTER);
        } else if (gravity.equals("right")) {

            lbl.setGravity(Gravity.RIGHT);
        }
        lbl.setPadding(5, 0, 5, 0);
        return lbl;

    }
    /**
     * Opens the detail screen for a clicked totals row. It copies this screen's filters, uses the
     * link text as both fd and td, and sends the stored content description as doccount.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                // The view is looked up again by the id addLabel assigned; findViewById returns
                // the first view in the hierarchy with that id.
                TextView tv = findViewById(v.getId());
                Intent iDetail =new Intent(getApplicationContext(),com.elvanix.marutiaircouriers.BranchBookingRegisterDetail.class);
                iDetail.putExtra("DataFormat",filter);
                iDetail.putExtra("Bookingtype",bookingType);
                iDetail.putExtra("fd",tv.getText().toString());
                iDetail.putExtra("td",tv.getText().toString());
                iDetail.putExtra("account",party);
                iDetail.putExtra("partyName",partyName);
                iDetail.putExtra("toCenter",toCenter);
                iDetail.putExtra("product",productType);
                iDetail.putExtra("tmode",tmode);
                // The content description was set from the row's second field in
                // fillReportDataTotals. A missing description would make toString throw, and that
                // exception is caught below, so no screen opens.
                iDetail.putExtra("doccount",tv.getContentDescription().toString());
                startActivity(iDetail);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
