/*
 * Runs the branch proof-of-delivery (POD) screen: the user enters or scans a consignment note
 * number, looks up its details, fills in delivery data, attaches a greyscale photo, and then
 * uploads or deletes the POD record through SOAP calls. onCreate loads the franchisee-account and
 * delivery-proof lists into the two spinners. A lookup fills the read-only labels and, for an
 * existing POD, sets podId and restores the saved entries; save and delete then act on that state.
 * Every server call runs on a new thread behind a non-cancelable ProgressDialog, parses the XML
 * reply with XmlParser into DataModel items, and posts UI changes back through runOnUiThread. A
 * lookup can only select spinner entries once both list adapters have been built.
 */
package com.elvanix.marutiaircouriers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The form's state lives in the fields below; background threads read the widgets and fields
 * directly and change them only through runOnUiThread.
 */
public class BranchPodScan extends AppCompatActivity{

    /**
     * Both are set in onCreate. globalData supplies the region code that is sent with every
     * request.
     */
    MyLibrary objMylib;
    GlobalData globalData;

    EditText edtBarcodeNo,edtPodAmt,edtDelNotes;
    /**
     * Static so that the static SelectDateFragment can write the picked date into it; it always
     * refers to the most recently created screen.
     */
    static TextView lblDate;
    TextView lblMsg,lblRefNo,lblOrigin,lblDest,lblNorWght,lblVolWght,lblTmode,lblClientInfo;
    SearchableSpinner cmbFrName;
    Spinner cmbDelProof;
    ImageView imgCopy;
    Button btnGet, btnPicture, btnSave, btnReset, btnDelete;

    /**
     * arrDocdata and arrPodData hold the '|'-split fields of the last lookup reply; arrAccdata
     * holds "name|id" pairs, and arrDelProof holds the delivery-proof labels from the server.
     */
    String[] arrDocdata, arrPodData,arrAccdata, arrDelProof;
    /**
     * cNoteNo is the number last captured by resetAllData, which lookup and delete send. accID is
     * the franchisee id chosen at save time and stays unchanged when "Select One" is selected.
     */
    String cNoteNo, accID;
    /**
     * Zero means no existing POD has been opened; a lookup sets it from the reply, and the delete
     * button refuses to act while it is zero.
     */
    Long podId=0L;
    ArrayAdapter<String> adpAccData, adpDelProof;

    /**
     * The spinner contents. lstAccData is filled in the same order as arrAccdata, so an index in
     * one list is the matching index in the other.
     */
    List<String> lstAccData = new ArrayList<>(), lstDelproof = new ArrayList<>();

