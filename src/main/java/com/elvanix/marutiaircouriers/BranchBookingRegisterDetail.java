/*
 * Shows a paged branch booking register. The screen reads its filters from the launching intent
 * and fetches one page of rows from the BrCounterBookingDetail SOAP service on a worker thread. It
 * parses the XML reply with SAX, then draws title, detail and grand-total rows into a table on the
 * UI thread. Paging works from document numbers, not offsets: each draw stores the page's edge
 * document numbers in previousdocno and nextdocno, and the Next and Previous buttons send one of
 * them back as CurDoc with action N or P. Every table row uses three cells per column, so the
 * header, body and footer line up.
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchBookingRegisterDetail extends AppCompatActivity {
    GlobalData globalData;
    TextView lblDisp;
    TableLayout tbl;
    String[] arrHeader;
    String[] arrDetail;
    String[] arrtotal;
    /**
     * Filter fields sent with every request; filter and party start at "0", but onCreate
     * overwrites them from the intent extras.
     */
    String filter = "0";
    String bookingType = "";
    String party = "0";
    String partyName = "";
    String toCenter = "";
    String productType = "";
    String tmode = "";
    String fromDate = "";
    String toDate = "";
    /**
     * Paging cursor sent as CurDate, CurDoc and Action; all three are empty on the first request,
     * which asks for the first page.
     */
    String curdate = "";
    String curdoc = "";
    String action = "";
    String doccount = "";
    /**
     * Number of pages moved forward from the first page; Previous is hidden again when this
     * returns to 0.
     */
    Integer currentPage = 0;
    Button btnNext, btnPrevious;
    /**
     * Copy of the from date, used as CurDate once the user starts paging.
     */
    String tmpDate = "";
    /**
     * Document numbers at the edges of the shown page, set by fillReportData and sent as CurDoc by
     * the buttons.
     */
    String nextdocno, previousdocno;
    /**
     * Direction of the last request, which fillReportData uses to decide which edge document goes
     * into which cursor.
     */
    Boolean isPrevClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_booking_register_detail);
        lblDisp = findViewById(R.id.lblBrBookRegDisplay);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrevious);
        tbl = findViewById(R.id.tblBrBookRegDisplay);
        try {
            globalData = (GlobalData) getApplicationContext();
            Intent intent = getIntent();
            if (intent != null) {
                filter = intent.getStringExtra("DataFormat");
                bookingType = intent.getStringExtra("Bookingtype");
                fromDate = intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                toCenter = intent.getStringExtra("toCenter");
                party = intent.getStringExtra("account");
                partyName = intent.getStringExtra("partyName");
                productType = intent.getStringExtra("product");
                tmode = intent.getStringExtra("tmode");
                doccount = intent.getStringExtra("doccount");
                // The summary label always shows the date range, then adds each optional filter
                // only when its value is non-empty.
                lblDisp.setText("From:-  " + fromDate + " To " + toDate + "\n");
                if (!partyName.equals("")) {
                    lblDisp.append("Account Name:- " + partyName + "\n");
                }
                if (!toCenter.equals("")) {
                    lblDisp.append("ToCenter Name:- " + toCenter + "\n");
                }

                if (!productType.equals("")) {
                    lblDisp.append("Product Type:- " + productType + "\n");
                }
                if (!tmode.equals("")) {
                    lblDisp.append("T.Mode:- " + tmode);
                }
                // The first fetch uses the empty cursor; tmpDate is only read by the button
                // handlers, so setting it after this call still works.
                NextPreviousBtn();
                tmpDate = intent.getStringExtra("fd");

            }
        } catch (Exception ex) {

        }

        // Moves one page forward: it clears the table before the reply arrives and resumes from
        // nextdocno.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrevClick = false;
                currentPage = currentPage + 1;
                if (currentPage >= 1) {
                    btnPrevious.setVisibility(View.VISIBLE);
                }
                tbl.removeAllViews();
                curdate = tmpDate;
                curdoc = nextdocno;
                action = "N";
                NextPreviousBtn();

            }
        });
        // Moves one page back from previousdocno and hides the button when the count reaches page
        // 0.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrevClick = true;

                currentPage = currentPage - 1;
                if (currentPage == 0) {
                    btnPrevious.setVisibility(View.INVISIBLE);
                }
                tbl.removeAllViews();
                curdate = tmpDate;
                curdoc = previousdocno;
                action = "P";
                NextPreviousBtn();
            }
        });
    }

    public void NextPreviousBtn() {
        // Modal, non-cancelable dialog that blocks input until the finally block below dismisses
        // it.
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Data ...", true, false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Names and values are matched by position, so both arrays must keep the same
                    // length and order; for example, the twelfth name, Action, takes action.
                    String[] methodParams = new String[]{"DataFormat", "BookingType", "AccountId", "RegCode", "FromDate", "ToDate", "TMode"
                            , "DocType", "destName", "CurDate", "CurDoc", "Action"};

                    String[] methodParamValues = new String[]{filter, bookingType, party, globalData.getRegCode(), fromDate, toDate, tmode, productType, toCenter, curdate, curdoc, action};

                    // The network call and parsing run on this worker thread; any failure,
                    // including a malformed reply, lands in the catch and shows a toast instead of
                    // a table.
                    final String result = new CallSoap().callWebService(methodParams, methodParamValues, "BrCounterBookingDetail",
                            "BrCounterBookingDetail");

                    BufferedReader br = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(br);

                    XmlParserBranchUser xmlParser = new XmlParserBranchUser();

                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(xmlParser);
                    xr.parse(is);
                    // Each parsed record overwrites the three arrays, so only the last record of
                    // the reply is drawn; titles and totals are pipe-separated, and detail rows
                    // are tilde-separated with pipe-separated fields.
                    List<DataModelBranchUser> list = xmlParser.list;
                    if (list != null) {
                        for (DataModelBranchUser xmlData : list) {
                            arrHeader = xmlData.getBrBookRegTitle().split("[|]");
                            arrDetail = xmlData.getBrBookRegData().split("[~]");
                            arrtotal = xmlData.getBrBoookRegGrandTotal().split("[|]");
                        }
                    }
                    // Views may only be touched on the UI thread, so drawing is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            fillReportData();
                            // arrtotal stays null when the first response holds no record
                            if (arrtotal != null && !arrtotal[0].equals("")) {
                                fillTableFooter();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                        }
                    });

                } finally {
                    // Runs on both success and failure, so the dialog is closed either way.
                    Loading.dismiss();
                }
            }
        });
        thread.start();
    }

    /**
     * Adds a header row to the table found by viewId: each title is followed by two blank spacer
     * cells, matching the three-cell pattern of the detail rows. With titles A|B, the row is A,
     * blank, blank, B, blank, blank.
     */
    public void fillTableHeader(int viewId) {
        try {
            TableLayout tblLayout = findViewById(viewId);
            TableRow tr = new TableRow(getApplicationContext());
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            TextView lbl;
            int iCnt = arrHeader.length;
            for (int i = 0; i < iCnt; i++) {
                lbl = new TextView(getApplicationContext());
                lbl.setText(arrHeader[i]);
                lbl.setTextColor(getResources().getColor(R.color.btnTextColor));
                lbl.setPadding(5, 0, 5, 0);
                tr.addView(lbl);
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
            }
            tblLayout.addView(tr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the header and one table row per detail entry, and updates the Next button and the
     * document cursors.
     */
    public void fillReportData() {
        try {
            int iCnt = arrDetail.length;
            fillTableHeader(R.id.tblBrBookRegDisplay);
            // A full page of 200 rows means more data may follow
            if (iCnt == 200) {
                btnNext.setVisibility(View.VISIBLE);
            }
            if (iCnt != 200) {
                btnNext.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < iCnt; i++) {
                String[] arrData = arrDetail[i].split("[|]");
                // Records the page edges: on a first or forward fetch, the first row's document
                // number becomes previousdocno and the last row's becomes nextdocno; after
                // Previous, the roles are swapped. For rows with documents 101, 102 and 103
                // fetched forward, previousdocno is 101 and nextdocno is 103. A one-row page sets
                // only one of the two and leaves the other from the earlier page.
                if (!isPrevClick) {
                    if (i == 0) {
                        previousdocno = arrData[0];
                    } else {
                        nextdocno = arrData[0];
                    }
                } else {
                    if (i == 0) {
                        nextdocno = arrData[0];
                    } else {
                        previousdocno = arrData[0];
                    }
                }
                // Each entry needs at least ten pipe-separated fields; a shorter one throws, and
                // the catch below stops drawing the rest of the page. Columns 3, 4 and 7 are
                // centred, 8 and 9 are right-aligned, and each is followed by two blank spacer
                // cells.
                TableRow tr = new TableRow(getApplicationContext());
                tr.addView(addLabel(arrData[0], "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[1], "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[2], "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[3], "center", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[4], "center", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[5], "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[6], "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[7], "center", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[8], "right", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(arrData[9], "right", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tbl.addView(tr);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the grand-total row, lined up with the detail columns.
     */
    public void fillTableFooter() {
        try {
            TableRow tr = new TableRow(getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // 21 cells is seven columns of three cells, so the first total label covers detail
            // columns 0 to 6.
            params.span = 21;
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            int iCnt = arrtotal.length;
            for (int i = 0; i < iCnt; i++) {
                TextView lbl = new TextView(getApplicationContext());
                if (i == 0) {
                    lbl.setLayoutParams(params);

                }
                lbl.setText(arrtotal[i]);
                lbl.setTextColor(Color.parseColor("#FFFFFF"));
                lbl.setPadding(5, 0, 5, 0);
                // Tracing totals T0|T1|T2|T3: T0 spans cells 0 to 20, and T1 lands in cell 21
                // under column 7, centred. Each later total gets two spacers first, which puts T2
                // in cell 24 under column 8 and T3 in cell 27 under column 9, both right-aligned
                // like the data.
                if (i == 1) {
                    lbl.setGravity(Gravity.CENTER);

                }
                if (i > 1) {
                    lbl.setGravity(Gravity.RIGHT);
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
                tr.addView(lbl);
            }
            tbl.addView(tr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a white, padded text cell; the alignment "center" or "right" sets the gravity, and
     * any other value keeps the default.
     */
    public TextView addLabel(String text, String alignment, String id, String description, Boolean isLink) {
        TextView textView = new TextView(getApplicationContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#FFFFFF"));

        if (alignment.equals("center")) {
            textView.setGravity(Gravity.CENTER);

        } else if (alignment.equals("right")) {
            textView.setGravity(Gravity.RIGHT);

        }
        textView.setPadding(5, 0, 5, 0);
        return textView;
    }

}
