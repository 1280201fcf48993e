/*
 * Lets a user load a DRS by number, set a delivery status, proof and notes for each C.Note in it,
 * optionally attach a photo, and upload the result. At startup, retrieveDelStatus and
 * retrieveDelProof call SOAP services on background threads and fill the two spinners.
 * fetchDRSData calls the DRSDetail service, stores drsId, drsDate and strDrsData, and then
 * fillDocList builds the table. The table's rows are the shared working state: a C.Note is picked
 * by typing, scanning or tapping its cell, fetchCnoteData copies that row into the inputs, and the
 * update button writes the inputs back into the row. On save, the rows are flattened into tblData
 * and sent to the CompDRS service with a Base64 photo.
 */
package com.elvanix.marutiaircouriers;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Background threads assign drsId, drsDate, strDrsData, arrDelStatus and arrDelProof before
 * posting UI runnables. Those runnables, and the button handlers, then read the same fields on the
 * main thread.
 */
public class BranchCompDRS extends AppCompatActivity {

    EditText edtDrsNo,edtCnoteNo,edtDelNotes;
    Button btnSearch,btnCnoteSearch,btnCnoteUpdate,btntakePicture,btnSaveDrs;
    ImageView imageView;
    Spinner cmbDelStatus,cmbDelProof;
    ArrayAdapter<String> adpDelStatus,adpDelProof;
    /**
     * After a DRS loads, child 0 is the header row and each later child is one consignment row.
     * Cells 0, 4, 5 and 6 hold the C.Note, status, proof and notes, which the update, lookup and
     * save code read by index.
     */
    TableLayout tbl;

    MyLibrary objMyLib;
    GlobalData globalData;

    // Local Variables
    String[] arrDelStatus,arrDelProof;
    /**
     * Holds one string per consignment, made by splitting the service's area text on "~". It is
     * null until a DRS loads and is reset to null by resetAllData, so validateDrsData treats null
     * as nothing being open.
     */
    String[] strDrsData;
    /**
     * These are taken from the first and second "|" fields of the DRSDetail add1 value and sent
     * back unchanged on save. An empty value means no DRS has been opened since the last reset.
     */
    String drsId="",drsDate="";
    /**
     * This is rebuilt on every save. Rows are joined by "~" and each row is
     * "cnote|status|proof|notes". For example, two rows become "C1|DELIVERED|P|ok~C2|RETURNED||".
     */
    String tblData="";

    /**
     * The file URI handed to the camera as EXTRA_OUTPUT. onActivityResult reads the photo back
     * from here, so it must be set before any camera intent starts.
     */
    Uri mImageUri;

    /**
     * Each list gets "Select One" first when its service data arrives, so position 0 is always the
     * placeholder. setSelection(0) therefore means that no real choice has been made.
     */
    List<String> lstDelStatus = new ArrayList<String>();
    List<String> lstDelproof = new ArrayList<String>();

