/*
 * Collects a receiver's finger signature for a C.Note and uploads it. onCreate places a SignPad in
 * the layout's frame. Save checks the network, then saveSign validates the three fields and the
 * pad, renders the pad to a PNG and sends it Base64-encoded with the trimmed fields to the
 * DigitalSign web method on a worker thread. The reply is parsed into DataModel items whose Area
 * value chooses the message, and on success the form and pad are cleared for the next C.Note.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Digital touch signature: the receiver of a C.Note signs on the screen with a finger, and the
 * signature is saved with the receiver's name and mobile as a Base64 PNG (DigitalSign web method).
 * It is what the delivery proof screens show as the sign proof.
 */
public class BranchDigitalSign extends AppCompatActivity {
    EditText edtCnoteNo, edtRecName, edtMobNo;
    Button btnClear, btnSave;
    SignPad signPad;
    GlobalData globalData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_digital_sign);
        edtCnoteNo = findViewById(R.id.edtSignCnoteNo);
        edtRecName = findViewById(R.id.edtSignRecName);
        edtMobNo = findViewById(R.id.edtSignMobNo);
        btnClear = findViewById(R.id.btnSignClear);
        btnSave = findViewById(R.id.btnSignSave);
        // The pad is built in code and added to the FrameLayout, so it takes that frame's size,
        // and saveSign later renders it at exactly that size.
        signPad = new SignPad(this);
        ((FrameLayout) findViewById(R.id.layoutSignPad)).addView(signPad);
        // The cast works only when the app's application object is a GlobalData; it supplies the
        // RegCode sent with each signature.
        globalData = (GlobalData) getApplicationContext();

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signPad.clear();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before any validation, so with no network the user sees
                // only the network message, even when fields are empty.
                if (new MyLibrary().isConnected(getApplicationContext())) {
                    saveSign();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void saveSign() {
        if (edtCnoteNo.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter C.Note No...", Toast.LENGTH_SHORT).show();
            edtCnoteNo.requestFocus();
            return;
        }
        if (edtRecName.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter Receiver Name...", Toast.LENGTH_SHORT).show();
            edtRecName.requestFocus();
            return;
        }
        if (edtMobNo.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter Receiver Mobile No...", Toast.LENGTH_SHORT).show();
            edtMobNo.requestFocus();
            return;
        }
        // The path stays empty until the first touch, so an empty path means nothing was drawn;
        // clear() empties it again.
        if (signPad.path.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Sign First...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap has the pad's on-screen size in pixels. Rendering through draw() also paints
        // the view's white background, so the PNG has black strokes on white rather than on
        // transparency.
        Bitmap bitmap = Bitmap.createBitmap(signPad.getWidth(), signPad.getHeight(), Bitmap.Config.ARGB_8888);
        signPad.draw(new Canvas(bitmap));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // The values are read into a final array here on the UI thread, and the worker thread sees
        // only this snapshot. Their order must match the names array in the thread: image, C.Note,
        // upper-cased name, mobile, RegCode.
        final String[] values = {Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT), edtCnoteNo.getText().toString().trim(),
                edtRecName.getText().toString().trim().toUpperCase(), edtMobNo.getText().toString().trim(), globalData.getRegCode()};

        // The dialog is not cancelable, so the form cannot be edited and Save cannot be pressed
        // again while the upload runs.
        final ProgressDialog Loading = ProgressDialog.show(this, "Please wait ...", "Saving Signature ...", true, false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String[] names = {"paramImage", "CNoteNo", "RecName", "MobNo", "RegCode"};
                    // CallSoap blocks on the network, which is why this runs on a new thread and
                    // every view change is posted back with runOnUiThread.
                    String result = new CallSoap().callWebService(names, values, "DigitalSign", "DigitalSign");
                    XmlParser parser = new XmlParser();
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    reader.setContentHandler(parser);
                    reader.parse(new InputSource(new BufferedReader(new StringReader(result))));
                    // Each parsed item posts its own message; an empty list shows none, and only
                    // the dialog closes.
                    for (final DataModel d : parser.list) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Area carries the service's status: SUCCESS, NOTFOUND for an
                                // unknown C.Note, and anything else counts as a failure.
                                if (d.getArea().equals("SUCCESS")) {
                                    Toast.makeText(getApplicationContext(), "Signature Saved Successfully...", Toast.LENGTH_SHORT).show();
                                    edtCnoteNo.setText("");
                                    edtRecName.setText("");
                                    edtMobNo.setText("");
                                    signPad.clear();
                                    edtCnoteNo.requestFocus();
                                } else if (d.getArea().equals("NOTFOUND")) {
                                    Toast.makeText(getApplicationContext(), "C.Note Not Found...", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Some Error Occured While Saving Signature...", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any exception from the call or the XML parse lands here and shows the
                    // generic failure message.
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Some Error Occured While Saving Signature...", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // Placed in finally so the dialog closes on success and on every exception.
                    Loading.dismiss();
                }
            }
        }).start();
    }

    /** White pad on which the finger's strokes are drawn in black. */
    static class SignPad extends View {
        /**
         * Package-visible so that saveSign can test whether anything was drawn.
         */
        final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignPad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only ACTION_DOWN starts a new subpath. Every other action, including move, up and
            // cancel, extends the current stroke to the event's point, so touching again after
            // lifting the finger starts a separate stroke with no joining line.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            // invalidate schedules onDraw, so the stroke appears while the finger moves.
            invalidate();
            // Returning true claims the gesture; without it the view would not receive the move
            // events that follow ACTION_DOWN.
            return true;
        }
    }
}
