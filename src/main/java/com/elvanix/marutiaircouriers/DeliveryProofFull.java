/*
 * Shows a summary of a shipment's delivery proofs, split into signature, POD and DRS sections, for
 * the document number passed in the intent under AwbNo. onCreate hides the three detail buttons
 * and starts a fetch on a worker thread. On Android 6 and later it also asks for permission to
 * write to storage, and it closes the screen if that is denied. The worker calls the SOAP service,
 * parses the XML reply and keeps one pipe-separated string per section. A posted UI runnable fills
 * each section's labels and shows its button only when that string is not empty. Each button opens
 * DeliveryProofDetail with the same document number and a type of sign, pod or drs.
 */
package com.elvanix.marutiaircouriers;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DeliveryProofFull extends AppCompatActivity {

     TextView lblDocNo, lblSignDate, lblSignRecName, lblSignMobNo, lblPodDate, lblPodStatus, lblPodProof, lblDrsDate, lblDrsName, lblDrsStatus;
     Button btnDrs, btnPod, btnSign;
     /**
      * The three section strings start empty, which the UI runnable reads as no data for that
      * section; the worker thread overwrites them before it posts.
      */
     String signData = "", podData = "", drsData = "", docNo = "";

    /**
     * This request code is passed to requestPermissions and checked again in
     * onRequestPermissionsResult to recognise the answer to this request.
     */
    private final static int STORAGE_PERMISSION = 121;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delivery_proof_full);

        lblDocNo = findViewById(R.id.lblBrDelPrfcNoteNo);
        lblSignDate = findViewById(R.id.lblBrDelPrfSignDate);
        lblSignRecName = findViewById(R.id.lblBrDelPrfSignRecName);
        lblSignMobNo = findViewById(R.id.lblBrDelPrfSignMobNo);
        lblPodDate = findViewById(R.id.lblBrDelPrfPodDate);
        lblPodStatus = findViewById(R.id.lblBrDelPrfPodStatus);
        lblPodProof = findViewById(R.id.lblBrDelPrfPodProof);
        lblDrsDate = findViewById(R.id.lblBrDelPrfDrsDate);
        lblDrsName = findViewById(R.id.lblBrDelPrfDrsName);
        lblDrsStatus = findViewById(R.id.lblBrDelPrfDrsStatus);
        btnDrs = findViewById(R.id.btnProofDrs);
        btnPod = findViewById(R.id.btnProofPod);
        btnSign = findViewById(R.id.btnProofSign);

        docNo = getIntent().getStringExtra("AwbNo");
        lblDocNo.setText(docNo);

        // The buttons stay hidden until the fetch shows that their section has data, so a detail
        // screen is never opened for a section the reply left empty.
        btnDrs.setVisibility(View.INVISIBLE);
        btnPod.setVisibility(View.INVISIBLE);
        btnSign.setVisibility(View.INVISIBLE);

        // The type is passed empty here, whereas DeliveryProofDetail sends sign, pod or drs as the
        // type.
        fetchDeliveryProof("");

        try {
            // Runtime permission checks exist only from Android 6; on older versions the
            // install-time grant applies and nothing is asked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnDrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three handlers differ only in the type extra, which DeliveryProofDetail
                // forwards to the service as paramType.
                Intent nxtIntent = new Intent(getApplicationContext(), DeliveryProofDetail.class);
                nxtIntent.putExtra("AwbNo", docNo);
                nxtIntent.putExtra("type", "drs");
                startActivity(nxtIntent);
            }
        });

        btnPod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nxtIntent = new Intent(getApplicationContext(), DeliveryProofDetail.class);
                nxtIntent.putExtra("AwbNo", docNo);
                nxtIntent.putExtra("type", "pod");
                startActivity(nxtIntent);
            }
        });

        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nxtIntent = new Intent(getApplicationContext(), DeliveryProofDetail.class);
                nxtIntent.putExtra("AwbNo", docNo);
                nxtIntent.putExtra("type", "sign");
                startActivity(nxtIntent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION) {
            // A denial closes the screen, while an empty result array, as when the request is
            // interrupted, leaves it open.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Allow This Application to access your Phone Storage...", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void fetchDeliveryProof(final String paramType) {
        final ProgressDialog Loading = ProgressDialog.show(DeliveryProofFull.this, "Please Wait...", "Fetching Delivery Proof...", true, false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pn[] = {"paramType", "paramDoc", "alsoImage"};
                    // alsoImage is false here, whereas DeliveryProofDetail sends True; values
                    // match names by index.
                    String pv[] = {paramType, docNo, "false"};

                    String res = new CallSoap().callWebService(pn, pv, "RetrieveDeliveryProofFull", "RetrieveDeliveryProofFull");

                    BufferedReader bufferedReader = new BufferedReader(new StringReader(res));
                    InputSource is = new InputSource(bufferedReader);

                    XmlParser parser = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();

                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(parser);
                    xr.parse(is);

                    List<DataModel> list = parser.list;

                    if (list != null) {
                        for (DataModel obj : list) {
                            // The generic getters carry the sections here: getDocNo holds the
                            // signature data, getPincodeHeader the POD data and getAdd1 the DRS
                            // data. Each non-null entry overwrites all three, so the last one
                            // wins.
                            if (obj != null) {
                                signData = obj.getDocNo();
                                podData = obj.getPincodeHeader();
                                drsData = obj.getAdd1();
                            }
                        }
                    }

                    // This runs on the UI thread after the worker's try has ended, so the worker's
                    // catch does not cover failures in it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // each section arrives as "date|field|field"
                            if (!signData.equals("")) {
                                // The brackets make "|" a literal character. A bare "|" would be
                                // an empty alternation and split between every character. For
                                // example, "d|n|m" gives ["d","n","m"]. Three fields are required;
                                // the limit -1 keeps trailing empty strings, so "d|n|" gives three.
                                String spData[] = signData.split("[|]", -1);
                                lblSignDate.setText(spData[0]);
                                lblSignRecName.setText(spData[1]);
                                lblSignMobNo.setText(spData[2]);
                                btnSign.setVisibility(View.VISIBLE);
                            }
                            if (!podData.equals("")) {
                                // The POD fields map in order to date, status and proof, under the
                                // same split rule as the signature section.
                                String spData[] = podData.split("[|]", -1);
                                lblPodDate.setText(spData[0]);
                                lblPodStatus.setText(spData[1]);
                                lblPodProof.setText(spData[2]);
                                btnPod.setVisibility(View.VISIBLE);
                            }
                            if (!drsData.equals("")) {
                                // The DRS fields map in order to date, name and status.
                                String spData[] = drsData.split("[|]", -1);
                                lblDrsDate.setText(spData[0]);
                                lblDrsName.setText(spData[1]);
                                lblDrsStatus.setText(spData[2]);
                                btnDrs.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed call or parse shows a toast and closes the summary, and the finally
                    // block dismisses the dialog either way.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeliveryProofFull.this, "Error while Fetching Delivery Proof.Please Try Again...", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } finally {
                    Loading.dismiss();
                }
            }
        });

        thread.start();
    }
}
