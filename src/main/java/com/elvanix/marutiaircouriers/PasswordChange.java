/*
 * Lets the logged-in user change the password held in GlobalData. onCreate reads the entry id and
 * the current password from GlobalData and wires the update and reset buttons, the keyboard action
 * of the new-password field and a checkbox that reveals that field. changePassword checks
 * connectivity and both fields locally, then sends the new password and the entry id to the
 * PasswordChange SOAP service on a worker thread. A reply whose Area is not "ERROR" updates
 * GlobalData and the cached old password, then clears the fields.
 */
package com.elvanix.marutiaircouriers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PasswordChange extends AppCompatActivity {

    Button btnUpdatePass, btnReset;
    EditText edtOldPass, edtNewPass;
    CheckBox chkShowPass;
    /**
     * Copied from GlobalData in onCreate; Oldpass is what the typed old password is compared with,
     * and it is updated after a successful change.
     */
    String EntryID = "", Oldpass = "";
    String strMsg = "";

    MyLibrary myLibrary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_password_change);

        btnUpdatePass=findViewById(R.id.btnPassUpdate);
        btnReset=findViewById(R.id.btnPassReset);
        edtOldPass=findViewById(R.id.edtOldPassword);
        edtNewPass=findViewById(R.id.edtNewPassword);
        chkShowPass=findViewById(R.id.chkChangeShowPass);

        // The application object is cast to GlobalData, so the app's Application class must be
        // GlobalData or this cast fails.
        GlobalData gd=(GlobalData)getApplicationContext();

        EntryID=gd.getEntryId();
        Oldpass=gd.getLoginPassword();


        myLibrary = new MyLibrary();

        btnUpdatePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing here, because changePassword is not called; the offline
                // toast appears only on the keyboard path, where changePassword checks again.
                if (myLibrary.isConnected(getApplicationContext())) {
                    changePassword();
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });

        edtNewPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes here on key down and again on key up; only the down
                // changes the password.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                    changePassword();
                // Returning true marks every editor action as handled, including the key-up that
                // was skipped.
                return true;
            }
        });

        chkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // A null transformation shows the new password as plain text; only the
                    // new-password field is affected.
                    edtNewPass.setTransformationMethod(null);
                }
                else{
                    edtNewPass.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });
    }

    /**
     * Runs its checks in order: connectivity, a non-blank old field, a non-blank new field, then
     * an old password that matches the cached one ignoring case (e.g. "Secret" matches "secret").
     * Returns true once the request thread starts, not when the server confirms the change.
     */
    public boolean changePassword() {
        if (!myLibrary.isConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Whitespace-only text counts as empty here, but the comparison and the request below use
        // the text untrimmed.
        if (edtOldPass.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter Old Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtNewPass.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter New Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!edtOldPass.getText().toString().equalsIgnoreCase(Oldpass)) {
            Toast.makeText(getApplicationContext(), "Old Password does not match", Toast.LENGTH_SHORT).show();
            return false;
        }

        ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Not cancelable, so it stays until the worker's finally block dismisses it.
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ... ", "Changing Your Password...", true, false);

        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CallSoap cs = new CallSoap();

                    String[] lnames = {"paramPassword", "EntryID"};
                    // The new password is sent exactly as typed, with no trimming.
                    String[] lvalues = {edtNewPass.getText().toString(), EntryID};

                    String result = cs.callWebService(lnames, lvalues, "PasswordChange", "PasswordChange");

                    BufferedReader in = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(in);

                    XmlParser myXmlHandler = new XmlParser();
                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
                            .getXMLReader();
                    xr.setContentHandler(myXmlHandler);
                    xr.parse(is);

                    List<DataModel> itemList = myXmlHandler.list;

                    if (itemList != null) {
                        for (DataModel d : itemList) {
                            if (d != null) {
                                // The service reports failure as an item whose Area is "ERROR";
                                // any other value counts as success. Each item shows its own
                                // toast, and a reply with no items shows nothing.
                                if (d.getArea().equals("ERROR")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Error While Changing Password...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            GlobalData gd=(GlobalData)getApplicationContext();

                                            // Stored before clearInputs runs, because clearInputs
                                            // empties the field this value is read from.
                                            gd.setLoginPassword(edtNewPass.getText().toString());
                                            // Keeping Oldpass in step lets another change in the
                                            // same session be checked against the new password.
                                            Oldpass=edtNewPass.getText().toString();
                                            clearInputs();
                                            Toast.makeText(getApplicationContext(), "Password Change Successfully...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error While Changing Password...", Toast.LENGTH_SHORT).show();
                        }
                    });

                } finally {
                    // Dismisses the dialog on both paths, while the posted toast runnables may
                    // still be waiting on the UI thread.
                    Loading.dismiss();
                }
            }
        });

        th.start();

        return true;
    }

    public void clearInputs(){
        edtOldPass.setText("");
        edtNewPass.setText("");
    }
}
