/*
 * Shows one full delivery proof image and lets the user share it, fetching the image from the SOAP
 * service by the document number and proof type passed in the intent under AwbNo and type.
 * onCreate reads the extras, starts the fetch and wires up the share button. The fetch runs the
 * call and the XML parse on a worker thread and keeps the image string from the parsed entries. It
 * then posts a UI runnable that decodes the string into a zoomable view placed in the layout. The
 * share handler saves that view's current bitmap to a file and offers it through a content URI.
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

public class DeliveryProofDetail extends AppCompatActivity {

    TouchImageView img;
    /**
     * resImg starts empty so the UI runnable can tell when no entry supplied an image; it is
     * written on the worker thread and read after the post.
     */
    String resImg = "", docNo = "", type = "";
    ImageView imgbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_delivery_proof_detail);

        imgbtn = findViewById(R.id.imgBtnDelPrfDetail);
        img = new TouchImageView(getApplicationContext());

        // The extras are read before fetchDeliveryProof starts because the worker thread sends
        // type and docNo as its request values.
        try {
            docNo = getIntent().getStringExtra("AwbNo");
            type = getIntent().getStringExtra("type");

            fetchDeliveryProof();
        } catch (Exception e) {
            e.printStackTrace();
        }

        imgbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String path_of_external_storage = Environment.getExternalStorageDirectory() + "/Android/data/com.elvanix.marutiaircouriers";
                    // Any exception from this cast, the file write or the share intent is caught
                    // below and reported with a toast.
                    BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    File file_path = new File(path_of_external_storage);
                    file_path.mkdirs();
                    File outputFile = new File(file_path, "share_Image.jpg");
                    FileOutputStream fOut = new FileOutputStream(outputFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.close();

                    Intent Share = new Intent(Intent.ACTION_SEND);

                    Share.setType("image/jpeg");
                    // The authority must match the provider declared for the app, otherwise
                    // getUriForFile throws and the share ends in the catch.
                    Share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), "com.elvanix.marutiaircouriers.fileprovider", outputFile));
                    Share.putExtra(Intent.EXTRA_TEXT, "Delivery Proof of " + docNo);
                    startActivity(Intent.createChooser(Share, "Share Image"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error While Sharing Image...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void fetchDeliveryProof() {
        final ProgressDialog Loading = ProgressDialog.show(DeliveryProofDetail.this, "Please Wait...", "Fetching Delivery Proof...", true, false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // alsoImage is sent as True here, unlike the request in DeliveryProofFull,
                    // which sends false; values match names by index.
                    String pn[] = {"paramType", "paramDoc", "alsoImage"};
                    String pv[] = {type, docNo,"True"};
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
                        // The image string is read through getArea, and each non-null entry
                        // overwrites it, so the last one wins.
                        for (DataModel obj : list) {
                            if (obj != null) {
                                resImg = obj.getArea();
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If no entry supplied an image, a toast says so and the screen stays
                            // open with the layout unchanged.
                            if (!resImg.equals("")) {
                                // Decoding has its own catch because it runs on the UI thread
                                // after the worker's try has already finished.
                                try {
                                    byte[] decodedBytes = Base64.decode(resImg, Base64.DEFAULT);
                                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.FILL_PARENT);

                                    img.setLayoutParams(params);

                                    img.setImageBitmap(decodedBitmap);
                                    img.setMaxZoom(4f);

                                    LinearLayout layout = DeliveryProofDetail.this.findViewById(R.id.LayoutDeliveryProofFull);
                                    // Removing all children first leaves exactly one image view in
                                    // the layout.
                                    layout.removeAllViews();
                                    layout.addView(img);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Delivery Proof Not available...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed call or parse closes the screen after the toast, and the finally
                    // block dismisses the dialog either way.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(DeliveryProofDetail.this, "Error while Fetching Delivery Proof.Please Try Again...", Toast.LENGTH_SHORT).show();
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
