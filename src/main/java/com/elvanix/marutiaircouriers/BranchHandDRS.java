/*
 * Collects consignment note numbers into an on-screen table, takes a grayscale photo, and uploads
 * both with the region code to a SOAP web service. Numbers come from the text field through its
 * keyboard action, the add button or a barcode scan, and all three go through AddCnoteNo, which
 * turns each unique number into a one-cell TableRow. The save button joins the row texts with
 * commas, writes the shown bitmap to a file, reads it back as Base64 and posts it on a worker
 * thread, then parses the XML reply with SAX and shows the outcome. Camera and scan actions that
 * lack permission ask for it first, and onRequestPermissionsResult carries the action on once it
 * is granted. mImageUri links the camera launch to onActivityResult, and resetAllData clears the
 * table, image and counters after a successful upload.
 */
package com.elvanix.marutiaircouriers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchHandDRS extends AppCompatActivity {
    EditText edtCnoteNo;
    TableLayout tbl;
    Button btnCnoteAdd, btnCnoteDelete, btntakePicture, btnSaveDrs;
    ImageView imageView;
    /**
     * Comma-joined note list, rebuilt from the table on each save and read by the upload thread.
     */
    String tblData = "";
    MyLibrary objMyLib;
    GlobalData globalData;
    /**
     * Set just before each camera launch and read back in onActivityResult, so a capture result is
     * always decoded from the most recently chosen path.
     */
    Uri mImageUri;
    /**
     * Request codes only tell the camera result and the three permission callbacks apart.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int STORAGE_PERMISSION = 121;
    private static final int CAMERA_PERMISSION = 125;
    private static final int SCAN_PERMISSION = 126;
    /**
     * Next view ID for a row's TextView: starts at 1, goes up by one after each add and goes back
     * to 1 in resetAllData. IDs of deleted rows are not reused.
     */
    int trID = 1;
    /**
     * ID of the row text last tapped, set by txtOnClick and cleared in resetAllData.
     */
    int cNoteId = 0;
    /**
     * Static, so it is computed once when the class loads. Both the capture step and the upload
     * step write their image files into this folder.
     */
    static String imgpath = Environment.getExternalStorageDirectory() + "/Android/media/com.elvanix.marutiaircouriers";

    /**
     * Back finishes the activity but still passes the key on to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_hand_drs);
        edtCnoteNo = findViewById(R.id.edtHandDrsCnoteNo);
        tbl = findViewById(R.id.tblHandDrsDocs);
        btnCnoteAdd = findViewById(R.id.btnHandDrsCnoteAdd);
        btnCnoteDelete = findViewById(R.id.btnHandDrsCnoteDelete);
        btntakePicture = findViewById(R.id.btnHandTakePicture);
        btnSaveDrs = findViewById(R.id.btnHandSaveDrs);
        imageView = findViewById(R.id.imgHandDRS);
        objMyLib = new MyLibrary();
        globalData = (GlobalData) getApplicationContext();
        try {
            // Replace the VM policy with an empty one
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Storage access is asked for once at start on API 23 and later. A denial is handled in
        // onRequestPermissionsResult, which closes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, // Request write permission
                        STORAGE_PERMISSION);
            }
        }

        edtCnoteNo.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning AddCnoteNo's result consumes the keyboard action when the field had
                // text. An empty field returns false and leaves the action to default handling.
                return AddCnoteNo();
            }
        });

        btnCnoteAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AddCnoteNo();
            }
        });

        btnCnoteDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (edtCnoteNo.getText().toString().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Enter C.Note No. First to Remove...", Toast.LENGTH_SHORT).show();
                        edtCnoteNo.requestFocus();
                        return;
                    }
                    if (tbl.getChildCount() == 0) {
                        Toast.makeText(getApplicationContext(), "C.Note List is Empty...", Toast.LENGTH_SHORT).show();
                        edtCnoteNo.requestFocus();
                        return;
                    }
                    Boolean blnDocNoFound = false;
                    // With no match the loop ends with the "Not Available" toast.
                    int count = tbl.getChildCount();
                    // Matching is by the exact text of each row's first cell. The break after
                    // removeViewAt matters: the loop bound was read before the removal, so going
                    // on would index past the last row.
                    for (int i = 0; i < count; i++) {
                        View child = tbl.getChildAt(i);
                        if (child instanceof TableRow) {
                            TableRow row = (TableRow) child;
                            TextView txt = (TextView) row.getChildAt(0);
                            if (edtCnoteNo.getText().toString().equals(txt.getText().toString())) {
                                tbl.removeViewAt(i);
                                edtCnoteNo.setText("");
                                blnDocNoFound = true;
                                break;
                            }
                        }
                    }
                    if (!blnDocNoFound) {
                        Toast.makeText(getApplicationContext(),"C.Note No. Not Available To Delete...",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        btntakePicture.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Without camera permission the request is made and nothing else happens. The
                    // CAMERA_PERMISSION branch of onRequestPermissionsResult repeats this launch
                    // once access is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BranchHandDRS.this,
                                new String[]{Manifest.permission.CAMERA}, // Request camera permission
                                CAMERA_PERMISSION);
                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File photo = objMyLib.createTemporaryFile("picture", ".jpg");
                        // Only the temporary file's path is kept. The camera app writes its
                        // full-size image there through EXTRA_OUTPUT, and onActivityResult reads
                        // it back through mImageUri.
                        photo.delete();
                        mImageUri = Uri.fromFile(photo);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        btnSaveDrs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: network, then a non-empty list, then a displayed image.
                // Each failure shows its own toast and stops the save.
                if (!validateDrsData())
                    return;
                if (tbl.getChildCount() == 0) {
                    Toast.makeText(getApplicationContext(), "C.Note List is Empty...", Toast.LENGTH_SHORT).show();
                    edtCnoteNo.requestFocus();
                    return;
                }
                if (imageView.getDrawable() == null) {
                    Toast.makeText(getApplicationContext(), "Upload Image First.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Empty rows get no comma in front, so no leading separator appears; for rows "A1"
                // and "B2" the result is "A1,B2".
                tblData = "";
                int count = tbl.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = tbl.getChildAt(i);
                    if (child instanceof TableRow) {
                        if (!tblData.equals("")) {
                            tblData = tblData + ",";
                        }
                        TableRow row = (TableRow) child;
                        TextView txt = (TextView) row.getChildAt(0);
                        tblData = tblData + txt.getText();
                    }
                }
                // The dialog cannot be dismissed by the user. The finally block below closes it
                // whether the upload succeeds or throws.
                final ProgressDialog Loading = ProgressDialog.show(BranchHandDRS.this, "Please wait ...", "Uploading Drs ...", true);
                Loading.setCancelable(false);
                // The network call runs off the main thread. Every UI change after it goes through
                // runOnUiThread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String imgString = "";

                            if (imageView.getDrawable() != null) {
                                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                Random gen = new Random();
                                File IMGfolder = new File(imgpath);
                                IMGfolder.mkdirs();
                                // The file name uses a random number from 0 to 999, so the name
                                // changes between saves, but different saves can end up with the
                                // same name.
                                String fn = "image_" + String.valueOf(gen.nextInt(1000)) + ".jpg";
                                File file = new File(IMGfolder, fn);
                                FileOutputStream out = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.flush();
                                out.close();

                                InputStream inputStream = new FileInputStream(IMGfolder.toString() + "/" + fn);

                                ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
                                byte[] buffer = new byte[1024];
                                int len;
                                // read returns -1 at end of stream, which ends the loop. The bytes
                                // collect in bos before encoding.
                                while ((len = inputStream.read(buffer)) >= 0) {
                                    bos.write(buffer, 0, len);
                                }
                                inputStream.close();
                                byte[] bArray = bos.toByteArray();
                                // Base64.DEFAULT adds line breaks to the encoded text, so the
                                // image parameter is sent as multi-line Base64.
                                imgString = Base64.encodeToString(bArray, Base64.DEFAULT);
                            }
                            String method = "HandDRS";
                            String soapAction = "HandDRS";
                            // Names and values pair up by index: image, comma-joined notes, region
                            // code from the application object.
                            String[] propertyNames = {"paramImage", "CnoteList", "RegCode"};
                            String[] propertyValues = {imgString, tblData, globalData.getRegCode()};
                            String resultString = new CallSoap().callWebService(propertyNames, propertyValues, method, soapAction);
                            BufferedReader input = new BufferedReader(new StringReader(resultString));
                            InputSource is = new InputSource(input);
                            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                            XMLReader myXMLReader = mySAXParser.getXMLReader();
                            XmlParser parser = new XmlParser();
                            myXMLReader.setContentHandler(parser);
                            // XmlParser is the content handler. After parse returns, its list
                            // field holds the DataModel entries built from the reply.
                            myXMLReader.parse(is);
                            List<DataModel> mList = parser.list;
                            // Each entry is checked on its own, so a reply with several entries
                            // shows several toasts. A null or empty list shows nothing, and the
                            // only visible effect is that the dialog closes.
                            if (mList != null) {
                                for (DataModel obj : mList) {
                                    // Only an area value exactly equal to "SUCCESS" counts as
                                    // success and clears the screen through resetAllData. Any
                                    // other value leaves the list and image in place so the user
                                    // can retry.
                                    if (obj.getArea().equals("SUCCESS")) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "DRS Uploaded Successfully...", Toast.LENGTH_SHORT).show();
                                                resetAllData();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Some Error Occured While Uploading DRS...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            // Network or parse failures are only printed. The user sees the dialog
                            // close with no message.
                            ex.printStackTrace();
                        } finally {
                            Loading.dismiss();
                        }
                    }
                }).start();
            }
        });


    } //    end of create//

    /**
     * Every branch checks grantResults.length first, because a cancelled request delivers an empty
     * array.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case SCAN_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With scan permission granted, the scan the user asked for in scanBarcode is
                    // started.
                    new IntentIntegrator(this).initiateScan();
                }
                break;
            case CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission granted, start the camera
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File photo = objMyLib.createTemporaryFile("picture", ".jpg");
                        photo.delete();
                        mImageUri = Uri.fromFile(photo);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(intent, CAMERA_REQUEST);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Error While Starting Camera...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Allow This Application to access Camera...", Toast.LENGTH_SHORT).show();
                }
                break;
            case STORAGE_PERMISSION:
                // Only an explicit denial closes the screen. An empty result leaves it open
                // without storage access.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Allow This Application to access your Phone Storage...", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * A camera result is processed first; the same call then goes on to the barcode check below.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(bmpGrayscale);
                Paint paint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                // A colour matrix with saturation 0 maps each pixel to gray. Drawing the photo
                // through it onto a blank ARGB_8888 bitmap of the same size gives a grayscale
                // copy.
                cm.setSaturation(0);
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);
                c.drawBitmap(bitmap, 0, 0, paint);
                imageView.setImageBitmap(bmpGrayscale);

                    Bitmap btmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    File IMGfolder = new File(imgpath);
                    IMGfolder.mkdirs();
                    // The fixed name means each new capture overwrites the one before.
                    File file = new File(IMGfolder, "image_DRS" + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    btmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                // compressImage takes that path and returns a file name. The bitmap decoded from
                // that file replaces the grayscale one in the view, and the save button later
                // uploads whatever the view holds.
                String filename = objMyLib.compressImage(IMGfolder.toString() + "/image_DRS" + ".jpg");
                Bitmap bMap = BitmapFactory.decodeFile(filename);
                imageView.setImageBitmap(bMap);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // parseActivityResult returns null unless the request code is the integrator's scan code,
        // so camera results go to the else branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            } else {
                // Scanned text goes through AddCnoteNo, so scans get the same empty and duplicate
                // checks as typed numbers.
                edtCnoteNo.setText(scanResult.getContents());
                AddCnoteNo();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void scanBarcode(View view) {
        // Same permission-then-launch pattern as the camera button, but under SCAN_PERMISSION so
        // the callback starts a scan instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(BranchHandDRS.this,
                    new String[]{Manifest.permission.CAMERA}, // Request camera permission
                    SCAN_PERMISSION);
        } else {
            new IntentIntegrator(this).initiateScan();
        }
    }

    protected Boolean validateDrsData() {
        // Connectivity is the only check here. The list and image checks are made by the save
        // button after this returns true.
        if (!objMyLib.isConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Returns false only for an empty field. A duplicate shows a toast and still returns true, so
     * the keyboard action counts as handled.
     */
    private Boolean AddCnoteNo() {
        if (edtCnoteNo.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter C.Note No. First...", Toast.LENGTH_SHORT).show();
            edtCnoteNo.requestFocus();
            return false;
        }
        Boolean blnDocNoFound = false;

        int count = tbl.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tbl.getChildAt(i);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                TextView txt = (TextView) row.getChildAt(0);
                // Exact string comparison, so "A1" and "a1" count as different notes.
                if (edtCnoteNo.getText().toString().equals(txt.getText().toString())) {
                    blnDocNoFound = true;
                    Toast.makeText(getApplicationContext(), "This Document already Added...", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        if (!blnDocNoFound) {
            TableRow row = new TableRow(getApplicationContext());
            row.setPadding(0, 5, 0, 5);
            TextView t1 = new TextView(getApplicationContext());
            t1.setText(edtCnoteNo.getText());
            // Row IDs run 1, 2, 3 in the order notes are added; the third note added gets ID 3.
            // txtOnClick finds the TextView again by this ID.
            t1.setId(trID);
            t1.setOnClickListener(txtOnClick);
            t1.setTextColor(Color.BLACK);
            t1.setTypeface(null, Typeface.BOLD);
            row.addView(t1);
            tbl.addView(row);
            edtCnoteNo.setText("");
            edtCnoteNo.requestFocus();
            trID++;
        }
        return true;
    }

    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // findViewById returns the first view in the layout with that ID, which is the
                // tapped TextView as long as no other view in the layout uses the same number.
                TextView txt = findViewById(v.getId());
                // Copying the tapped row's text into the field lets the delete button remove that
                // row without retyping.
                edtCnoteNo.setText(txt.getText());
                cNoteId = txt.getId();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Called on the UI thread after a successful upload, so the next list starts empty.
     */
    private void resetAllData() {
        edtCnoteNo.setText("");
        tbl.removeAllViews();
        // Clearing the drawable makes the save button ask for a new photo before the next upload.
        imageView.setImageResource(0);
        // Row IDs restart at 1 along with the emptied table.
        trID = 1;
        cNoteId = 0;
        tblData = "";
        edtCnoteNo.requestFocus();
    }

}
