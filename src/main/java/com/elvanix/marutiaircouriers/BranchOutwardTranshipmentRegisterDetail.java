/*
 * Shows a branch outward transhipment register as a paged table. The filters arrive as intent
 * extras and a summary of them is written to the label. Each page is fetched from the
 * BrOutwardTransGen SOAP method on a worker thread. The XML reply is parsed by a SAX handler into
 * records whose pipe- and tilde-delimited strings fill the header, body and grand-total arrays,
 * which the UI thread then draws as table rows. Next and Previous send the document numbers at the
 * ends of the drawn page back to the service as a cursor with action N or P, while a page counter
 * decides when Previous is visible.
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

public class BranchOutwardTranshipmentRegisterDetail extends AppCompatActivity {
    TextView lblCargoTotalDisp;
    Button btnNext,btnPrevious;
    GlobalData globalData;
    /**
     * Filled by the worker thread in NextPreviousBtn and read by the fill methods inside the
     * runnable it posts to the UI thread afterwards: header titles, one string per data record,
     * and the grand-total cells.
     */
    String[] arrHeader,arrDetail,arrtotal,arrSubTotal;
    TableLayout tbl;
    String OutwardFromNo = "",OutwardToNo="", OutwardParty = "0",OutwardPartyName = "",OutwardCity = "", OutwardFromDate = "",OutwardToDate = "";
    String WithAmt = "",WithoutAmt="",Hvinfo="",PendingMenifest="";
    /**
     * curdate, curdoc and action are the paging cursor sent to the service and stay empty for the
     * first page; nextdocno and previousdocno are set by fillReportData from the rows just drawn.
     */
    String curdate = "", nextdocno, curdoc = "", previousdocno,action="",doccount = "";
    /**
     * currentPage counts pages away from the first one, so 0 means the first page and Previous is
     * hidden there.
     */
    Integer rowNo = 1,currentPage = 0;
    String tmpDate="";
    /**
     * Chooses which end of the drawn page becomes the next cursor and which becomes the previous
     * one in fillReportData.
     */
    Boolean isPrevClick = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_outward_transhipment_register_detail);

        lblCargoTotalDisp =findViewById(R.id.lblBrInwCargoTotalRegDisplay);
        btnNext = findViewById(R.id.btnNext);
        btnPrevious = findViewById(R.id.btnPrevious);
        tbl = findViewById(R.id.tblBrInwCargoTotalRegDisplay);

        try
        {
            // The application object must be a GlobalData, which supplies the RegCode sent with
            // every request.
            globalData = (GlobalData) getApplicationContext();
            Intent intent = getIntent();
            if (intent != null) {
                OutwardFromNo = intent.getStringExtra("OutwardFromNo");
                OutwardToNo  = intent.getStringExtra("OutwardToNo");

                OutwardFromDate = intent.getStringExtra("OutwardFromDate");
                OutwardToDate = intent.getStringExtra("OutwardToDate");
                OutwardParty = intent.getStringExtra("account");
                OutwardPartyName = intent.getStringExtra("partyName");
                OutwardCity = intent.getStringExtra("OutwardCity");
                WithAmt = intent.getStringExtra("check1");
                WithoutAmt = intent.getStringExtra("check2");
                Hvinfo = intent.getStringExtra("check3");
                PendingMenifest = intent.getStringExtra("check4");
                doccount = intent.getStringExtra("doccount");

                // The date range is always shown; each later line is added only when its filter
                // extra is non-empty, so a blank extra hides that line.
                lblCargoTotalDisp.setText("From:-  "+OutwardFromDate+ " To " +OutwardToDate + "\n");
                if(!OutwardPartyName.equals(""))
                {
                    lblCargoTotalDisp.append("Cargo Party A/C:- "+ OutwardPartyName + "\n");
                }
                if(!OutwardFromNo.equals(""))
                {
                    lblCargoTotalDisp.append("From Outward No.:- "+ OutwardFromNo + " To "+ OutwardToNo + "\n");
                }
                if(!OutwardCity.equals(""))
                {
                    lblCargoTotalDisp.append("Outward City:- "+ OutwardCity + "\n");
                }
                // The four check extras act as flags: any non-empty value is shown here and also
                // sent as is to the service.
                if(!WithAmt.equals(""))
                {
                    lblCargoTotalDisp.append("C.Note With Crossing Amt. Only" + "\n");
                }
                if(!WithoutAmt.equals(""))
                {
                    lblCargoTotalDisp.append("C.Note Without Crossing Amt. Only" + "\n");
                }
                if(!Hvinfo.equals(""))
                {
                    lblCargoTotalDisp.append("C.Note Having Client Information Only" + "\n");
                }
                if(!PendingMenifest.equals(""))
                {
                    lblCargoTotalDisp.append("Outward Voucher Pending For Menifesting");
                }
                // First request, sent with an empty CurDate, CurDoc and Action.
                NextPreviousBtn();

                // Keeps the From Date so every later page sends it as CurDate.
                tmpDate = intent.getStringExtra("OutwardFromDate");

            }

        }
        catch (Exception e){}
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrevClick = false;
                // For example, pressing Next twice then Previous once leaves currentPage at 1, so
                // Previous stays visible; a second Previous brings it to 0 and hides it.
                currentPage++;
                if (currentPage>= 1){
                    btnPrevious.setVisibility(View.VISIBLE);}
                // Removes every row, header included, because fillReportData draws the header
                // again for the new page.
                tbl.removeAllViews();
                curdate =tmpDate;
                curdoc = nextdocno;
                action="N";
                NextPreviousBtn();
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPrevClick = true;
                currentPage--;
                if (currentPage== 0){
                    btnPrevious.setVisibility(View.INVISIBLE);
                }
                tbl.removeAllViews();
                curdate =tmpDate;
                curdoc = previousdocno;
                action="P";
                NextPreviousBtn();
            }
        });


    }
    public void NextPreviousBtn()
    {
        try {
            // Indeterminate and not cancelable, so the user waits until the worker thread
            // dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Data ...", true, false);
            Thread td = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Names and values are paired by position, so both arrays must keep the
                        // same order and length, fourteen entries each.
                        String[] strParamNames = {"AccountId","FromNo","ToNo","FromDate","ToDate", "DestCity", "WithAmt","WithoutAmt","HavingClientInfo","PendingOnly", "RegCode","CurDate","CurDoc","Action"};
                        String[] strParamValues = {OutwardParty,OutwardFromNo,OutwardToNo,OutwardFromDate, OutwardToDate, OutwardCity,WithAmt, WithoutAmt,Hvinfo,PendingMenifest, globalData.getRegCode(),curdate,curdoc,action};
                        CallSoap callSoap = new CallSoap();
                        String xmlStringResult = callSoap.callWebService(strParamNames, strParamValues, "BrOutwardTransGen", "BrOutwardTransGen");

                        BufferedReader reader = new BufferedReader(new StringReader(xmlStringResult));
                        InputSource inputSource = new InputSource(reader);
                        XmlParserBranchUser xmlParserBranch = new XmlParserBranchUser();
                        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
                        SAXParser saxParser = saxParserFactory.newSAXParser();
                        XMLReader xmlReader = saxParser.getXMLReader();
                        xmlReader.setContentHandler(xmlParserBranch);
                        xmlReader.parse(inputSource);

                        // Records the handler collected while parsing the reply; the loop below
                        // reads only their title, data and total strings.
                        List<DataModelBranchUser> lstDetail = xmlParserBranch.list;

                        // Cleared first, so a reply with no record draws no rows of the previous
                        // page again.
                        arrDetail = null;
                        arrtotal = null;
                        if (lstDetail != null) {
                            // Each record overwrites the three arrays, so when several records
                            // arrive only the last one is drawn.
                            for (DataModelBranchUser objInst : lstDetail) {
                                arrHeader = objInst.getBrBookRegTitle().split("[|]");
                                arrDetail = objInst.getBrBookRegData().split("[~]");
                                arrtotal = objInst.getBrBoookRegGrandTotal().split("[|]");



                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillReportData(R.id.tblBrInwCargoTotalRegDisplay
                                );
                                // The footer is drawn only when the totals string's first field is
                                // non-empty, so a reply with no totals adds no footer row.
                                if (arrtotal != null && !arrtotal[0].equals("")) {
                                    fillTableFooter(R.id.tblBrInwCargoTotalRegDisplay
                                    );
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Runs on success and failure alike, so the dialog never stays on screen
                        // after the request ends.
                        Loading.dismiss();
                    }
                }
            });
            td.start();
        }
        catch (Exception ex)
        {
        }
    }
    public void fillTableHeader(int tableId){
        try{
            TableLayout table = findViewById (tableId);
            TableRow tr1 = new TableRow(getApplicationContext());
            tr1.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            // Titles at index 5 and above are right-aligned to match the numeric body columns, and
            // a spacer follows each title so the header has the same cell count as a data row.
            for (int i=0, l=arrHeader.length; i<l; i++) {
                TextView txtHeader = new TextView(getApplicationContext());
                txtHeader.setText(arrHeader[i]);
                txtHeader.setTextColor(getResources().getColor(R.color.btnTextColor));
                if(i>4)
                {
                    txtHeader.setGravity(Gravity.RIGHT );
                }
                txtHeader.setPadding(5,0,5,0);

                tr1.addView(txtHeader);
                tr1.addView(addLabel(" ","","","",false));
            }
            table.addView(tr1);

        } catch (Exception e){e.printStackTrace();}
    }
    public void fillReportData( int tableId){
        try{

            // Counts the tilde-separated records of this page; the header is drawn before any row.
            int dataLen = arrDetail.length;
            fillTableHeader(R.id.tblBrInwCargoTotalRegDisplay
            );


            // Exactly 200 records is taken as a full page, so Next is shown; any other count hides
            // it as the last page.
            if(dataLen == 200){

                btnNext.setVisibility(View.VISIBLE);
            }

            if(dataLen != 200){
                btnNext.setVisibility(View.INVISIBLE);

            }
            for (int i=0;i<dataLen;i++){

                // The -1 limit keeps trailing empty fields, so a record ending in '|' still yields
                // all nine columns; each record must hold at least nine fields.
                String[] arrData = arrDetail[i].split("[|]", -1);

                // Going forward, the first row's document number becomes the Previous cursor and
                // each later row overwrites the Next cursor, so rows A..Z give previous A and next
                // Z. After Previous the roles swap: the first row gives next and the last gives
                // previous. A one-row page sets only one cursor and leaves the other as it was.
                if (!isPrevClick){
                    if (i==0){
                        previousdocno = arrData[0];
                    }
                    else
                    {
                        nextdocno =arrData[0];
                    }
                }
                else{
                    if (i==0)
                    {
                        nextdocno=arrData[0];
                    }
                    else{
                        previousdocno = arrData[0];}
                }
                TableRow tr = new TableRow(getApplicationContext());

                // Field 0 is the document number used as the cursor above; each column is followed
                // by a one-space spacer label, so a row has eighteen cells.
                tr.addView (addLabel(arrData[0], "","" + (i+1),arrData[1],true));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[1], "","","",false));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[2], "","","",false));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[3], "","","",false));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[4], "","","",false));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[5], "","","",false));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[6], "center","","",false));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[7], "right","","",false));
                tr.addView (addLabel(" ", "","","",false));
                tr.addView (addLabel(arrData[8], "right","","",false));
                tr.addView (addLabel(" ", "","","",false));



                tbl.addView(tr);
                rowNo++;

            }

        }catch(Exception e){e.printStackTrace();}
    }
    public void fillTableFooter(int tableId){
        try{
            TableLayout table = findViewById (tableId);
            TableRow tr = new TableRow(getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // The first total cell spans twelve columns. With four totals, cell 0 takes columns 1
            // to 12, cell 1 takes the 13th, and each later cell takes a spacer column plus its
            // own, giving 17 in all.
            params.span = 12;
            tr.setBackgroundColor(getResources().getColor(R.color.bgLblColor));
            for (int i=0;i<arrtotal.length;i++){
                TextView txt = new TextView(getApplicationContext());
                if (i==0){
                    txt.setLayoutParams(params);
                }
                txt.setText(arrtotal[i]);
                txt.setTextColor(Color.parseColor("#FFFFFF"));
                txt.setPadding(5,0,5,0);
                if(i==1){
                    txt.setGravity(Gravity.CENTER);
                }
                // Only totals from index 2 on get a spacer before them and right alignment; index
                // 1 is centred and sits directly after the spanned cell.
                if(i>1)
                {
                    txt.setGravity(Gravity.RIGHT);
                    tr.addView(addLabel(" ","","","",false));
                }

                tr.addView(txt);
            }
            table.addView(tr);
        }catch (Exception e){e.printStackTrace();}
    }
    public TextView addLabel(String text,String align,String rowno, String billNo,Boolean isClickable){
        TextView txt = new TextView(getApplicationContext());
        txt.setText(text);
        txt.setTextColor(Color.parseColor("#FFFFFF"));
        // Only "center" and "right" change the gravity; any other align value, such as the empty
        // string used for most cells, keeps the TextView default.
        if(align.equals("center"))
        {
            txt.setGravity(Gravity.CENTER);
        }
        else if(align.equals("right"))
        {
            txt.setGravity(Gravity.RIGHT);
        }
        txt.setPadding(5,0,5,0);
        return txt;
    }
}