    /**
     * The back key finishes the screen, and the event is still passed on to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /*Uri for Image Capture*/
    Uri mImageUri;
    /**
     * The request codes keep permission replies apart in onRequestPermissionsResult.
     * CAMERA_PERMISSION and REQUEST_CAMERA_PERMISSION have the same value, 125.
     */
    private static final int CAMERA_PERMISSION = 125;
    private static final int STORAGE_PERMISSION = 121;
    /**
     * Matches camera results in onActivityResult; it differs from the request code that
     * IntentIntegrator uses for barcode scans.
     */
    private static final int CAMERA_REQUEST = 1888;
    static final int REQUEST_CAMERA_PERMISSION = 125;
    private static final int SCAN_PERMISSION = 126;
    /**
     * Worked out once, when the class loads. Both save and onActivityResult write image files
     * under this folder.
     */
    static String imgpath = Environment.getExternalStorageDirectory() + "/Android/media/com.elvanix.marutiaircouriers";
    String imageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_pod_scan);

        edtBarcodeNo = findViewById(R.id.edtBrPodAwbNo);
        lblDate = findViewById(R.id.lblBrPodRecDate);
        cmbFrName = findViewById(R.id.cmbBrPodFrName);
        edtPodAmt = findViewById(R.id.edtBrPodDocAmt);
        cmbDelProof = findViewById(R.id.cmbBrPodDelProof);
        edtDelNotes = findViewById(R.id.edtBrPodDelNotes);
        lblMsg = findViewById(R.id.lblBrPodMsg);
        lblRefNo = findViewById(R.id.lblBrPodRefNo);
        lblOrigin = findViewById(R.id.lblBrPodOrigin);
        lblDest = findViewById(R.id.lblBrPodDest);
        lblNorWght = findViewById(R.id.lblBrPodNorWght);
        lblVolWght = findViewById(R.id.lblBrPodVolWght);
        lblTmode = findViewById(R.id.lblBrPodTmode);
        lblClientInfo = findViewById(R.id.lblBrPodClientInfo);
        imgCopy = findViewById(R.id.imgBrPod);

        btnGet = findViewById(R.id.btnBrPodGet);
        btnPicture = findViewById(R.id.btnBrPodTakePicture);
        btnSave = findViewById(R.id.btnBrPodSave);
        btnReset = findViewById(R.id.btnBrPodReset);
        btnDelete = findViewById(R.id.btnBrPodDelete);

        /*Set Current Date*/
        Calendar c = Calendar.getInstance();
        // The receive date starts as today in dd/MM/yyyy, the same format the date picker writes.
        java.util.Date x = c.getTime();
        DateFormat dfc = new SimpleDateFormat("dd/MM/yyyy");
        lblDate.setText(dfc.format(x));

        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            /*Initilize Library and Gloabl Data*/
            objMylib = new MyLibrary();
            // Depends on the application object being a GlobalData; any other type throws here and
            // is caught below, leaving objMylib possibly set and the lists never loaded.
            globalData = (GlobalData) getApplicationContext();

            /*Retreive Account from Server*/
            retrieveFrAcc();
            /*Retrieve Delivery Proof*/
            retrieveDelProof();

        } catch (Exception e) {
            e.printStackTrace();
        }

        /*checkRuntime permission for Storage*/
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // If storage permission is refused, the STORAGE_PERMISSION branch of
            // onRequestPermissionsResult closes the screen.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION);
            }
        }

        /*Event Listner for Date Picker Dailog*/
        lblDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment writes the chosen date back through the static lblDate and
                // currentDate.
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        // Any editor action, such as Done or Enter on the number field, starts a lookup. Returning
        // false lets the keyboard's default handling go on as well.
        edtBarcodeNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                retrievePodDetail();
                return false;
            }
        });

        /*Event Listner for get POD Detail Button*/
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retrievePodDetail();
            }
        });

        /*Event Listner for Take Picture Button*/
        btnPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Before API 23, or once the permission is held, the camera starts at once;
                    // otherwise the CAMERA_PERMISSION reply starts it.
                    if (Build.VERSION.SDK_INT >= 23
                            && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED)
                    {
                        // Request missing camera permission.
                        ActivityCompat.requestPermissions(BranchPodScan.this,
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA_PERMISSION);

                    }else{
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Only the file's path is needed: deleting it leaves a free location, and
                        // the camera app writes the full-size photo there through EXTRA_OUTPUT.
                        File photo = objMylib.createTemporaryFile("picture", ".jpg");
                        photo.delete();
                        mImageUri = Uri.fromFile(photo);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Error While Starting Camera...",Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*--On Click Listener for Save Button--*/
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in this order: connectivity, then an empty number, then a zero or
                // non-numeric number, then the date.
                if(objMylib.isConnected(getApplicationContext())==false){
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edtBarcodeNo.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter C.Note No...", Toast.LENGTH_SHORT).show();
                    edtBarcodeNo.requestFocus();
                    return;
                }
                // A number that is zero, e.g. "0000", or holds anything but digits, e.g. a scanned
                // "KT771", is refused just like an empty field.
                if (!edtBarcodeNo.getText().toString().matches("[0-9]*[1-9][0-9]*")) {
                    Toast.makeText(getApplicationContext(), "Enter Valid C.Note No...", Toast.LENGTH_SHORT).show();
                    edtBarcodeNo.requestFocus();
                    return;
                }
                // Today's date is filled in on start, so this fails only if the label still shows
                // the placeholder text from resources.
                if (lblDate.getText().toString().equals(getResources().getString(R.string.lblrecDate))) {
                    Toast.makeText(getApplicationContext(), "Enter Proper Receive Date...", Toast.LENGTH_SHORT).show();
                    lblDate.callOnClick();
                    return;
                }
                // Turns the shown name back into an id: find its position in lstAccData, then take
                // the part after '|' in the matching arrAccdata entry. For example, "Kota
                // Branch|42" gives 42.
                if (!cmbFrName.getSelectedItem().toString().equals("Select One")) {
                    accID = arrAccdata[lstAccData.indexOf(cmbFrName.getSelectedItem().toString())].split("[|]")[1];
                }

                // Not cancelable, so the user cannot start a second save while the upload runs; it
                // is dismissed in finally however the thread ends.
                final ProgressDialog Loading = ProgressDialog.show(BranchPodScan.this, "Please Wait", "Uploading POD Copy", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // With no photo on imgCopy, for example after resetAllData cleared it,
                            // the image parameter is sent as an empty string.
                            String encodedImage = "";
                            if (imgCopy.getDrawable() !=null) {
                                BitmapDrawable drawable = (BitmapDrawable) imgCopy.getDrawable();
                                Bitmap bmp = drawable.getBitmap();
                                Random ran = new Random();

                                File dir = new File(imgpath);
                                dir.mkdirs();
                                // The name gets a random suffix from 0 to 999, so different saves
                                // can end up writing to the same file.
                                String imageName = "image_" + String.valueOf(ran.nextInt(1000)) + ".jpg";

                                File file = new File(dir, imageName);
                                FileOutputStream fOut = new FileOutputStream(file);

                                // The bitmap is written as PNG bytes at full quality, even though
                                // the file name ends in .jpg; those PNG bytes are what get
                                // Base64-encoded.
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                                fOut.flush();
                                fOut.close();

                                InputStream inputStream = new FileInputStream(dir.toString() + "/" + imageName);
                                byte[] bytes;
                                byte[] buffer = new byte[1024];
                                ByteArrayOutputStream output = new ByteArrayOutputStream(1024);
                                int read;

                                // Reads the file back in 1024-byte chunks until read returns -1,
                                // collecting the whole file for encoding.
                                while ((read = inputStream.read(buffer)) >= 0) {
                                    output.write(buffer, 0, read);
                                }
                                inputStream.close();

                                bytes = output.toByteArray();
                                encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
                            }
                            String[] strKey = {"paramImage", "PodData", "NewReason"};
                            // PodData joins nine fields with '~' in a fixed order: number, region
                            // code, date, account id, amount, reference number, a single space,
                            // delivery proof and notes. For example:
                            // "12345~R1~05/01/…~42~150~REF9~ ~Signature~Left at gate".
                            String[] strValue = {encodedImage, edtBarcodeNo.getText().toString() + "~" + globalData.getRegCode() + "~" +
                                    lblDate.getText().toString() + "~" + accID + "~" + edtPodAmt.getText().toString() + "~" +
                                    lblRefNo.getText().toString() + "~" + " " + "~" + cmbDelProof.getSelectedItem().toString() + "~" +
                                    edtDelNotes.getText().toString() ,""};
                            CallSoap objSoap = new CallSoap();
                            // The method name and SOAP action are both "PodScan"; the reply is XML
                            // that the SAX handler turns into DataModel items.
                            String result = objSoap.callWebService(strKey, strValue, "PodScan", "PodScan");

                            Reader rd = new BufferedReader(new StringReader(result));
                            InputSource xmlInput = new InputSource(rd);

                            XmlParser myXmlHandler = new XmlParser();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(myXmlHandler);
                            xr.parse(xmlInput);

                            List<DataModel> parsingList = myXmlHandler.list;
                            if (parsingList != null) {
                                // Each item in the reply raises its own toast. An item whose area
                                // is "SUCCESS" also clears the form, while any other value only
                                // reports an error.
                                for (DataModel obj : parsingList) {
                                    if (obj.getArea().equals("SUCCESS")) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "POD Scan Uploaded Successfully...", Toast.LENGTH_SHORT).show();
                                                resetAllData();
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), "Some Error Occured While Uploading POD Scan...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Some Error Occured While Uploading POD Scan...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Runs on the worker thread after success, failure or an exception, so
                            // the dialog is always closed.
                            Loading.dismiss();
                        }
                    }
                }).start();
            }
        });

        /*--On Click Listener for Reset Button--*/
        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetAllData();
            }
        });

        /*--On Click Listener for Delete Button--*/
        btnDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(objMylib.isConnected(getApplicationContext())==false){
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Delete needs a POD that a lookup has opened, because only that sets podId to a
                // non-zero value.
                if (podId == 0) {
                    Toast.makeText(getApplicationContext(), "Open POD Entry that You Want to Delete...", Toast.LENGTH_SHORT).show();
                    edtBarcodeNo.requestFocus();
                    return;
                }
                // The actual delete starts only when the user confirms in the dialog.
                showInputDialog();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code maps to its own follow-up. An empty grantResults array, which means
        // the request was interrupted, takes no action in the storage and scan branches.
        switch (requestCode) {
            case STORAGE_PERMISSION: {
                // Refusing storage access closes the screen, because saving the photo needs to
                // write under imgpath.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplicationContext(), "Allow This Application to access your Phone Storage...", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
            }
            case SCAN_PERMISSION: {
                // The scan that scanBarcode postponed while waiting for permission starts here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new IntentIntegrator(this).initiateScan();
                }
                return;
            }
            case CAMERA_PERMISSION: {
                // Repeats the camera launch from the Take Picture button now that the permission
                // has been granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File photo = objMylib.createTemporaryFile("picture", ".jpg");
                        photo.delete();
                        mImageUri = Uri.fromFile(photo);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(cameraIntent, CAMERA_REQUEST);
                    } catch (Exception e){
                        Toast.makeText(getApplicationContext(),"Error While Starting Camera...",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"Allow This Application to access Camera...",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Builds a greyscale copy of the captured photo, saves it as a file, and shows the file
        // after it has gone through objMylib.compressImage.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            try {
                // Reads the full-size photo that the camera app wrote to mImageUri; if mImageUri
                // was not set, this fails and the exception is only printed.
                Bitmap mPic = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
                int height = mPic.getHeight();
                int width = mPic.getWidth();
                // The grey copy keeps the photo's size, e.g. a 3000x4000 capture gives a 3000x4000
                // copy.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Paint paint = new Paint();
                ColorMatrix colorMatrix = new ColorMatrix();
                // A saturation of 0 turns the colour matrix into a greyscale filter, and drawing
                // through the paint makes the desaturated copy.
                colorMatrix.setSaturation(0);
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(colorMatrix);
                paint.setColorFilter(f);
                canvas.drawBitmap(mPic, 0, 0, paint);
                mPic = bitmap;
                imgCopy.setImageBitmap(mPic);
                BitmapDrawable drawable = (BitmapDrawable) imgCopy.getDrawable();
                Bitmap bmp = drawable.getBitmap();

                File dir = new File(imgpath);
                dir.mkdirs();
                // This fixed name is overwritten on every capture, so only the latest photo is
                // kept in that file.
                String imageName = "image_DRS.jpg";
                File file = new File(dir, imageName);
                FileOutputStream fOut = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();

                // The path returned by compressImage is decoded and replaces the greyscale bitmap,
                // so save later encodes this returned image.
                Bitmap mPic1 = BitmapFactory.decodeFile(objMylib.compressImage(dir.toString() + "/" + imageName));
                imgCopy.setImageBitmap(mPic1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For request codes that are not its own, such as CAMERA_REQUEST, IntentIntegrator returns
        // null, so the branches below act only on barcode scan results.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(result != null)
        {
            // A scan with no contents, such as a back-out from the scanner, is reported as
            // cancelled and leaves the number field unchanged.
            if(result.getContents() == null)
            {
                Toast.makeText(this, "Cancelled",
                        Toast.LENGTH_SHORT)
                        .show();
            }
            else
            {
                // A scanned value goes straight into a lookup, which then checks it against the
                // same digit rule used for typed numbers.
                edtBarcodeNo.setText(result.getContents() );
                retrievePodDetail();
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Barcode scan entry point; without camera permission it asks for it, and the scan starts once
     * it is granted.
     */
    public void scanBarcode(View v)
    {
        // Below API 23 the permission is granted at install, so the scan starts without asking.
        if( Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
        {
            // Request missing camera permission.
            ActivityCompat.requestPermissions(BranchPodScan.this,
                    new String[]{Manifest.permission.CAMERA},
                    SCAN_PERMISSION);

        }else{
            new IntentIntegrator(this).initiateScan();
        }
    }

    /**
     * Clears the form back to its starting state. It first copies the number field into cNoteNo,
     * so a lookup can clear the form and still know which number to fetch.
     */
    private void resetAllData(){
        cNoteNo="";
        cNoteNo = edtBarcodeNo.getText().toString();
        edtBarcodeNo.setText("");
        Calendar c = Calendar.getInstance();
        java.util.Date x = c.getTime();
        DateFormat dfc = new SimpleDateFormat("dd/MM/yyyy");
        lblDate.setText(dfc.format(x));
        // Falls back to the "Select One" entry, which has to be one of the names the server sent,
        // because this screen adds no such entry to the account list itself.
        cmbFrName.setSelection(adpAccData.getPosition("Select One"));
        edtPodAmt.setText("");
        cmbDelProof.setSelection(0);
        edtDelNotes.setText("");
        lblMsg.setText("");
        // Resource 0 clears the drawable, so a save made after a reset sends no image.
        imgCopy.setImageResource(0);
        lblRefNo.setText("");
        lblOrigin.setText("");
        lblDest.setText("");
        lblNorWght.setText("");
        lblVolWght.setText("");
        lblTmode.setText("");
        lblClientInfo.setText("");
        // Sets podId back to zero, so delete refuses to act until a new lookup opens a POD.
        podId = 0L;
        accID="";
        arrDocdata = null;
        arrPodData=null;
        edtBarcodeNo.requestFocus();
    }

    /**
     * Fetches the franchisee accounts for the user's region and fills the searchable account
     * spinner.
     */
    private void retrieveFrAcc() {
        final ProgressDialog Loading = ProgressDialog.show(BranchPodScan.this, "Please Wait", "Loading Franchisee Accounts", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] strKey = {"RegCode"};
                    String[] strValue = {globalData.getRegCode()};
                    CallSoap objSoap = new CallSoap();
                    String result = objSoap.callWebService(strKey, strValue, "RetreivePodFranchiseeAccount", "RetreivePodFranchiseeAccount");

                    Reader rd = new BufferedReader(new StringReader(result));
                    InputSource xmlInput = new InputSource(rd);
                    /* Now create a parser each time we want to parse data from SoapService. */
                    XmlParser myXmlHandler = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myXmlHandler);
                    xr.parse(xmlInput);

                    List<DataModel> parsingList = myXmlHandler.list;

                    if (parsingList != null) {
                        for (DataModel obj : parsingList) {
                            // Each reply item overwrites arrAccdata, so only the last item's
                            // '~'-separated list is used.
                            arrAccdata = obj.getArea().split("[~]");
                        }
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // If the reply had no items, arrAccdata is still null; the
                                // exception is caught here, and the spinner stays empty with no
                                // message.
                                int len = arrAccdata.length;

                                // Only the name part before '|' is shown; the id is looked up
                                // again from arrAccdata at save time.
                                for(int l=0;l<len;l++){
                                    String[] inner = arrAccdata[l].split("[|]");
                                    lstAccData.add(inner[0]);
                                }
                                adpAccData = new ArrayAdapter<String>(getApplicationContext(), R.layout.style_spinner_text, lstAccData);
                                cmbFrName.setAdapter(adpAccData);
                                cmbFrName.setSelection(adpAccData.getPosition("Select One"));
                                cmbFrName.setTitle("Select Franchisee Account");
                                cmbFrName.setPositiveButton("Done");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error While Retreive Franchisee Accounts...Please Try After Sometime...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Any failure in the request or in parsing closes the screen, since a save
                    // needs an account list.
                    finish();
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();
    }

    /**
     * Loads the delivery-proof choices for deliveries with the status "DELIVERED" and fills the
     * delivery-proof spinner.
     */
    private void retrieveDelProof() {
        final ProgressDialog Loading = ProgressDialog.show(BranchPodScan.this, "Please Wait", "Loading Delivery Proof", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] strKey = {"DelType"};
                    String[] strValue = {"DELIVERED"};
                    CallSoap objSoap = new CallSoap();
                    String result = objSoap.callWebService(strKey, strValue, "BrDelNotesIsDeliver", "BrDelNotesIsDeliver");

                    Reader rd = new BufferedReader(new StringReader(result));
                    InputSource xmlInput = new InputSource(rd);
                    /* Now create a parser each time we want to parse data from SoapService. */
                    XmlParser myXmlHandler = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myXmlHandler);
                    xr.parse(xmlInput);

                    List<DataModel> parsingList = myXmlHandler.list;

                    if (parsingList != null) {
                        for (DataModel obj : parsingList) {
                            // As with accounts, each item overwrites arrDelProof, so the last
                            // item's '|'-separated labels win.
                            arrDelProof = obj.getArea().split("[|]");
                        }
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                int len = arrDelProof.length;
                                // Unlike the account list, "Select One" is added here on the
                                // device, at position 0; resetAllData selects position 0 to get
                                // back to it.
                                lstDelproof.add("Select One");
                                for(int l=0;l<len;l++){
                                    lstDelproof.add(arrDelProof[l]);
                                }
                                adpDelProof = new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_autocomp, lstDelproof);
                                cmbDelProof.setAdapter(adpDelProof);
                                cmbDelProof.setSelection(adpDelProof.getPosition("Select One"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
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

    /*---Retrieve POD details from Server---*/
    private Boolean retrievePodDetail(){
        // Checks the number, clears the form, then fetches the POD on a worker thread. It always
        // returns false, and the result arrives through the UI callbacks.
        try {
            if (edtBarcodeNo.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "Enter C.Note No...", Toast.LENGTH_SHORT).show();
                return false;
            }
            // Accepts only digits and needs at least one non-zero digit. For example, "00120"
            // passes, while "000" and "12-3" fail.
            if (!edtBarcodeNo.getText().toString().matches("[0-9]*[1-9][0-9]*")) {
                Toast.makeText(getApplicationContext(), "Enter Valid C.Note No...", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(objMylib.isConnected(getApplicationContext())==false){
                Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                return false;
            }

            // resetAllData copies the typed number into cNoteNo before it clears the field, and
            // that saved value is what gets sent below.
            resetAllData();
        } catch (Exception e){
            e.printStackTrace();
        }

        // An exception thrown by the checks above is only printed, so the request still goes
        // ahead.
        final ProgressDialog Loading = ProgressDialog.show(BranchPodScan.this, "Please Wait", "Retrieving POD Detail...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Puts the number back into the field, because resetAllData cleared
                            // it.
                            edtBarcodeNo.setText(cNoteNo);
                        }
                    });
                    String[] strKey = {"cNoteNo", "regCode"};
                    String[] strValue = {cNoteNo, globalData.getRegCode()};
                    CallSoap objSoap = new CallSoap();
                    String result = objSoap.callWebService(strKey, strValue, "RetrievePodDocDetail", "RetrievePodDocDetail");

                    Reader rd = new BufferedReader(new StringReader(result));
                    InputSource xmlInput = new InputSource(rd);
                    /* Now create a parser each time we want to parse data from SoapService. */
                    XmlParser myXmlHandler = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myXmlHandler);
                    xr.parse(xmlInput);

                    List<DataModel> parsingList = myXmlHandler.list;

                    if (parsingList != null) {
                        for (DataModel obj : parsingList) {
                            // area holds the document fields and add1 holds the POD fields, both
                            // separated by '|'. A new UI update is posted for each item in the
                            // reply.
                            arrDocdata = obj.getArea().split("[|]");
                            arrPodData = obj.getAdd1().split("[|]");

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        // A first field of "ERROR" stops the update, so the form
                                        // stays cleared.
                                        if(arrDocdata[0].equals("ERROR"))
                                            return;

                                        // Document layout: 1 is the reference, 3 the origin, 4 the
                                        // destination, 5 and 6 the normal and volumetric weights,
                                        // 7 the mode and 9 the client. Empty text is shown as "-".
                                        if(!arrDocdata[0].equals("")){
                                            lblRefNo.setText(arrDocdata[1].equals("") ? "-" : arrDocdata[1]);
                                            lblOrigin.setText(arrDocdata[3].equals("") ? "-" : arrDocdata[3]);
                                            lblDest.setText(arrDocdata[4].equals("") ? "-" : arrDocdata[4]);
                                            // A weight is compared as a number, so "0.000" and "0"
                                            // both show as "-", while "1.50" is shown as it is.
                                            // Text that is not a number throws, and the rest of
                                            // the update is skipped.
                                            lblNorWght.setText(Float.parseFloat(arrDocdata[5])==0 ? "-" : arrDocdata[5]);
                                            lblVolWght.setText(Float.parseFloat(arrDocdata[6])==0 ? "-" : arrDocdata[6]);
                                            lblTmode.setText(arrDocdata[7].equals("") ? "-" : arrDocdata[7]);
                                            lblClientInfo.setText(arrDocdata[9].equals("") ? "-" : arrDocdata[9]);
                                        }

                                        // A non-empty first POD field means a POD already exists.
                                        // Its id enables delete, and fields 2, 4, 5, 7 and 8
                                        // restore the date, account, amount, delivery proof and
                                        // notes.
                                        if(!arrPodData[0].equals("")){
                                            podId=Long.parseLong(arrPodData[0]);
                                            if(arrPodData[1].equals("Found"))
                                                lblMsg.setText("SCAN FILE OF THIS POD IS AVAILABLE...");
                                            if(!arrPodData[2].trim().equals(""))
                                                lblDate.setText(arrPodData[2]);

                                            // The spinner selections need adpAccData and
                                            // adpDelProof to be built already. If they are still
                                            // null, the update throws here, and the throw is
                                            // caught and printed.
                                            cmbFrName.setSelection(adpAccData.getPosition(arrPodData[4]));
                                            edtPodAmt.setText(arrPodData[5].trim());
                                            cmbDelProof.setSelection(adpDelProof.getPosition(arrPodData[7].trim()));
                                            edtDelNotes.setText(arrPodData[8].trim());
                                        }
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error While Getting Pod Detail...", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();

        return false;
    }

    /**
     * Sends a delete for the number looked up and clears the form when the reply is "SUCCESS".
     */
    private void deletePodRecord() {
        // A delete runs only after the confirm dialog; the delete button has already checked
        // connectivity and podId.
        final ProgressDialog Loading = ProgressDialog.show(BranchPodScan.this, "Please Wait", "Deleting POD Copy", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] strKey = {"CNoteNo", "RegCode"};
                    // Deletion is keyed by the number and the region code, not by podId. The
                    // number is the one looked up (kept in cNoteNo), even if the field was edited
                    // since.
                    String[] strValue = {cNoteNo, globalData.getRegCode()};
                    CallSoap objSoap = new CallSoap();
                    String result = objSoap.callWebService(strKey, strValue, "PodScanDelete", "PodScanDelete");

                    Reader rd = new BufferedReader(new StringReader(result));
                    InputSource xmlInput = new InputSource(rd);
                    /* Now create a parser each time we want to parse data from SoapService. */
                    XmlParser myXmlHandler = new XmlParser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(myXmlHandler);
                    xr.parse(xmlInput);

                    List<DataModel> parsingList = myXmlHandler.list;
                    if (parsingList != null) {
                        for (DataModel obj : parsingList) {
                            // Handles the reply the same way as save: "SUCCESS" clears the form,
                            // and anything else only shows an error toast.
                            if (obj.getArea().equals("SUCCESS")) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "POD Scan Deleted Successfully...", Toast.LENGTH_SHORT).show();
                                        resetAllData();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Some Error Occured While Deleting POD Scan...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Some Error Occured While Deleting POD Scan...\nPlease Try After Some Time", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();
    }

    /**
     * Shows the delete confirmation and restyles its two buttons after show, because getButton
     * returns them only once the dialog exists.
     */
    protected void showInputDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.dialogmessage, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        TextView lblConfirm = promptView.findViewById(R.id.lblConfirmDialog);
        lblConfirm.setText("Are You Sure ??\nDo You Want to Delete This POD???");
        lblConfirm.setTextSize(19f);
        // The dialog cannot be dismissed from outside, so only its buttons close it. The positive
        // button is labelled Cancel, and the negative button labelled Delete is the one that calls
        // deletePodRecord.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deletePodRecord();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        alert.getWindow().setBackgroundDrawableResource(R.drawable.logout_bos_style);

        // Turns 30dp and 100dp into pixels for the current screen. At a density of 2.0, for
        // example, that gives 60 by 200 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.height = height;
        params.width = width;
        params.weight = 0.5f;
        // The 80px right margin on Delete and left margin on Cancel push the two buttons apart.
        params.setMargins(0, 0, 80, 0);
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setBackgroundColor(getResources().getColor(R.color.btnBgColor));
        negativeButton.setPadding(5, 0, 5, 0);
        negativeButton.setLayoutParams(params);
        negativeButton.setTypeface(null, Typeface.BOLD);
        // The 6sp value is turned into pixels, and setTextSize then reads that number as sp again.
        // At a scaled density of 3, for example, the label is sized at 18sp.
        negativeButton.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
        negativeButton.setTextColor(getResources().getColor(R.color.btnTextColor));

        TableRow.LayoutParams params2 = new TableRow.LayoutParams();
        params2.height = height;
        params2.width = width;
        params2.weight = 0.5f;
        params2.setMargins(80, 0, 0, 0);
        Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(getResources().getColor(R.color.btnBgColor));
        positiveButton.setPadding(5, 0, 5, 0);
        positiveButton.setTypeface(null, Typeface.BOLD);
        positiveButton.setLayoutParams(params2);
        positiveButton.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics()));
        positiveButton.setTextColor(getResources().getColor(R.color.btnTextColor));
    }

    /*For Date Picker Dialog*/
    @SuppressLint("ValidFragment")
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * A date picker that opens on today and writes the chosen date into the activity's static
         * label.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The month passed in here is zero-based, the same way Calendar.MONTH is.
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Everything goes through populateSetDate, which can also be called directly with a
            // zero-based month.
            populateSetDate(year, month, day);
        }

        /* month is zero-based as delivered by the date picker */
        public void populateSetDate(int year, int month, int day) {
            // The day and month are padded to two digits and the month is shifted up by one. For
            // example, day 5 with month index 0 gives "05/01/" followed by the year, matching the
            // dd/MM/yyyy format used elsewhere.
            currentDate = new DecimalFormat("00").format(day)+"/"+ new DecimalFormat("00").format(month + 1)+"/"+year;
            lblDate.setText(currentDate);
        }
    }
    /**
     * Holds the last date picked in the fragment, as it was shown on lblDate.
     */
    static String currentDate;
}
