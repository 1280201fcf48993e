/*
 * Shows the full tracking record for one air waybill number received in the launching intent.
 * onCreate stores the number, starts AsyncCall and wires the buttons and labels that open the
 * proof screens. AsyncCall fetches XML from a SOAP web service in the background, parses it with
 * XmlParser into DataModel rows, then fills the header labels and builds the transit table and the
 * DRS table from '|'- and '~'-delimited strings. Proof numbers reach the click listeners through
 * view ids, hints and content descriptions set during that fill, so the listeners only carry real
 * values after onPostExecute has run. The field Val is shared: it holds the number before the call
 * and the raw response after it.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class FullTracking extends AppCompatActivity {

    TextView lblAwbno,lblRefno,lblStatus,lblBookCenter;
    Button btnSign,btnDrs,btnPod;
    /**
     * Filled from the last non-null DataModel row: trackingTitle from '|' fields, the other two
     * from '~'-separated entries; all three stay null if no row arrives.
     */
    String[] trackingTitle,trackingDetail,deliveryDetail;
    List<DataModel> data=null;
    TableLayout tblTrack; TextView lblPOD;
    /**
     * index is the loop counter shared by both table loops; Val first holds the waybill number
     * from the intent, then doInBackground overwrites it with the raw XML response.
     */
    TableLayout tblDrs; Integer index; String Val;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_full_tracking);

        lblAwbno=findViewById(R.id.lblTrackFDocNo);
        lblRefno=findViewById(R.id.lblTrackFRefNo);
        lblStatus=findViewById(R.id.lblTrackFDocStatus);
        lblBookCenter=findViewById(R.id.lblTrackFCenter);

        btnSign=findViewById(R.id.btnTrackFSign);
        btnPod=findViewById(R.id.btnPOD);
        btnDrs=findViewById(R.id.btnDRS);


        tblTrack=findViewById(R.id.tblTrackFTransit);
        lblPOD=findViewById(R.id.lblTrackFPOD);

        tblDrs=findViewById(R.id.tblTrackFDRS);

        try {

            // Val must be set before execute(), because doInBackground reads it as the AWBNo
            // request value.
            Val=getIntent().getStringExtra("AwbNo");
            // The label keeps the number for every click listener, since Val is replaced by the
            // response once the call returns.
            lblAwbno.setText(Val);

            // Constructing AsyncCall shows the progress dialog at once, from its field
            // initializer.
            new AsyncCall().execute();

        }catch (Exception e){e.printStackTrace();}

        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the signature detail for this number; btnSign is only made visible when
                // the response reports a signature.
                Intent intent = new Intent(getApplicationContext(), DeliveryProofDetail.class);
                intent.putExtra("AwbNo", lblAwbno.getText().toString());
                intent.putExtra("type", "sign");
                startActivity(intent);
            }
        });

        btnDrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id = v.getId();
                Intent intent = new Intent(getApplicationContext(), DeliveryProof.class);
                intent.putExtra("docno",lblAwbno.getText().toString());
                // Hint and content description are set in onPostExecute to the type ('manual' or
                // 'drs') and scan number of the last DRS entry that has a scan copy.
                intent.putExtra("type", btnDrs.getHint());
                intent.putExtra("no", btnDrs.getContentDescription());
                startActivity(intent);

            }
        });

        btnPod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id=v.getId();
                Intent intent=new Intent(getApplicationContext(),DeliveryProof.class);
                intent.putExtra("docno",lblAwbno.getText().toString());
                intent.putExtra("type","pod");
                // The view id doubles as the document key: when a POD is found, onPostExecute
                // calls setId with the parsed POD number.
                intent.putExtra("no",String.valueOf(id));
                startActivity(intent);

            }
        });

        lblPOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int id=v.getId();
                Intent intent=new Intent(getApplicationContext(),DeliveryProof.class);
                intent.putExtra("docno",lblAwbno.getText().toString());
                intent.putExtra("type","pod");
                // Same request as btnPod; lblPOD is given the same POD number as its id.
                intent.putExtra("no",String.valueOf(id));
                startActivity(intent);
            }
        });

    }

    //=========================Web Service Manager===========================//

    public class AsyncCall extends AsyncTask<String, Void, String>
    {
        /**
         * Created on the thread that constructs the task and dismissed in the finally block of
         * onPostExecute, whether parsing succeeds or not.
         */
        final ProgressDialog Loading=ProgressDialog.show(FullTracking.this,"Please wait ...","Retrieve Tracking Detail ...",true);

        protected String doInBackground(String... params)
        {
            String Property[]={"AWBNo"};
            String PropertyVal[]={Val};
            // Sends a single AWBNo property to the FetchTrackingDataF operation and stores the
            // reply in Val, which onPostExecute reads in place of its result argument; both hold
            // the same string.
            Val= new CallSoap().callWebService( Property,PropertyVal,"FetchTrackingDataF","FetchTrackingDataF");

            return  Val;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            Loading.setCancelable(false);

            try {

                // Any failure from here on, such as an unreadable or malformed response, ends in
                // the outer catch that shows the error toast.
                BufferedReader br = new BufferedReader( new StringReader(Val));
                InputSource is = new InputSource( br );

                // Parse the XML response with a SAX handler
                XmlParser myXMLHandler = new XmlParser();
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // External entities resolve to nothing
                xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                xr.setContentHandler(myXMLHandler);
                xr.parse(is);

                // XmlParser collects one DataModel per parsed record into its list.
                data = myXMLHandler.list;

                if(data!=null)
                {

                    // Each non-null row overwrites the labels and arrays, so with several rows
                    // only the last one decides what the tables show.
                    for(final DataModel xmlRowdata : data)
                    {

                        if(xmlRowdata!= null)
                        {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    //------Values Assign--------//
                                    lblRefno.setText(xmlRowdata.getDocRefNo());
                                    lblBookCenter.setText(xmlRowdata.getDocCenter());
                                    lblStatus.setText(xmlRowdata.getDocStatus());

                                    // Without a signature the button keeps its layout visibility;
                                    // with one, the signature data is stored on the button.
                                    if(xmlRowdata.getSignFound())
                                    {
                                        btnSign.setVisibility(View.VISIBLE);
                                        btnSign.setContentDescription(xmlRowdata.getSignData());
                                    }
                                }});

                            //------Array Assign--------//
                            trackingTitle=xmlRowdata.getTrackHeader().split("[|]");
                            // The brackets make '|' and '~' literal characters instead of regex
                            // operators; the default split drops trailing empty fields.
                            trackingDetail=xmlRowdata.getDocTrackingData().split("[~]");
                            deliveryDetail=xmlRowdata.getDocDrsData().split("[~]");

                            //-----FillPOD---btnPOD----------------//
                            try {
                                if (xmlRowdata.getPodFound())
                                {
                                    // Integer.parseInt throws on a non-numeric POD value, and the
                                    // catch below then skips the remaining POD setup.
                                    lblPOD.setId(Integer.parseInt(xmlRowdata.getDocPod()));
                                    lblPOD.setText("POD");
                                }

                                if (xmlRowdata.getPodFound()) {
                                    btnPod.setVisibility(View.VISIBLE);
                                    btnPod.setId(Integer.parseInt(xmlRowdata.getDocPod()));
                                }
                            }catch (Exception e){ e.printStackTrace(); }

                        }}

                    //-----FillTracking---tblTrack----------------//
                    try {
                        // If no row arrived, trackingTitle is null and the first access throws,
                        // which the catch absorbs, leaving the table empty.
                        TableRow TitleRow = new TableRow(getApplicationContext());
                        TitleRow.setBackgroundColor(Color.parseColor("#602E3092"));

                        TitleRow.addView(addLabel(trackingTitle[0], "#FFFFFF"));
                        TitleRow.addView(addLabel(trackingTitle[1], "#FFFFFF"));

                        TitleRow.addView(addLabel(trackingTitle[2] + "\n" + trackingTitle[3], "#FFFFFF"));
                        // The title needs at least five '|' fields; in the fifth, each '>' becomes
                        // a line break.
                        TitleRow.addView(addLabel(trackingTitle[4].replace(">","\n"), "#FFFFFF"));
                        tblTrack.addView(TitleRow);

                        String rowColor="#EFEFEF";int i;
                        // i caches the entry count before looping.
                        for (index = 0, i = trackingDetail.length; index < i; index++) {

                            // Toggled before use, so the first data row is white and later rows
                            // alternate with light grey.
                            rowColor=rowColor.equals("#EFEFEF")?"#FFFFFF":"#EFEFEF";

                            // An entry needs six fields. Example: 'A|B|C|D|E-->F|G' gives cells A,
                            // B, C over D, E over F, then a row 'Desc: G'. A shorter entry throws,
                            // and the catch ends the loop, keeping rows already added.
                            String arr[] = trackingDetail[index].split("[|]");

                            TableRow Row1 = new TableRow(getApplicationContext());
                            Row1.setBackgroundColor(Color.parseColor(rowColor));

                            Row1.addView(addLabel(arr[0], "#000000"));
                            Row1.addView(addLabel(arr[1], "#000000"));
                            Row1.addView(addLabel(arr[2] + "\n" + arr[3], "#000000"));
                            Row1.addView(addLabel(arr[4].replace("-->","\n"), "#000000"));
                            tblTrack.addView(Row1);

                            TableRow Row2 = new TableRow(getApplicationContext());
                            TableRow.LayoutParams params = new TableRow.LayoutParams(
                                    TableRow.LayoutParams.MATCH_PARENT,
                                    TableRow.LayoutParams.WRAP_CONTENT);  // Column Width
                            params.span = 4; // Total Column Includes

                            Row2.setBackgroundColor(Color.parseColor(rowColor));

                            // Description row: one cell spanning all four columns, in the same
                            // color as its entry row.
                            TextView lbl = new TextView(getApplicationContext());
                            lbl.setText("Desc: " + arr[5]);
                            lbl.setTextColor(Color.parseColor("#000000"));
                            lbl.setPadding(10, 0, 15, 0);
                            lbl.setLayoutParams(params);
                            Row2.addView(lbl);
                            tblTrack.addView(Row2);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //------Filling------DRS--------------------------//
                    try {
                        // The DRS header has five columns, one more than the transit table, for
                        // the scan-copy link.
                        TableRow TitleRow = new TableRow(getApplicationContext());
                        TitleRow.setBackgroundColor(Color.parseColor("#602E3092"));

                        TitleRow.addView(addLabel("Type", "#FFFFFF"));
                        TitleRow.addView(addLabel("Number", "#FFFFFF"));
                        TitleRow.addView(addLabel("Date\nTime", "#FFFFFF"));
                        TitleRow.addView(addLabel("Delivery Man\nDestination", "#FFFFFF"));
                        TitleRow.addView(addLabel("Scan Copy", "#FFFFFF"));
                        tblDrs.addView(TitleRow);

                        String rowColor="#EFEFEF";int i;
                        for (index = 0,i = deliveryDetail.length ; index < i; index++) {

                            // Same alternation as the transit table; a bad entry again ends the
                            // loop through the catch.
                            rowColor=rowColor.equals("#EFEFEF")?"#FFFFFF":"#EFEFEF";

                            // Each DRS entry needs at least nine '|' fields, although only fields
                            // 0 to 5 and 8 are shown. The limit -1 keeps a blank last field, the
                            // scan number of a DRS without a scan copy.
                            String arr[] = deliveryDetail[index].split("[|]", -1);
                            TableRow Row1 = new TableRow(getApplicationContext());
                            Row1.setBackgroundColor(Color.parseColor(rowColor));

                            //-------creating Column----------//
                            if (arr[0].equals("manual")) {
                                // 'manual' entries are labelled DRS; other types show their own
                                // text.
                                Row1.addView(addLabel("DRS", "#000000"));
                            } else {
                                Row1.addView(addLabel(arr[0], "#000000"));
                            }

                            Row1.addView(addLabel(arr[1], "#000000"));
                            Row1.addView(addLabel(arr[2] + "\n" + arr[3], "#000000"));
                            Row1.addView(addLabel(arr[4] + "\n" + arr[5], "#000000"));

                            // Dynamic Text View Creation
                            if (arr[8].trim().equals("")) {
                                // A blank scan number still adds an empty cell, so every row keeps
                                // five columns.
                                Row1.addView(addLabel("", "#000000"));
                            } else {
                                TextView lbl = new TextView(getApplicationContext());
                                lbl.setText("Scan Copy");
                                // The scan number becomes the link's view id, which scanClick
                                // sends as 'no'; a non-numeric value throws and ends the loop.
                                lbl.setId(Integer.parseInt(arr[8]));
                                // Each entry with a scan copy overwrites btnDrs's hint and content
                                // description, so the button points at the last such entry.
                                btnDrs.setVisibility(View.VISIBLE);

                                if (arr[0].equals("manual")) {
                                    btnDrs.setHint("manual");
                                    // The hint carries the entry type to scanClick.
                                    lbl.setHint("manual");
                                } else {
                                    btnDrs.setHint("drs");
                                    lbl.setHint("drs");
                                }
                                btnDrs.setContentDescription(arr[8]);
                                lbl.setTextColor(Color.parseColor("#000000"));
                                lbl.setPadding(10, 0, 15, 0);
                                // Underlined so the cell reads as a link.
                                lbl.setPaintFlags(lbl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                lbl.setOnClickListener(scanClick);
                                Row1.addView(lbl);

                            }
                            tblDrs.addView(Row1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                } }
            catch(Exception ex){ex.printStackTrace();Toast.makeText(getApplicationContext(),"Error While Fetching Data...",Toast.LENGTH_SHORT).show();}

            finally{Loading.dismiss();}

        }

    }

    /**
     * Builds one padded table cell; Color.parseColor throws IllegalArgumentException on a
     * malformed color string, which the callers' catches absorb.
     */
    public TextView addLabel(String text,String txtColor)
    {
        TextView lbl=new TextView(getApplicationContext());
        lbl.setText(text);
        lbl.setTextColor(Color.parseColor(txtColor));
        lbl.setPadding(10,0,15,0);
        return lbl;
    }

    /**
     * Shared by every scan-copy link: sends the waybill number, the link's hint as type and its
     * view id as the scan number; the cast holds because it is only attached to TextViews.
     */
    View.OnClickListener scanClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            TextView sourceText=(TextView) v;

            int id=v.getId();
            Intent intent=new Intent(getApplicationContext(),DeliveryProof.class);
            intent.putExtra("docno",lblAwbno.getText().toString());
            intent.putExtra("type",sourceText.getHint());
            intent.putExtra("no",String.valueOf(id));
            startActivity(intent);

        }
    };  //..........Scan Click Listner....//

}// Main Class End Here