    /**
     * The folder under external storage where both the grayscale capture and the upload copy are
     * written. Writing there depends on the storage permission that onCreate requests.
     */
    static String imgpath = Environment.getExternalStorageDirectory() + "/Android/media/com.elvanix.marutiaircouriers";
    /**
     * The three permission codes are matched in onRequestPermissionsResult. CAMERA_REQUEST is
     * matched in onActivityResult to tell a photo result apart from a scanner result.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int STORAGE_PERMISSION = 121;
    private static final int CAMERA_PERMISSION = 125;
    private static final int SCAN_PERMISSION = 126;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes this screen outright. The key is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            {
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_comp_drs);

        edtDrsNo = findViewById(R.id.edtCompDrsNo);
        btnSearch = findViewById(R.id.btnCompDrsSearch);
        edtCnoteNo = findViewById(R.id.edtCompDrsCnoteNo);

        cmbDelStatus = findViewById(R.id.cmbCompDrsStatus);
        cmbDelProof = findViewById(R.id.cmbCompDrsProof);

        edtDelNotes = findViewById(R.id.edtCompDrsNotes);
        tbl = findViewById(R.id.tblCompDrsDocs);

        btnCnoteSearch = findViewById(R.id.btnCompDrsCnoteSearch);
        btnCnoteUpdate = findViewById(R.id.btnCompDrsCnoteUpdate);
        btntakePicture = findViewById(R.id.btnCompTakePicture);
        btnSaveDrs = findViewById(R.id.btnCompSaveDrs);

        imageView = findViewById(R.id.imgCompDRS);

        objMyLib = new MyLibrary();
        // The cast requires the manifest's application class to be GlobalData; otherwise it throws
        // ClassCastException. globalData supplies the RegCode sent with the DRSDetail and CompDRS
        // calls.
        globalData =  (GlobalData) getApplicationContext();

        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            // Both loaders return at once and finish on their own threads. The spinner adapters
            // exist only after each loader's UI runnable has run, which is why the two progress
            // dialogs block input in the meantime.
            retrieveDelStatus();
            retrieveDelProof();
        }catch (Exception ex)
        {ex.printStackTrace();}

        // From API 23, storage access is a runtime grant. If the user refuses, the
        // STORAGE_PERMISSION branch of onRequestPermissionsResult closes the activity.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
            }
        }

        // The keyboard's action key on the DRS field runs the same fetch as the search button.
        // Returning false leaves the event unconsumed, so the default IME handling still applies.
        edtDrsNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                fetchDRSData();
                return false;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchDRSData();
            }
        });

        // Here the lookup's result is returned as the "handled" flag of the editor action.
        edtCnoteNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                return fetchCnoteData();
            }
        });

        // Search button clicked - fetch C.note data from Drs Received data in table
        btnCnoteSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchCnoteData();
            }
        });

        // Update C-note Data for Delivery Status and Del. Proof
        btnCnoteUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The table has no children until fillDocList runs, and resetAllData empties it
                // again. A child count of zero therefore means no DRS is open.
                if (tbl.getChildCount() == 0) {
                    Toast.makeText(getApplicationContext(), "Open DRS Entry First...", Toast.LENGTH_SHORT).show();
                    edtDrsNo.requestFocus();
                    return;
                }

                if (edtCnoteNo.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Enter C.Note No. First...", Toast.LENGTH_SHORT).show();
                    edtCnoteNo.requestFocus();
                    return;
                }

                // "Select One" is the placeholder at index 0, so the status must be a real entry
                // before any row is touched.
                if (cmbDelStatus.getSelectedItem().toString().equals("Select One"))
                {
                    Toast.makeText(getApplicationContext(), "Give Proper Delivery Status...", Toast.LENGTH_SHORT).show();
                    cmbDelStatus.requestFocus();
                    return;
                }

                // The rows are scanned for the first one whose C.Note cell equals the typed text.
                // Only that row is updated, and the loop stops there.
                Boolean blnDocNoFound = false;
                int rowCount = tbl.getChildCount();
                for (int ii = 0; ii < rowCount; ii++) {
                    View vw_row = tbl.getChildAt(ii);

                    if (vw_row instanceof TableRow) {
                        TableRow tbl_row = (TableRow) vw_row;
                        TextView txt_cnoteNo = (TextView) tbl_row.getChildAt(0);

                        if (edtCnoteNo.getText().toString().equals(txt_cnoteNo.getText())) {
                            Boolean blnIsProofDelivered = false;
                            // A proof of "Select One" skips the consistency checks below and is
                            // later stored as an empty cell.
                            if(!cmbDelProof.getSelectedItem().toString().equals("Select One")) {

                                // Each arrDelProof entry is "name|flag", where flag "1" marks a
                                // proof that counts as delivered. The loop finds the selected name
                                // and reads its flag. For example, "NAME|1" gives true and
                                // "NAME|0" gives false.
                                for (int idx = 0, len = arrDelProof.length; idx < len; ++idx) {
                                    String temp[] = arrDelProof[idx].split("[|]");
                                    if (temp[0].equals(cmbDelProof.getSelectedItem().toString())) {
                                        blnIsProofDelivered = temp[1].equals("1");
                                        break;
                                    }
                                }
                                // When status is DELIVERED and the selected proof is not a delivered proof - Stop updating
                                if (cmbDelStatus.getSelectedItem().toString().equals("DELIVERED") && !blnIsProofDelivered) {
                                    Toast.makeText(getApplicationContext(), "Select Proper Delivered Proof...", Toast.LENGTH_SHORT).show();

                                    return;
                                }
                                // When status is not DELIVERED and the selected proof is a delivered proof - Stop updating
                                if (!cmbDelStatus.getSelectedItem().toString().equals("DELIVERED") && blnIsProofDelivered) {
                                    Toast.makeText(getApplicationContext(), "Select Proper Non-Delivered Proof...", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            // Indices 4, 5 and 6 follow the column order that fillDocList builds:
                            // status, proof and notes.
                            TextView txtDelStatus = (TextView) tbl_row.getChildAt(4);
                            txtDelStatus.setText(cmbDelStatus.getSelectedItem().toString());

                            TextView txtDelProof = (TextView) tbl_row.getChildAt(5);
                            // The placeholder is never written into a row, so a blank proof
                            // reaches the server as an empty field in tblData.
                            if(!cmbDelProof.getSelectedItem().toString().equals("Select One")) {
                                txtDelProof.setText(cmbDelProof.getSelectedItem().toString());
                            }else{
                                txtDelProof.setText("");
                            }

                            TextView txtDelNote = (TextView) tbl_row.getChildAt(6);
                            txtDelNote.setText(edtDelNotes.getText());

                            blnDocNoFound = true;
                            break;
                        }
                    }
                }
                if (!blnDocNoFound) {
                    Toast.makeText(getApplicationContext(), "Enter Proper C.Note No...", Toast.LENGTH_SHORT).show();
                    edtCnoteNo.requestFocus();
                    return;
                } else {
                    // After a successful update, the inputs are cleared for the next C.Note and
                    // the soft keyboard is forced open on the C.Note field.
                    edtCnoteNo.setText("");
                    cmbDelStatus.setSelection(0);
                    cmbDelProof.setSelection(0);
                    edtDelNotes.setText("");

                    edtCnoteNo.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        // Capture image of delivery
        btntakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(BranchCompDRS.this, new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION);
                        } else {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // createTemporaryFile is used only for its path. The file is deleted
                            // so the camera app can create it fresh at mImageUri.
                            File photo = objMyLib.createTemporaryFile("picture", ".jpg");

                            photo.delete();

                            mImageUri = Uri.fromFile(photo);

                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                            // The result comes back to onActivityResult under CAMERA_REQUEST. If
                            // camera permission was missing, the request is reissued from
                            // onRequestPermissionsResult once the user grants it.
                            startActivityForResult(cameraIntent, CAMERA_REQUEST);
                        }
                    } else {
                        // Below API 23, permissions are granted at install time, so the camera
                        // starts without a runtime check.
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File photo = objMyLib.createTemporaryFile("picture", ".jpg");

                        photo.delete();

                        mImageUri = Uri.fromFile(photo);

                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                }catch (Exception ex)
                {ex.printStackTrace();}
            }
        });

        // Save Button clicked
        btnSaveDrs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateDrsData stops the save when there is no network, no DRS number or no
                // loaded DRS data.
                if(!validateDrsData())
                    return;

                // Rebuild the row data from scratch on every save attempt
                tblData = "";
                int rowCount = tbl.getChildCount();
                // The loop starts at 1 to skip the header row at index 0, so only consignment rows
                // are sent.
                for (int ii=1;ii<rowCount;ii++){
                    View vw_row = tbl.getChildAt(ii);
                    if(vw_row instanceof TableRow)
                    {
                        // The separator is added only before the second and later rows, so the
                        // string never starts with "~".
                        if(!tblData.equals(""))
                            tblData+="~";

                        TableRow tbl_row = (TableRow)vw_row;

                        // Cnote No
                        TextView txtCell = (TextView)tbl_row.getChildAt(0);
                        // Cells 1 to 3 (Ref. No., Receiver, Center) are not sent; only the C.Note
                        // and the three editable fields are.
                        tblData+=txtCell.getText();
                        // Delivery Status
                        txtCell = (TextView)tbl_row.getChildAt(4);
                        tblData+="|" + txtCell.getText().toString().trim();
                        // Delivery Proof
                        txtCell = (TextView)tbl_row.getChildAt(5);
                        tblData+="|" + txtCell.getText().toString().trim();
                        // Delivery Notes
                        txtCell = (TextView)tbl_row.getChildAt(6);
                        tblData+="|" + txtCell.getText().toString().trim();
                    }
                }

                // Call server and save scan details of docs
                final ProgressDialog Loading = ProgressDialog.show(BranchCompDRS.this, "Please wait ...", "Uploading Drs ...", true);
                Loading.setCancelable(false);

                // The network call runs off the main thread. The thread reads imageView, edtDrsNo
                // and tblData directly as they are at that moment.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String encodedImage="";
                            // resetAllData's setImageResource(0) leaves no drawable, so when no
                            // photo was taken encodedImage stays an empty string.
                            if(imageView.getDrawable() != null) {
                                // Create a file to save Image
                                Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                                // nextInt(1000) gives names from image_0.jpg to image_999.jpg. A
                                // repeated number overwrites the older file of that name.
                                Random gen = new Random();
                                int n = gen.nextInt(1000);
                                File file = new File(imgpath);
                                file.mkdirs();
                                String nameImage = "image_" + String.valueOf(n) + ".jpg";
                                File imageFile = new File(file, nameImage);
                                FileOutputStream newOut = new FileOutputStream(imageFile);
                                // The bitmap is written as PNG despite the .jpg name. PNG is
                                // lossless, so the quality argument of 100 has no effect.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, newOut);
                                newOut.flush();
                                newOut.close();
                                InputStream inputStream = new FileInputStream(file.toString() + "/" + nameImage);

                                ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
                                byte[] buffer = new byte[1024];
                                int len;
                                // read returns -1 at end of stream, which ends the loop. Each pass
                                // copies up to 1024 bytes into the growing buffer.
                                while ((len = inputStream.read(buffer)) >= 0) {
                                    baos.write(buffer, 0, len);
                                }
                                inputStream.close();

                                // Base64 image sent to the web service
                                encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                            }

                            // Names and values are paired by index, so the two arrays must stay
                            // the same length and in the same order.
                            String arrParamName[]= {"paramImage","DrsData","DrsID","DrsDate","DrsNo","RegCode"};
                            String arrParamVal[]= {encodedImage, tblData, drsId,drsDate,edtDrsNo.getText().toString(),globalData.getRegCode()};
                            CallSoap  objWebService = new CallSoap();
                            String result_data = objWebService.callWebService(arrParamName, arrParamVal, "CompDRS", "CompDRS");

                            StringReader sr = new StringReader(result_data);
                            InputSource is = new InputSource(sr);
                            XmlParser myXMLHandler = new XmlParser();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(myXMLHandler);
                            xr.parse(is);
                            // The XmlParser handler collects DataModel entries, and the area field
                            // carries the outcome. Each entry gives one toast.
                            List<DataModel> list = myXMLHandler.list;
                            // Parsing XML data
                            if (list != null) {
                                for (DataModel dataModel : list) {
                                    // Only the exact text "SUCCESS" counts as success. It resets
                                    // the whole screen on the UI thread, clearing the table, the
                                    // photo and the DRS state.
                                    if (dataModel.getArea().equals("SUCCESS")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "DRS Scan Uploaded Successfully...", Toast.LENGTH_SHORT).show();
                                                resetAllData();

                                            }
                                        });
                                    } else
                                        {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Some Error Occured While Uploading DRS...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            Loading.dismiss();
                        }
                    }
                }).start();
            }
        });

    }


    // Request all permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Each case handles one of the request codes passed to requestPermissions in this class.
        switch (requestCode) {
            // For availing Storage permission
            case STORAGE_PERMISSION: {
                // A refused storage grant closes the screen. An empty result array, which means
                // the request was cancelled, returns without closing.
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Allow This Application to access your Phone Storage...", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
            case SCAN_PERMISSION: {
                // A granted camera permission continues the scan that scanBarcode started. A
                // refusal does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new IntentIntegrator(this).initiateScan();
                }
                return;
            }
            case CAMERA_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File photo = objMyLib.createTemporaryFile("picture", ".jpg");
                        photo.delete();
                        mImageUri = Uri.fromFile(photo);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), "Error While Starting Camera...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Allow This Application to access Camera...", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    // To handle to camera operation and capture QR barcode value
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo is read back from mImageUri, which the camera wrote because of EXTRA_OUTPUT.
        // The data intent is not used for the image.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);

                int width = bitmap.getWidth(), height = bitmap.getHeight();
                // The grayscale copy is drawn into a new ARGB_8888 bitmap of the same size at
                // offset 0,0, so the whole frame is covered.
                Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(bmpGrayscale);
                Paint paint = new Paint();

                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 makes the color matrix map every pixel to a gray of matching
                // brightness, so the drawn copy is grayscale.
                cm.setSaturation(0);

                ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
                paint.setColorFilter(f);
                c.drawBitmap(bitmap, 0, 0, paint);

                imageView.setImageBitmap(bmpGrayscale);

                Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                File file = new File(imgpath);
                file.mkdirs();
                // The capture always goes to image_DRS.jpg, so each new photo overwrites the
                // previous one.
                String nameImage = "image_DRS.jpg";
                File imageFile = new File(file, nameImage);
                FileOutputStream newOut = new FileOutputStream(imageFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, newOut);
                newOut.flush();
                newOut.close();

                // compressImage returns the path of its output. That file is decoded and shown in
                // place of the grayscale preview, so the save handler uploads this compressed
                // bitmap.
                String filePath = objMyLib.compressImage(file.toString() + "/image_DRS.jpg");

                Bitmap newImage = BitmapFactory.decodeFile(filePath);

                imageView.setImageBitmap(newImage);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // parseActivityResult returns null for request codes other than the scanner's. A camera
        // result therefore reaches the else branch, while a scan with no contents shows
        // "Cancelled".
        IntentResult scanresult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanresult != null) {
            if (scanresult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            } else {
                edtCnoteNo.setText(scanresult.getContents());
                // The scanned text becomes the C.Note input and is looked up in the table, exactly
                // as if it had been typed.
                fetchCnoteData();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // To initiate scan QR Barcode
    public void scanBarcode(View v) {
        // The camera grant is requested under SCAN_PERMISSION rather than CAMERA_PERMISSION, so a
        // grant resumes the scan instead of opening the photo camera.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                        SCAN_PERMISSION);
            } else {
                new IntentIntegrator(this).initiateScan();
            }
        } else {
            new IntentIntegrator(this).initiateScan();
        }
    }

    // Retreive Delivery status
    private void retrieveDelStatus()
    {
        // The arguments make the dialog indeterminate and non-cancellable. It is dismissed in the
        // thread's finally block.
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait", "Loading Delivery Status", true,false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    String arrParamName[] = {};
                    String arrParamVal[] = {};
                    CallSoap objWebService = new CallSoap();
                    // This call takes no parameters. The reply's area text is one "|"-separated
                    // list of status names.
                    String result_data = objWebService.callWebService(arrParamName, arrParamVal, "BrDelStatus", "BrDelStatus");

                    StringReader sr = new StringReader(result_data);
                    InputSource is = new InputSource(sr);

                    XmlParser myXMLHandler = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myXMLHandler);
                    xr.parse(is);
                    List<DataModel> list = myXMLHandler.list;

                    if (list != null) {
                        for (DataModel dataModel : list) {
                            // Each list entry overwrites arrDelStatus, so with several entries
                            // only the last one's statuses are kept. An empty list leaves it null.
                            arrDelStatus = dataModel.getArea().split("[|]");
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // If arrDelStatus is still null, this line throws. The local catch
                                // swallows it and the spinner is left without an adapter.
                                int len = arrDelStatus.length;
                                lstDelStatus.add("Select One");
                                for (int idx = 0; idx < len; ++idx) {
                                    lstDelStatus.add(arrDelStatus[idx]);
                                }

                                adpDelStatus = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstDelStatus);
                                cmbDelStatus.setAdapter(adpDelStatus);
                                // The placeholder was added first, so this selects position 0.
                                cmbDelStatus.setSelection(adpDelStatus.getPosition("Select One"));
                            }
                            catch (Exception ex)
                            {ex.printStackTrace();}
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error While Retreive Delivery Status.Please Try After Sometime", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The spinner data is needed for every update, so a failed load reports the
                    // error and closes the screen.
                    finish();
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();
    }

    // Retreive Delivery Proof
    private void retrieveDelProof()
    {
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait", "Loading Delivery Proof", true,false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    String arrParamName[] = {};
                    String arrParamVal[] = {};
                    CallSoap objWebService = new CallSoap();
                    // The reply's area text holds proof entries separated by "~", each one being
                    // "name|flag".
                    String result_data = objWebService.callWebService(arrParamName, arrParamVal, "BrDelNotes", "BrDelNotes");

                    StringReader sr = new StringReader(result_data);
                    InputSource is = new InputSource(sr);

                    XmlParser myXMLHandler = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myXMLHandler);
                    xr.parse(is);
                    List<DataModel> list = myXMLHandler.list;

                    if (list != null) {
                        for (DataModel dataModel : list) {
                            // arrDelProof keeps the full "name|flag" strings because the update
                            // handler later checks the flag.
                            arrDelProof = dataModel.getArea().split("[~]");
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int len = arrDelProof.length;
                                lstDelproof.add("Select One");
                                for (int idx = 0; idx < len; ++idx) {
                                    // Only the name before "|" is shown in the spinner. The flag
                                    // stays in arrDelProof.
                                    String temp[] = arrDelProof[idx].split("[|]");
                                    lstDelproof.add(temp[0]);
                                }

                                adpDelProof = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_autocomp, lstDelproof);
                                cmbDelProof.setAdapter(adpDelProof);
                                cmbDelProof.setSelection(adpDelProof.getPosition("Select One"));
                            }
                            catch (Exception ex)
                            {ex.printStackTrace();}
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error While Retreive Delivery Proof.Please Try After Sometime", Toast.LENGTH_SHORT).show();
                        }
                    });
                    finish();
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();
    }

    /**
     * Each check that fails shows a toast and returns false: no network, an empty DRS number, or
     * no DRS data loaded.
     */
    protected Boolean validateDrsData(){
        if (!objMyLib.isConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return false;
        }

        if(edtDrsNo.getText().length()==0){
            Toast.makeText(getApplicationContext(), "Enter DRS No First.", Toast.LENGTH_LONG).show();
            edtDrsNo.requestFocus();
            return false;
        }

        if(strDrsData == null){
            Toast.makeText(getApplicationContext(), "Drs Detail not Found.", Toast.LENGTH_SHORT).show();

            return false;
        }

        if(drsId.equals("")){
            Toast.makeText(getApplicationContext(), "Open Drs Entry First...", Toast.LENGTH_SHORT).show();
            edtDrsNo.requestFocus();
        }

        return true;
    }

