/*
 * Looks up and shows the tracking record for the consignment number passed in the intent extra
 * "AwbNo". onCreate binds the labels and starts AsyncCall, which sends the number to the SOAP
 * method FetchTrackingData, parses the XML reply with XmlParser into DataModel rows, and fills the
 * center labels, the tracking table and the delivery labels. The field Val is shared state: it
 * holds the consignment number until the background call replaces it with the raw reply. The POD
 * and scan labels carry record numbers in their view ids, which their click handlers forward to
 * DeliveryProof; the sign button opens DeliveryProofDetail.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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

public class DispTrackingData extends AppCompatActivity {

    TextView lblAwbno, lblRefno, lblStatus, lblPOD, lblPhone,lblArea,lblCity,lblCenterCity,lblFname,
            lblAdd1, lblAdd2, lblBookCenter,
            lblDRSType, lblDRSNumber, lblDRSDate, lblDRSDeliveryMan,
            lblDRSDestination, lblDRSPartyName, lblDRSReason, lblDRSScan;
    /**
     * Filled from '|' and '~' delimited strings in the parsed record; they are only read after the
     * row loop in onPostExecute, so they hold the values of the last non-null row.
     */
    String[] trackingTitle, trackingDetail, deliveryDetail;

    TableLayout tblTrack;
    Integer i;
    /**
     * Holds the consignment number before AsyncCall runs, then the XML reply string that
     * onPostExecute parses.
     */
    String Val;
    List<DataModel> data = null;
    Button btnSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_disp_tracking_data);

        lblAwbno = findViewById(R.id.lblDocNoValue);
        lblRefno = findViewById(R.id.lblRefNoValue);
        lblStatus = findViewById(R.id.lblDocStatusValue);
        lblBookCenter = findViewById(R.id.lblCenterValue);
        lblCenterCity=findViewById(R.id.lblCenterCityValue);
        lblFname=findViewById(R.id.lblCenterFranchiseeValue);
        lblAdd1=findViewById(R.id.lblCenterAdd1Value);
        lblAdd2=findViewById(R.id.lblCenterAdd2Value);
        lblArea=findViewById(R.id.lblCenterAreaValue);
        lblCity=findViewById(R.id.lblCenterPinValue);
        lblPhone=findViewById(R.id.lblCenterPhoneValue);
        lblPOD = findViewById(R.id.lblPODValue);
        lblDRSType = findViewById(R.id.lblDRSTypeValue);
        lblDRSNumber = findViewById(R.id.lblDRSNumberValue);
        lblDRSDate = findViewById(R.id.lblDRSDateValue);
        lblDRSDeliveryMan = findViewById(R.id.lblDRSDeliveryManValue);
        lblDRSDestination = findViewById(R.id.lblDRSDestinationValue);
        lblDRSPartyName = findViewById(R.id.lblDRSPartyNameValue);
        lblDRSReason = findViewById(R.id.lblDRSReasonValue);
        lblDRSScan = findViewById(R.id.lblDRSDeliveryProofValue);
        btnSign=findViewById(R.id.btnHomeTrackSign);
        tblTrack = findViewById(R.id.AwbFTableTrackingDetail);
        // Lets the first column shrink so long tracking text wraps instead of pushing the other
        // columns off screen.
        tblTrack.setColumnShrinkable(0, true);


        Val=getIntent().getStringExtra("AwbNo");

        try
        {
            lblAwbno.setText(Val);
            // The label is set before the call starts, so both click handlers can read the number
            // from it instead of from Val, which the call overwrites.
            new AsyncCall().execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

        lblPOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a POD is found, onPostExecute has replaced this label's id with the POD
                // number, so the id is passed on as the record number.
                int id = view.getId();
                Intent intent = new Intent(getApplicationContext(), DeliveryProof.class);
                intent.putExtra("docno", lblAwbno.getText().toString());
                intent.putExtra("type", "pod");
                intent.putExtra("no", String.valueOf(id));
                startActivity(intent);
            }
        });

        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DeliveryProofDetail.class);
                intent.putExtra("AwbNo", lblAwbno.getText().toString());
                intent.putExtra("type", "sign");
                startActivity(intent);
            }
        });

    }

    /**
     * Builds one table cell with the given text and a hex color string such as "#000000";
     * Color.parseColor throws on a malformed color.
     */
    public TextView addLabel(String Text, String color) {
        TextView textView = new TextView(getApplicationContext());
        textView.setText(Text);
        textView.setTextColor(Color.parseColor(color));
        textView.setPadding(10, 0, 15, 0);
        return textView;
    }

    /**
     * Shared by the scan label; its hint, "manual" or "drs", becomes the proof type and its id,
     * set to the scan number, becomes the record number.
     */
    View.OnClickListener scanClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            TextView txt = findViewById(v.getId());

            int id = txt.getId();
            Intent intent = new Intent(getApplicationContext(), DeliveryProof.class);
            intent.putExtra("docno", lblAwbno.getText().toString());
            intent.putExtra("type", txt.getHint().toString());
            intent.putExtra("no", String.valueOf(id));
            startActivity(intent);
        }
    };

    public class AsyncCall extends AsyncTask<String, Void, String> {
        /**
         * Created in the field initializer, so the dialog appears when the task is constructed on
         * the UI thread in onCreate; it is dismissed in onPostExecute's finally block.
         */
        final ProgressDialog Loading = ProgressDialog.show(DispTrackingData.this, "Please wait ...", "Retrieve Tracking Detail ...", true);

        @Override
        protected String doInBackground(String... strings) {
            String[] Keys = {"AWBNo"};
            String[] Values = {Val};
            String MethodName = "FetchTrackingData";
            String RequestName = "FetchTrackingData";

            CallSoap cs = new CallSoap();
            // Overwrites the outer Val with the reply, which onPostExecute then parses instead of
            // its result parameter; both hold the same string.
            Val = cs.callWebService(Keys, Values, MethodName, RequestName);
            return Val;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Loading.setCancelable(false);
            try {
                //----------------------------Parsing XML File ----------------------------------------
                BufferedReader br = new BufferedReader(new StringReader(Val));
                InputSource is = new InputSource(br);
                XmlParser xmlParser = new XmlParser();
                SAXParser sp = null;
                SAXParserFactory spf = SAXParserFactory.newInstance();
                sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                xr.setContentHandler(xmlParser);
                xr.parse(is);
                // XmlParser collects one DataModel per record during parsing; this list is read
                // once parsing ends.
                data = xmlParser.list;

                if (data != null) {
                    for (final DataModel xmlRowdata : data)
                    {
                        if (xmlRowdata != null)
                        {
                            runOnUiThread(new Runnable()
                            {
                                public void run() {
                                    lblRefno.setText(xmlRowdata.getDocRefNo());
                                    lblBookCenter.setText(xmlRowdata.getDocCenter());
                                    lblStatus.setText(xmlRowdata.getDocStatus());
                                    lblPOD.setText(xmlRowdata.getDocPod());
                                    lblCenterCity.setText(xmlRowdata.getCenterCity());
                                    lblFname.setText(xmlRowdata.getFname());
                                    lblAdd1.setText(xmlRowdata.getAdd1());
                                    lblAdd2.setText(xmlRowdata.getAdd2());
                                    lblArea.setText(xmlRowdata.getArea());
                                    lblCity.setText(xmlRowdata.getCity());
                                    lblPhone.setText(xmlRowdata.getPh());
                                    if(xmlRowdata.getSignFound()) {
                                        btnSign.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                            // For example, a tracking string "A|B~C|D|E" splits on '~' into two
                            // entries, which become two table rows below.
                            trackingTitle = xmlRowdata.getTrackHeader().split("[|]");
                            trackingDetail = xmlRowdata.getDocTrackingData().split("[~]");
                            deliveryDetail = xmlRowdata.getDocDrsData().split("[|]");

                            try
                            {
                                if(xmlRowdata.getPodFound()) {
                                    lblPOD.setVisibility(View.VISIBLE);
                                    // Puts the POD number into the view id; a non-numeric value
                                    // throws here and is caught, leaving the label visible but
                                    // still showing the raw POD text.
                                    lblPOD.setId(Integer.parseInt(xmlRowdata.getDocPod()));
                                    lblPOD.setText("POD Proof");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // With no non-null rows, trackingTitle is still null, so this block throws
                    // into its catch and the table stays empty.
                    try {
                        TableRow tr = new TableRow(getApplicationContext());
                        tr.setBackgroundColor(Color.parseColor("#602E3092"));
                        tr.addView(addLabel(trackingTitle[0], "#FFFFFF"));
                        tr.addView(addLabel(trackingTitle[1], "#FFFFFF"));
                        tr.addView(addLabel(trackingTitle[2], "#FFFFFF"));
                        tblTrack.addView(tr);
                        // Each '~' entry is split on '|' into two or three cells; "C|D|E" gives
                        // three cells, "A|B" gives two.
                        for (i = 0; i < trackingDetail.length; i++) {
                            String line = trackingDetail[i];
                            String[] arr = line.split("[|]");
                            TableRow tr2 = new TableRow(getApplicationContext());
                            tr2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                            tr2.addView(addLabel(arr[0], "#000000"));
                            tr2.addView(addLabel(arr[1], "#000000"));
                            // Entries with exactly two fields get no third cell; an entry with
                            // fewer than two fields throws and ends the remaining rows.
                            if (arr.length != 2) {
                                tr2.addView(addLabel(arr[2], "#000000"));
                            }
                            tblTrack.addView(tr2);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }


                    try
                    {
                        if(deliveryDetail[0]!=null) {
                            // Field order in the '|' string: 0 type, 1 number, 2 and 3 date parts,
                            // 4 delivery man, 5 destination, 6 party name, 7 reason, 8 scan
                            // number; a type of "manual" is shown as "DRS".
                            if (deliveryDetail[0].equals("manual")) {
                                lblDRSType.setText("DRS");
                            } else {
                                lblDRSType.setText(deliveryDetail[0]);
                            }
                            lblDRSNumber.setText(deliveryDetail[1]);
                            // Joins the two date parts, so "01-02" and "10:30" show as "01-02 -
                            // 10:30".
                            lblDRSDate.setText(deliveryDetail[2] + " - " + deliveryDetail[3]);
                            lblDRSDeliveryMan.setText(deliveryDetail[4]);
                            lblDRSDestination.setText(deliveryDetail[5]);
                            lblDRSPartyName.setText(deliveryDetail[6]);
                            lblDRSReason.setText(deliveryDetail[7]);
                        }
                        // Runs even when the fields above were skipped; a string with fewer than
                        // nine fields throws here and is caught, so no scan link is added.
                        if(deliveryDetail[8].trim().length() !=0) {
                            SpannableString content = new SpannableString("Scan Copy");
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            lblDRSScan.setText(content);
                            if (deliveryDetail[0].equals("manual")) {
                                lblDRSScan.setHint("manual");
                            } else {
                                lblDRSScan.setHint("drs");
                            }
                            // The scan number becomes the view id so scanClick can forward it; a
                            // non-numeric value throws and the click listener is never attached.
                            lblDRSScan.setId(Integer.parseInt(deliveryDetail[8]));
                            lblDRSScan.setOnClickListener(scanClick);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
            } finally {
                // Closes the progress dialog on success and on every caught failure.
                Loading.dismiss();
            }
        }
    }
}
