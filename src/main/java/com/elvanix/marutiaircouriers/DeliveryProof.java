/*
 * Fetches a delivery proof message and image from a SOAP service, using the document, type and
 * number passed in the launching intent, then shows them and lets the user share the image.
 * onCreate starts a worker thread that calls the service, parses the XML reply into DataModel
 * entries and stores the message and base64 image in fields. A runnable posted to the UI thread
 * then sets the label and swaps a zoomable image view into the layout. The share button reads the
 * bitmap back from that same view, so it has an image to share only after the fetch has placed one
 * there.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DeliveryProof extends AppCompatActivity {

    /**
     * resMsg and resImg start null and are written by the worker thread, then read by the runnable
     * it posts to the UI thread. docNo, type and no become null if the intent lacks the matching
     * extra, since getStringExtra returns null then.
     */
    String resImg,resMsg,docNo = "",type = "",no = "";
    TextView lblMsg;
    ImageView imgbtn;
    TouchImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delivery_proof);

        lblMsg = findViewById(R.id.lblDelMessage);
        imgbtn = findViewById(R.id.imgBtnDelPrf);

        // The view is built in code rather than taken from the layout, and it joins the screen
        // only when an image is decoded, replacing whatever the proof layout held.
        img = new TouchImageView(getApplicationContext());
        docNo = getIntent().getStringExtra("docno");
        type = getIntent().getStringExtra("type");
        no = getIntent().getStringExtra("no");

        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    String path_of_external_storage = Environment.getExternalStorageDirectory()+"/Android/data/com.elvanix.marutiaircouriers";
                    // The cast assumes the view holds a bitmap-backed drawable; any exception
                    // here, in the file write or in the share ends in the catch below with a
                    // toast.
                    BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    File file_path = new File(path_of_external_storage);
                    file_path.mkdirs();
                    // The stream URI below is this file's content URI, served by the manifest's file
                    // provider, so the receiving app can open it.
                    File outputFile =new File(file_path, "share_Image.jpg");
                    FileOutputStream fOut = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();

                    Intent Share = new Intent(Intent.ACTION_SEND);

                    Share.setType("image/jpeg");
                    // getUriForFile throws when no provider matches this authority string, and the
                    // catch reports that as a sharing error.
                    Share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.elvanix.marutiaircouriers.fileprovider", outputFile));
                    Share.putExtra(Intent.EXTRA_TEXT, "Delivery Proof of " + docNo);
                    startActivity(Intent.createChooser(Share, "Share Image"));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error While Sharing Image...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The dialog is indeterminate and not cancelable, so the user waits until the finally
        // block below dismisses it.
        final ProgressDialog Loading = ProgressDialog.show(DeliveryProof.this, "Please Wait...", "Fetching Delivery Proof...", true,false);

        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                        // Names and values pair up by index, so paramType gets type, paramNo gets
                        // no and paramDoc gets docNo; reordering one array without the other sends
                        // the wrong values.
                        String pn[] = {"paramType", "paramNo", "paramDoc"};
                        String pv[] = {type, no, docNo};
                        String res = new CallSoap().callWebService(pn, pv, "RetrieveDeliveryProof", "RetrieveDeliveryProof");

                        // The service reply is a string, wrapped here as a SAX input source so
                        // that XmlParser, set as the content handler, can gather the entries into
                        // its list.
                        BufferedReader bufferedReader = new BufferedReader(new StringReader(res));
                        InputSource is = new InputSource(bufferedReader);

                        XmlParser parser = new XmlParser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();

                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(is);

                        List<DataModel> list = parser.list;

                        if(list != null)
                        {
                            // Each non-null entry overwrites both fields, so the last one wins;
                            // with an empty or null list both stay null and no image is shown.
                            for (DataModel obj : list)
                            {
                                if (obj != null)
                                {
                                    resMsg = obj.getDelPrfMsg();
                                    resImg = obj.getDelPrfImg();
                                }
                            }
                        }

                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                lblMsg.setText(resMsg);
                                // A null or empty image string leaves the layout as it was, with
                                // only the message set.
                                if(resImg != null && !resImg.equals(""))
                                {
                                    byte[] decodedBytes = Base64.decode(resImg, Base64.DEFAULT);
                                    // decodeByteArray returns null for bytes that are not an
                                    // image, and Base64.decode throws on malformed input, which on
                                    // this UI thread falls outside the worker's catch.
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(   LinearLayout.LayoutParams.FILL_PARENT,
                                                                                                        LinearLayout.LayoutParams.FILL_PARENT);

                                    img.setLayoutParams(params);

                                    img.setImageBitmap(decodedBitmap);
                                    img.setMaxZoom(4f);

                                    LinearLayout layout = DeliveryProof.this.findViewById(R.id.LayoutDeliveryProof);
                                    layout.removeAllViews();
                                    layout.addView(img);
                                }
                            }
                        });
                }
                catch (Exception e)
                {
                    // Any failure in the call or the parse shows a toast and closes the screen,
                    // and the finally block still dismisses the dialog.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(DeliveryProof.this,"Error while Fetching Delivery Proof.Please Try Again...",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                finally
                {
                    Loading.dismiss();
                }
            }
        });

        thread.start();

    }
}
