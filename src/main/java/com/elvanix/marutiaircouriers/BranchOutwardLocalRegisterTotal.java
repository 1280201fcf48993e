/*
 * Shows a branch's local outward register summary as a table. onCreate reads the filter values
 * from the launching Intent, prints them above the table, and starts a worker thread that calls
 * the SOAP method "BrOutwardLocalTotal". The worker parses the XML reply with SAX into the
 * arrHeader, arrDetail and arrtotal fields, then hands drawing to the UI thread through
 * fillReportData and fillTableFooter. Each detail row's first cell is underlined and clickable.
 * txtOnClick opens BranchOutwardLocalRegisterDetail with the same filters, narrowed to that cell's
 * text.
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

public class BranchOutwardLocalRegisterTotal extends AppCompatActivity
{
    TextView lblCargoTotalDisp;
    /**
     * The worker thread writes these and the UI thread reads them. arrHeader and arrtotal are
     * pipe-split. arrDetail holds one tilde-separated entry per row, and each entry is itself
     * pipe-separated.
     */
    String[] arrDetail, arrtotal, arrSubTotal, arrHeader;

    GlobalData globalData;

    /**
     * The Intent extras replace these defaults in onCreate. The equals checks that follow expect
     * every extra to be present; a missing one stops onCreate inside its outer catch.
     */
    String OutwardFromNo="",OutwardToNo="", OutwardParty ="0", OutwardFromDate="", OutwardToDate="",
            OutwardPartyName="", OutwardCity="", WithAmt="", WithoutAmt="",Hvinfo="",PendingMenifest="";

    Integer rowNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_outward_local_register_total);

        lblCargoTotalDisp = findViewById(R.id.lblBrOutwardTotalRegDisplay);

        try
        {
            globalData = (GlobalData) getApplicationContext();

            Intent intent	= getIntent();

            if(intent!=null)
            {
                OutwardFromNo	=	intent.getStringExtra("OutwardFromNo");
                OutwardToNo	=	intent.getStringExtra("OutwardToNo");

                OutwardFromDate	=	intent.getStringExtra("OutwardFromDate");
                OutwardToDate	=	intent.getStringExtra("OutwardToDate");
                OutwardParty =	intent.getStringExtra("account");
                OutwardPartyName	=	intent.getStringExtra("partyName");
                OutwardCity =	intent.getStringExtra("OutwardCity");
                WithAmt =	intent.getStringExtra("check1");
                WithoutAmt =	intent.getStringExtra("check2");
                Hvinfo =	intent.getStringExtra("check3");
                PendingMenifest =	intent.getStringExtra("check4");

                // A party of "0" means no delivery-boy filter, so an empty string is sent to the
                // service and passed on to the detail screen.
                if(OutwardParty.equals("0"))
                {
                    OutwardParty = "";
                }

                // The summary text starts with the date range and then appends one line per filter
                // that is set. Each check flag counts as set when its extra is any non-empty
                // string.
                lblCargoTotalDisp.setText("From:-  "+ OutwardFromDate + " "+ "To " + OutwardToDate +"\n");

                if(!OutwardPartyName.equals(""))
                    lblCargoTotalDisp.append("Delivery Boy Name:- "+OutwardPartyName+"\n");


                if(!OutwardFromNo.equals(""))
                    lblCargoTotalDisp.append("From Outward No.:- "+ OutwardFromNo +" "+"To " + OutwardToNo +"\n");

                if(!OutwardCity.equals(""))
                    lblCargoTotalDisp.append("Outward City:- "+ OutwardCity +"\n");

                if(!WithAmt.equals(""))
                    lblCargoTotalDisp.append("C.Note With Crossing Amt. Only"+"\n");
                if(!WithoutAmt.equals(""))
                    lblCargoTotalDisp.append("C.Note Without Crossing Amt. Only"+"\n");
                if(!Hvinfo.equals(""))
                    lblCargoTotalDisp.append("C.Note Having Client Information Only"+"\n");
                if(!PendingMenifest.equals(""))
                    lblCargoTotalDisp.append("Outward Voucher Pending For Menifesting");

                // The dialog is indeterminate and cannot be cancelled, so it stays until the
                // finally block on the worker thread dismisses it.
                final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Data ...", true, false);

                Thread t = new Thread(new Runnable()
                {
                    @Override
                    public void run() {

                        try
                        {
                            // Names and values are matched by position, so both arrays must keep
                            // the same order and length (eleven entries each).
                            String[] strParaVarName = {"DeliveredBy", "FromNo", "ToNo", "FromDate","ToDate", "DestCity", "WithAmt", "WithoutAmt", "HavingClientInfo", "PendingOnly", "RegCode"};
                            String[] strParaValue = {OutwardParty, OutwardFromNo, OutwardToNo, OutwardFromDate, OutwardToDate, OutwardCity, WithAmt, WithoutAmt, Hvinfo, PendingMenifest, globalData.getRegCode()};

                            String result =	(new CallSoap()).callWebService(strParaVarName,	strParaValue, "BrOutwardLocalTotal", "BrOutwardLocalTotal");

                            // The reply string is fed to a SAX reader, and XmlParserBranchUser, as
                            // the content handler, builds the record list while parsing.
                            BufferedReader in = new BufferedReader(new StringReader(result));
                            InputSource is = new InputSource(in);

                            XmlParserBranchUser mXmlParser = new XmlParserBranchUser();

                            SAXParserFactory saxPF = SAXParserFactory.newInstance();
                            SAXParser saxP = saxPF.newSAXParser();
                            XMLReader xmlR = saxP.getXMLReader();

                            xmlR.setContentHandler(mXmlParser);
                            xmlR.parse(is);
                            List<DataModelBranchUser> xmlData = mXmlParser.list;

                            if (xmlData != null)
                            {
                                // Every record overwrites the three arrays, so only the last
                                // record's data is drawn. With an empty list they stay null.
                                for (DataModelBranchUser rec : xmlData)
                                {
                                    arrHeader = rec.getBrBookRegTitle().split("[|]");
                                    arrDetail = rec.getBrBookRegData().split("[~]");
                                    arrtotal = rec.getBrBoookRegGrandTotal().split("[|]");
                                }
                            }

                            // Views may only be built on the UI thread, so table drawing is posted
                            // there after parsing finishes.
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    // If no record arrived, arrDetail is null and fillReportData
                                    // stops at its length read inside its own catch, so no header
                                    // or rows appear.
                                    fillReportData(R.id.tblBrOutwardTotalRegDisplay);

                                    // arrtotal stays null when the response holds no record
                                    if(arrtotal != null && !arrtotal[0].equals("")){
                                        fillTableFooter(R.id.tblBrOutwardTotalRegDisplay);
                                    }
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();

                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Toast.makeText(getApplicationContext(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        finally
                        {
                            // This runs after success and after failure alike, so the dialog
                            // closes whether or not data arrived.
                            Loading.dismiss();
                        }
                    }
                });
                t.start();
            }
        }
        catch (Exception e)
        {}
    }
    /**
     * Builds one coloured row from arrHeader. Each title is followed by a blank spacer label,
     * matching the cell, spacer, cell, spacer pattern of the detail rows. Titles after index 1 are
     * right-aligned to sit over the numeric columns.
     */
    public void fillTableHeader(int id)
    {
        try
        {
            TableLayout table = findViewById(id);
            TableRow row = new TableRow(getApplicationContext());
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            for(int i =0 ; i < arrHeader.length ; i++)
            {
                TextView lbl = new TextView(getApplicationContext());
                lbl.setText(arrHeader[i]);
                lbl.setTextColor(getResources().getColor(R.color.btnTextColor));

                if(i>1)
                lbl.setGravity(Gravity.RIGHT);

                lbl.setPadding(5, 0, 5, 0);
                row.addView(lbl);
                row.addView(addLabel(" ", "","","",false));
            }

            table.addView(row);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws the header and then one row per arrDetail entry. Each entry must have at least five
     * pipe fields. A shorter one throws ArrayIndexOutOfBoundsException into the catch, which
     * leaves the rows already added on screen.
     */
    public void fillReportData(int id)
    {
        try
        {
            TableLayout table = findViewById(id);
            String[] arr;

            int i =0;
            int tot =  arrDetail.length;

            fillTableHeader(R.id.tblBrOutwardTotalRegDisplay);

            for(i =0 ; i < tot ; i++)
            {
                // A limit of -1 keeps trailing empty fields. For example, "a|b|c|d|" gives five
                // entries with the last one "", so arr[4] still exists; without the limit it would
                // give four.
                arr =	arrDetail[i].split("[|]", -1);
                TableRow row = new TableRow(getApplicationContext());
                // The first cell becomes the link. Its view id is the 1-based row index, so it is
                // never 0 and always gets the click handler. arr[1] is stored as its content
                // description and later sent as "doccount".
                row.addView(addLabel(arr[0],"","" + (i+1),arr[1],true));
                row.addView(addLabel(" ", "","","",false));
                row.addView(addLabel(arr[1],"center","","",false));
                row.addView(addLabel(" ", "","","",false));
                row.addView(addLabel(arr[2],"center","","",false));
                row.addView(addLabel(" ", "","","",false));
                row.addView(addLabel(arr[3],"right","","",false));
                row.addView(addLabel(" ", "","","",false));
                row.addView(addLabel(arr[4],"right","","",false));
                row.addView(addLabel(" ", "","","",false));
                row.setPadding(0,5,0,5);

                table.addView(row);
                rowNo++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the grand-total row from arrtotal. A spacer goes before each entry after the first,
     * so five totals give nine views: t0, spacer, t1, spacer, t2, spacer, t3, spacer, t4. This
     * lines them up under the detail columns.
     */
    public void fillTableFooter(int id)
    {
        try
        {
            TableLayout table = findViewById(id);
            TableRow row = new TableRow(getApplicationContext());
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            params.span = 1;
            row.setBackgroundColor(getResources().getColor(R.color.bgLblColor));

            for(int i =0;i<arrtotal.length;i++)
            {
                TextView lbl = new TextView(getApplicationContext());
                // Only the first total gets the fill-parent layout params with a span of 1.
                if(i==0){
                    lbl.setLayoutParams(params);
                }
                lbl.setText(arrtotal[i]);
                lbl.setTextColor(Color.parseColor("#FFFFFF"));
                lbl.setPadding(5, 0, 5, 0);
                // Entries 1 and 2 are centred like detail columns 1 and 2; later entries are
                // right-aligned like columns 3 and 4.
                if(i>=1 && i<=2){
                    lbl.setGravity(Gravity.CENTER);
                    row.addView(addLabel(" ", "","","",false));
                }
                if(i>2){
                    lbl.setGravity(Gravity.RIGHT);
                    row.addView(addLabel(" ", "","","",false));
                }

                row.addView(lbl);
            }

            table.addView(row);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes a padded white TextView and applies the alignment: "center" and "right" set the
     * gravity, and any other value keeps the default. Spacers pass isLink false, so their empty id
     * string is never parsed.
     */
    public TextView addLabel(String value, String align, String id, String contentDesc, Boolean isLink)
    {
        TextView lbl = new TextView(getApplicationContext());
        lbl.setText(value);
        lbl.setTextColor(Color.parseColor("#FFFFFF"));

        if(isLink)
        {
            lbl.setPaintFlags(lbl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The id string must be numeric. Otherwise NumberFormatException leaves this method
            // and lands in the caller's catch.
            lbl.setId(Integer.parseInt(id));
            lbl.setContentDescription(contentDesc);

            // A label with id "0" keeps its id and underline but gets no click handler.
            if(Integer.parseInt(id)!=0)
            {
                lbl.setOnClickListener(txtOnClick);
            }
        }
        if(align.equals("center"))
        {
            lbl.setGravity(Gravity.CENTER);
        }
        else if(align.equals("right"))
        {
            lbl.setGravity(Gravity.RIGHT);
        }

        lbl.setPadding(5, 0, 5, 0);
        return lbl;
    }

    /**
     * Shared click handler for the first-column link cells. It looks the clicked view up again by
     * its id and forwards every filter unchanged. It sends the cell's text as both the from and
     * the to date, so the detail screen is limited to that one value, and the cell's content
     * description as "doccount".
     */
    public View.OnClickListener txtOnClick  = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try
            {
                // The lookup returns the first view in the layout with this id, which is the
                // row-index id set in fillReportData.
                TextView tvw = findViewById(v.getId());

                Intent intent = new Intent(getApplicationContext(), BranchOutwardLocalRegisterDetail.class);

                intent.putExtra("OutwardFromNo", OutwardFromNo);
                intent.putExtra("OutwardToNo", OutwardToNo);
                intent.putExtra("OutwardFromDate", tvw.getText().toString());
                intent.putExtra("OutwardToDate", tvw.getText().toString());
                intent.putExtra("account", OutwardParty);
                intent.putExtra("partyName", OutwardPartyName);
                intent.putExtra("OutwardCity", OutwardCity);
                intent.putExtra("check1", WithAmt);
                intent.putExtra("check2", WithoutAmt);
                intent.putExtra("check3", Hvinfo);
                intent.putExtra("check4", PendingMenifest);
                intent.putExtra("doccount", tvw.getContentDescription().toString());

                startActivity(intent);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


        }
    };
}