    // Call server and fetch Drs detail on the basis of given DRS No.
    private void fetchDRSData(){
        try {

            if (!objMyLib.isConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            }

            if(edtDrsNo.getText().length()==0){
                Toast.makeText(getApplicationContext(), "Enter DRS No." , Toast.LENGTH_LONG).show();
                return;
            }
            // The number is captured before resetAllData clears the field, and is put back
            // afterwards. The old table, DRS state and photo are dropped, but the typed number
            // survives.
            final String drsNo = edtDrsNo.getText().toString();

            resetAllData();
            edtDrsNo.setText(drsNo);

            // The arguments make the dialog indeterminate and non-cancellable. It is dismissed in
            // the thread's finally block whether the call succeeds or fails.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait...", "Fetching Drs Detail...", true,false);

            new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] arrParamName = {"paramDrsNo", "RegCode"};
                        String arrParamVal[] = {drsNo, globalData.getRegCode()};
                        CallSoap objWebService = new CallSoap();
                        // The call sends the DRS number and RegCode. The reply comes back as XML
                        // text that the SAX handler below turns into DataModel entries.
                        String result_data = objWebService.callWebService(arrParamName, arrParamVal, "DRSDetail", "DRSDetail");

                        StringReader sr = new StringReader(result_data);
                        InputSource is = new InputSource(sr);

                        XmlParser myXMLHandler = new XmlParser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(myXMLHandler);
                        xr.parse(is);
                        List<DataModel> list = myXMLHandler.list;

                        if (list != null) {
                            for (DataModel dataModel : list) {
                                // An area of exactly "NOT FOUND" means the number matched no DRS.
                                // The table stays empty after the earlier reset.
                                if (dataModel.getArea().equals("NOT FOUND")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Specified DRS not Found...", Toast.LENGTH_SHORT).show();
                                            edtDrsNo.requestFocus();
                                        }
                                    });
                                } else {
                                    // add1 carries "id|date". For example, "A|B" gives drsId "A"
                                    // and drsDate "B". If there is no "|", index 1 throws and the
                                    // catch below shows the fetch error.
                                    drsId = dataModel.getAdd1().split("[|]")[0];

                                    drsDate = dataModel.getAdd1().split("[|]")[1];
                                    // Splitting on "~" gives one string per consignment row, which
                                    // fillDocList later splits on "|".
                                    strDrsData = dataModel.getArea().split("[~]");
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            ((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                                                    hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                            fillDocList();

                                        }
                                    });
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        // Any failure in the call, the parsing or the splitting ends here with a
                        // toast. Fields assigned before the failure keep their new values.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error While Fetching Drs Detail. Please try Again...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        Loading.dismiss();
                    }
                }
            }).start();

        }catch (Exception ex) {ex.printStackTrace();}
    }

    // Fill Document List on Activity screen
    protected void fillDocList(){
        try {
            // Existing views are cleared so that reloading a DRS does not stack a second header
            // and set of rows.
            tbl.removeAllViews();

            // Table Header
            TableRow tbl_row = new TableRow(getApplicationContext());
            tbl_row.setBackgroundColor(getResources().getColor(R.color.headerBg));

            // The seven headers set the column order that every other method depends on: 0 C.Note,
            // 1 Ref. No., 2 Receiver, 3 Center, 4 Status, 5 Del.Proof, 6 Del.notes.
            TextView mLabel = addLabel("C.Note no", "#FFFFFF", "Center", false, 0);
            tbl_row.addView(mLabel);
            mLabel = addLabel("Ref. No.", "#FFFFFF", "Center", false, 0);
            tbl_row.addView(mLabel);
            mLabel = addLabel("Receiver", "#FFFFFF", "Center", false, 0);
            tbl_row.addView(mLabel);
            mLabel = addLabel("Center", "#FFFFFF", "Center", false, 0);
            tbl_row.addView(mLabel);
            mLabel = addLabel("Status", "#FFFFFF", "Center", false, 0);
            tbl_row.addView(mLabel);
            mLabel = addLabel("Del.Proof", "#FFFFFF", "Center", false, 0);
            tbl_row.addView(mLabel);
            mLabel = addLabel("Del.notes", "#FFFFFF", "Center", false, 0);
            tbl_row.addView(mLabel);

            tbl.addView(tbl_row);

            // Each row must split into at least seven fields. The -1 limit keeps trailing empty
            // fields, so a row with blank proof and notes, ending in "||", still has seven.
            for(int i=0,len=strDrsData.length;i<len;i++){

                String temp[] = strDrsData[i].split("[|]", -1);

                tbl_row = new TableRow(getApplicationContext());
                tbl_row.setPadding(10,10,10,10);

                // Only the C.Note cell is clickable. It gets id i+1, which txtOnClick uses to find
                // the cell again.
                mLabel = addLabel(temp[0], "#000000", "", true, i+1);
                tbl_row.addView(mLabel);

                mLabel = addLabel(temp[1], "#000000", "", false, 0);
                tbl_row.addView(mLabel);

                mLabel = addLabel(temp[2], "#000000", "", false, 0);
                tbl_row.addView(mLabel);

                mLabel = addLabel(temp[3], "#000000", "", false, 0);
                tbl_row.addView(mLabel);

                // A server status of PENDING is shown as DELIVERED, so untouched pending rows are
                // saved as DELIVERED. Any other status is shown as received.
                mLabel = addLabel(temp[4].equals("PENDING")? "DELIVERED" : temp[4], "#000000", "", false, 0);
                tbl_row.addView(mLabel);

                // A pending row with a blank proof gets "SIGN WITH STAMP" as its default proof.
                // For example, "C1|R1|N|CT|PENDING||" shows DELIVERED, SIGN WITH STAMP and empty
                // notes.
                if(temp[5].trim().equals("") && temp[4].equals("PENDING")) {
                    mLabel = addLabel("SIGN WITH STAMP", "#000000", "", false, 0);
                }else {
                    mLabel = addLabel(temp[5], "#000000", "", false, 0);
                }
                tbl_row.addView(mLabel);

                mLabel = addLabel(temp[6], "#000000", "", false, 0);
                tbl_row.addView(mLabel);

                tbl.addView(tbl_row);
            }
        }catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * clr goes through Color.parseColor, which throws IllegalArgumentException for text it cannot
     * parse. A marker of "Center" centers the text; any other marker leaves the default gravity.
     */
    private TextView addLabel(String text,String clr, String marker, Boolean isClickable, int id )
    {
        TextView mLabel = new TextView(getApplicationContext());

        if (isClickable)
        {
            // Clickable labels get the caller's id, the shared txtOnClick listener and underlined
            // text, so they read as links.
            mLabel.setId(id);
            mLabel.setOnClickListener(txtOnClick);
            mLabel.setPaintFlags(mLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
        mLabel.setText(text);
        mLabel.setTextColor(Color.parseColor(clr));
        if(marker.equals("Center")){
            mLabel.setGravity(Gravity.CENTER);
        }
        mLabel.setPadding(10,0,10,0);

        return mLabel;
    }

    // Text Click operation
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                TextView txt = findViewById(view.getId());
                edtCnoteNo.setText(txt.getText());
                fetchCnoteData();
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    };

    /**
     * Returns false only when no DRS is loaded or the input is blank. A C.Note missing from the
     * table still returns true after its toast.
     */
    private Boolean fetchCnoteData()
    {
        if (tbl.getChildCount() == 0) {
            Toast.makeText(getApplicationContext(), "Open DRS Entry First...", Toast.LENGTH_SHORT).show();
            edtDrsNo.requestFocus();
            return false;
        }
        if (edtCnoteNo.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter C.Note No. First...", Toast.LENGTH_SHORT).show();
            edtCnoteNo.requestFocus();
            return false;
        }

        Boolean blnDocNoFound = false;
        int rowCount = tbl.getChildCount();
        for (int ii = 0; ii < rowCount; ii++) {
            View vw_row = tbl.getChildAt(ii);

            if (vw_row instanceof TableRow) {
                TableRow tbl_row = (TableRow) vw_row;
                TextView txt_cnoteNo = (TextView) tbl_row.getChildAt(0);

                // The loop stops at the first row whose C.Note cell matches the input exactly, and
                // only that row is loaded.
                if (edtCnoteNo.getText().toString().equals(txt_cnoteNo.getText())) {
                    TextView txtDelStatus = (TextView) tbl_row.getChildAt(4);
                    // getPosition gives -1 for text that is not in the adapter. For the proof,
                    // such as an empty proof cell, the "Select One" placeholder at 0 is taken.
                    cmbDelStatus.setSelection(adpDelStatus.getPosition(txtDelStatus.getText().toString()));

                    TextView txtDelProof = (TextView) tbl_row.getChildAt(5);
                    cmbDelProof.setSelection(Math.max(adpDelProof.getPosition(txtDelProof.getText().toString()), 0));

                    TextView txtDelNote = (TextView) tbl_row.getChildAt(6);
                    // The notes cell is copied as is, so whatever the update handler last stored
                    // shows up again for editing.
                    edtDelNotes.setText(txtDelNote.getText());

                    blnDocNoFound = true;
                    // Focus moves to the status spinner, the next field the user changes before
                    // pressing update.
                    cmbDelStatus.requestFocus();
                    break;
                }
            }
        }
        if (!blnDocNoFound) {
            Toast.makeText(getApplicationContext(), "C.Note No. Not Found in List...", Toast.LENGTH_SHORT).show();
            edtCnoteNo.requestFocus();
        }

        return true;
    }

    /**
     * Returns the screen to its state before any DRS was loaded. Afterwards the save and update
     * handlers refuse to run until fetchDRSData loads a DRS again.
     */
    private void resetAllData(){
        edtDrsNo.setText("");
        edtCnoteNo.setText("");
        // Position 0 is the "Select One" placeholder in both spinners.
        cmbDelStatus.setSelection(0);
        cmbDelProof.setSelection(0);
        edtDelNotes.setText("");
        tbl.removeAllViews();

        // Resource 0 clears the image so no drawable remains, which the save thread reads as "no
        // photo".
        imageView.setImageResource(0);

        drsId = "";
        drsDate="";
        tblData="";
        // Setting this to null makes validateDrsData fail until the next successful DRS fetch.
        strDrsData = null;

        edtDrsNo.requestFocus();
    }
}
