/*
 * Shows a paged table of document rows for the dates, party id and destination received in the
 * starting intent. NextPreviousBtn fetches a page on a worker thread through the BrDocStatus SOAP
 * call and hands the parsed arrays to fillReportData on the UI thread. Paging is cursor-based:
 * each request sends a document number, a date and an action ("N", "P" or empty for the first
 * page). fillReportData takes those cursors from the first and last rows of the page it draws.
 * Next is visible only when a page has exactly 200 rows, and Previous only while currentPage is
 * above zero.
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

public class BranchDelStatusDisplay extends AppCompatActivity{
    TextView lblDisp;
    GlobalData globalData;
    Button btnNext,btnPrevious;
    TableLayout tbl;
    /**
     * Defaults that the intent extras replace. A party of "0" means no party was chosen.
     */
    String party = "0", partyName = "", toCenter = "", fromDate = "", toDate="";
    String[] arrHeader,arrDetail;
    /**
     * Paging cursors. curdoc, curdate and action stay empty for the first request, and nextdocno
     * and previousdocno are set by fillReportData.
     */
    String nextdocno,previousdocno,curdate = "", curdoc = "", action = "";
    Integer currentPage = 0;
    /**
     * Holds the from date and is sent as CurDate on every page turn.
     */
    String tmpDate = "";
    Boolean isPrevClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_del_status_display);
        lblDisp = findViewById(R.id.lblBrDelStatusDisp);
        btnNext = findViewById(R.id.btnDelStatusNext);
        btnPrevious = findViewById(R.id.btnDelStatusPrevious);
        tbl = findViewById(R.id.tblDelStatus);
        try
        {
            globalData = (GlobalData)getApplicationContext();
            Intent intent = getIntent();
            if (intent != null)
            {
                fromDate = intent.getStringExtra("fd");
                toDate = intent.getStringExtra("td");
                toCenter = intent.getStringExtra("toCenter");
                party = intent.getStringExtra("account");
                partyName = intent.getStringExtra("partyName");
                lblDisp.setText("From:-  " + fromDate + " To " + toDate + "\n");
                // A missing extra leaves partyName or toCenter null, so equals throws. The empty
                // catch then skips both the first fetch and the tmpDate assignment.
                if (partyName.equals("") != true)
                    lblDisp.append("Account Name:- " + partyName + "\n");
                if (toCenter.equals("") != true)
                    lblDisp.append("ToCenter Name:- " + toCenter + "\n");
                // The first fetch runs with empty curdoc, curdate and action.
                NextPreviousBtn();
                tmpDate = intent.getStringExtra("fd");
            }
        }
        catch (Exception e)
        {
        }


        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPrevClick = false;
                currentPage = currentPage + 1;
                if (currentPage >= 1)
                    btnPrevious.setVisibility(View.VISIBLE);
                // Removes the header row too, because fillReportData adds a fresh header for every
                // page.
                tbl.removeAllViews();
                curdate = tmpDate;
                // nextdocno comes from the last drawn page. After a Previous click, that is the
                // first row of that page.
                curdoc = nextdocno;
                action = "N";
                NextPreviousBtn();

            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPrevClick = true;
                currentPage = currentPage - 1;
                // Page 0 is the first page, so going back to it hides Previous.
                if (currentPage == 0)
                    btnPrevious.setVisibility(View.INVISIBLE);
                tbl.removeAllViews();

                curdate = tmpDate;
                curdoc = previousdocno;
                action = "P";
                NextPreviousBtn();
            }
        });
    }
    /**
     * Sends eight keys, parses the reply, and then calls fillReportData. If the reply holds no
     * model, arrHeader and arrDetail keep the previous page's values, which are drawn again. On an
     * exception only a toast is shown, so the table stays cleared.
     */
    public void NextPreviousBtn()
    {
        final ProgressDialog Loading = ProgressDialog.show(this,"Please Wait ...","Fetching Data ...",true,false);
        Thread thread = new Thread(new Runnable() {
            public void run()
            {
                try
                {

                    String keys[] = { "FromDate", "ToDate", "AccountId", "Destination", "CurDoc", "CurDate", "Action", "RegCode" };
                    String vals[] = { fromDate, toDate, party, toCenter, curdoc, curdate, action, globalData.getRegCode() };
                    CallSoap callSoap = new CallSoap();
                    String  result = callSoap.callWebService(keys,vals,"BrDocStatus","BrDocStatus");
                    BufferedReader br = new BufferedReader(new StringReader(result));
                    InputSource inputSource = new InputSource(br);
                    XmlParserBranchUser xmlParser = new XmlParserBranchUser();
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser parser = factory.newSAXParser();
                    XMLReader reader = parser.getXMLReader();
                    reader.setContentHandler(xmlParser);
                    reader.parse(inputSource);
                    List<DataModelBranchUser> lst = xmlParser.list;
                    if (lst != null)
                    {
                        for (DataModelBranchUser mdl : lst)
                        {
                            // The titles are "|"-separated and the rows "~"-separated. Each model
                            // overwrites both arrays, so the last one wins.
                            arrHeader = mdl.getBrBookRegTitle().split("[|]");
                            arrDetail = mdl.getBrBookRegData().split("[~]");
                        }
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            fillReportData();
                        }
                    });
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(),R.string.errorFetchData,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                finally {
                    Loading.dismiss();
                }
            }

        });
        thread.start();
    }
    /**
     * Builds one header row in which each title is followed by two blank labels, matching the
     * column spacing of the data rows.
     */
    public void fillTableHeader(int tblId)
    {
        try
        {
            TableLayout tlayout = findViewById(tblId);
            TableRow row = new TableRow(getApplicationContext());
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            for(int i=0;i<arrHeader.length;i++)
            {
                TextView text = new TextView(getApplicationContext());
                text.setText(arrHeader[i]);
                text.setTextColor(getResources().getColor(R.color.btnTextColor));
                text.setPadding(5, 0, 5, 0);
                row.addView(text);
                row.addView(addLabel(" ", "", "", "", false));
                row.addView(addLabel(" ", "", "", "", false));
            }
            tlayout.addView(row);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Draws the header, sets Next's visibility, and adds one row per detail entry. A row with
     * fewer than nine "|" fields throws, which stops the loop while earlier rows stay visible.
     */
    public void fillReportData()
    {
        try
        {
            int l = arrDetail.length;
            fillTableHeader(R.id.tblDelStatus);
            // Exactly 200 rows is taken as a sign that more may follow, so only then is Next
            // shown.
            if (l == 200)
                btnNext.setVisibility(View.VISIBLE);
            if (l != 200)
                btnNext.setVisibility(View.INVISIBLE);
            for (int i = 0; i < l; i++)
            {
                String[] detailSplit = arrDetail[i].split("[|]");
                // Going forward, the first row sets previousdocno and every later row overwrites
                // nextdocno. With rows A, B and C this gives previous = A and next = C. After
                // Previous, the roles swap. With a single row, only one cursor changes and the
                // other keeps its old value.
                if (isPrevClick)
                {
                    if (i == 0)
                        nextdocno = detailSplit[0];
                    else
                        previousdocno = detailSplit[0];
                }
                else
                {
                    if (i == 0)
                        previousdocno = detailSplit[0];
                    else
                        nextdocno = detailSplit[0];
                }
                // Adds the nine fields, each followed by two blank labels, for 27 cells per row.
                TableRow trow = new TableRow(getApplicationContext());
                trow.addView(addLabel(detailSplit[0], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[1], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[2], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[3], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[4], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[5], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[6], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[7], "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(" ", "", "", "", false));
                trow.addView(addLabel(detailSplit[8],"","","",false));
                trow.addView(addLabel(" ","","","",false));
                trow.addView(addLabel(" ","","","",false));
                tbl.addView(trow);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /**
     * Builds a white label with 5 px side padding. Gravity is set only for align "center" or
     * "right", and every call here passes "", so the default gravity applies.
     */
    public TextView addLabel(String txt,String align,String id,String description,Boolean isLink)
    {
        TextView text = new TextView(getApplicationContext());
        text.setText(txt);
        text.setTextColor(Color.parseColor("#FFFFFF"));
        if(align.equals("center"))
            text.setGravity(Gravity.CENTER);
        else if (align.equals("right"))
            text.setGravity(Gravity.RIGHT);
        text.setPadding(5, 0, 5, 0);
        return text;
    }
}
