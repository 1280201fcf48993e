/*
 * Signs a user in against a SOAP service and sends them to a home screen, with a second panel for
 * entering a licence renewal code. Two stacked layouts share the screen. validateLoginDetail
 * cleans the inputs with removeChar, then on a worker thread sends ValidateUser, parses the XML
 * reply and writes the status and user fields into the GlobalData application object. An "EXPIRE"
 * status swaps in the renewal panel, whose code goes to RenewLicense through validateRenewalCode,
 * and back restores the login panel. Results reach the views only through runOnUiThread.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UserLogin extends AppCompatActivity {
    EditText edtLoginId,edtLoginPass,edtRenew;
    Button btnLogin,btnReset,btnRenew;
    LinearLayout layoutLogin,layoutRenewalCode;
    CheckBox chkPass;
    TextView lblMsg,lblSrNo;
    MyLibrary objMyLib;

    /**
     * While the renewal panel is showing, back returns to the login panel with cleared fields and
     * skips the superclass call. Otherwise the key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && layoutLogin.getVisibility()==View.INVISIBLE) {
            layoutLogin.setVisibility(View.VISIBLE);
            layoutRenewalCode.setVisibility(View.INVISIBLE);
            clearData();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_login);

        edtLoginId=findViewById(R.id.edtLoginUserName);
        edtLoginPass=findViewById(R.id.edtLoginPassword);
        chkPass=findViewById(R.id.chkLoginShowPass);
        btnLogin=findViewById(R.id.btnSignIn);
        btnReset=findViewById(R.id.btnReset);
        layoutLogin=findViewById(R.id.layoutLoginDetail);
        layoutRenewalCode=(LinearLayout)findViewById(R.id.layoutRenewalCode);
        lblSrNo=(TextView)findViewById(R.id.lblSrNo);
        lblMsg=(TextView)findViewById(R.id.lblRenew);
        edtRenew=(EditText)findViewById(R.id.edtRenewCode);
        btnRenew=(Button)findViewById(R.id.btnRenew);

        // The screen starts on the login panel. Every switch in this class sets both panels
        // together, so exactly one of them is visible.
        layoutRenewalCode.setVisibility(View.INVISIBLE);

        objMyLib=new MyLibrary();

        // Any editor action on the password field, whatever its id, starts a login; returning true
        // marks the action as handled.
        edtLoginPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                validateLoginDetail();
                return true;
            }
        });
        chkPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A null transformation shows the password as plain text; a new
                // PasswordTransformationMethod masks it again.
                if(isChecked) edtLoginPass.setTransformationMethod(null);
                else edtLoginPass.setTransformationMethod(new PasswordTransformationMethod());
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateLoginDetail();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearData();
            }
        });

        // Returning false leaves the action unhandled, so the field's default behaviour for it
        // still runs after validation starts.
        edtRenew.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                validateRenewalCode();
                return false;
            }
        });
        btnRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateRenewalCode();
            }
        });
    }
    /**
     * Checks the network and the two fields, then runs the ValidateUser call off the UI thread
     * behind a blocking progress dialog.
     */
    private void validateLoginDetail(){
        // The two broadcasts go out on every attempt, before the network check.
        new GcmKeepAlive(UserLogin.this).broadcastIntents();
        if(!objMyLib.isConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(),R.string.nwErrorName,Toast.LENGTH_SHORT).show();
            return;
        }

        // The cleaned text is written back into the fields, so the user sees what is sent and the
        // worker thread later reads the same values.
        edtLoginId.setText(removeChar(edtLoginId.getText().toString()));
        edtLoginPass.setText(removeChar(edtLoginPass.getText().toString()));
        if(edtLoginId.getText().toString().length()==0) {
            Toast.makeText(getApplicationContext(),"Enter Login ID...",Toast.LENGTH_SHORT).show();
            edtLoginId.requestFocus();
            return;
        }
        if(edtLoginPass.getText().toString().length()==0){
            Toast.makeText(getApplicationContext(),"Enter Login Password...",Toast.LENGTH_SHORT).show();
            edtLoginPass.requestFocus();
            return;
        }
        // The dialog can't be cancelled; the worker's finally block dismisses it whether the call
        // succeeds or throws.
        final ProgressDialog Loading=ProgressDialog.show(UserLogin.this,"Please Wait","Varifying User Detail",true,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    final GlobalData globalData=(GlobalData)getApplicationContext();
                    String[] paramName={"paramLoginId","paramLoginPass","RegCode"};
                    // A missing push token is sent as an empty RegCode rather than null.
                    String[] paramValue={edtLoginId.getText().toString(),edtLoginPass.getText().toString(), FirebaseInstanceId.getInstance().getToken()==null? "":FirebaseInstanceId.getInstance().getToken()};
                    String response=new CallSoap().callWebService(paramName,paramValue,"ValidateUser","ValidateUser");

                    BufferedReader bufReader = new BufferedReader(new StringReader(response));
                    InputSource inputSource = new InputSource(bufReader);
                    XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    XmlParser parser = new XmlParser();
                    xmlReader.setContentHandler(parser);
                    xmlReader.parse(inputSource);
                    // parser.list holds the rows XmlParser collected. When it is null, nothing is
                    // shown except the dialog closing.
                    List<DataModel> list = parser.list;
                    if (list != null) {
                        // Each row first stores its status (Add1) and message (Add2) in
                        // GlobalData, then branches on the status, so later rows overwrite earlier
                        // ones.
                        for (final DataModel xmlRowData : list) {
                            globalData.setUserStatus(xmlRowData.getAdd1());
                            globalData.setUserMsg(xmlRowData.getAdd2());
                            // INVALID and ERROR clear the form and show a toast. Every status
                            // other than INVALID, EXPIRE and ERROR is treated as a successful
                            // login.
                            switch (xmlRowData.getAdd1()){
                                case "INVALID":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Enter Valid Login Detail...", Toast.LENGTH_SHORT).show();
                                            clearData();
                                        }
                                    });
                                    break;
                                case "EXPIRE":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearData();
                                            // Field 11 of Area is the serial number, the same
                                            // position the success branch stores as SrNo. Area
                                            // needs at least 12 fields here.
                                            lblSrNo.setText("Sr No.: " + xmlRowData.getArea().split("[|]")[11]);
                                            lblMsg.setText("Your Login is Expire...Kindly Contact Your Support Department For Renewal Code...\nOr If You Have already Renewal Code then Enter Here...");
                                            layoutLogin.setVisibility(View.INVISIBLE);
                                            layoutRenewalCode.setVisibility(View.VISIBLE);
                                            edtRenew.requestFocus();
                                        }
                                    });
                                    break;
                                case "ERROR":
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Error Occured While Varifing User Profile...", Toast.LENGTH_SHORT).show();
                                            clearData();
                                        }
                                    });
                                    break;
                                default:
                                    // Area must hold at least 15 "|" fields in this order.
                                    // The limit -1 keeps trailing empty fields, so a blank last
                                    // field is read as "".
                                    String[] userArea=xmlRowData.getArea().split("[|]", -1);

                                    globalData.setEntryId(userArea[0]);
                                    globalData.setRegCode(userArea[1]);
                                    globalData.setUserName(userArea[2]);
                                    globalData.setMobileNo(userArea[3]);
                                    globalData.setLoginPassword(userArea[4]);
                                    globalData.setDesignation(userArea[5]);
                                    globalData.setAccountId(userArea[6]);
                                    globalData.setAccessPattern(userArea[7]);
                                    globalData.setAlertDate(userArea[8]);
                                    globalData.setEndDate(userArea[9]);
                                    globalData.setRegID(userArea[10]);
                                    globalData.setSrNo(userArea[11]);
                                    globalData.setfLocation(userArea[12]);
                                    globalData.setCompName(userArea[13]);
                                    globalData.setUserRegFrom(userArea[14]);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fields are cleared before leaving, so coming
                                            // back to this screen shows an empty form.
                                            clearData();
                                            Intent intent;
                                            // The designation from field 5 picks the home screen:
                                            // "BRANCH" opens BranchAdminHome, "CUSTOMER" opens
                                            // ClientHome, and any other value stays on this screen
                                            // with a toast.
                                            switch (globalData.getDesignation()){
                                                case "BRANCH":
                                                    intent=new Intent(getApplicationContext(),BranchAdminHome.class);
                                                    startActivity(intent);
                                                    break;
                                                case "CUSTOMER":
                                                    intent=new Intent(getApplicationContext(),ClientHome.class);
                                                    startActivity(intent);
                                                    break;
                                                default:
                                                    Toast.makeText(getApplicationContext(), "Enter Valid Login Details...", Toast.LENGTH_SHORT).show();
                                                    break;
                                            }
                                        }
                                    });
                                    break;
                            }
                        }
                    }
                } catch(Exception ex){
                    // Any failure lands here with the same connection message, whether it comes
                    // from the network call, the XML parse or an Area with too few fields.
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Cannot Connect to Server.",Toast.LENGTH_LONG).show();
                        }
                    });
                } finally{
                    Loading.dismiss();
                }
            }
        }).start();
    }
    /**
     * Sends the entry id held in GlobalData, with the cleaned renewal code, to RenewLicense.
     * Unlike a login attempt, it sends no heartbeat broadcasts first. On "SUCCESS" the login panel
     * comes back so the user signs in again; on "INVALID" or any other status, focus returns to
     * the renewal field.
     */
    private void validateRenewalCode(){
        if(!objMyLib.isConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            return;
        }

        edtRenew.setText(removeChar(edtRenew.getText().toString()));
        if(edtRenew.getText().toString().length()==0){
            Toast.makeText(getApplicationContext(),"Enter Renewal Code...",Toast.LENGTH_SHORT).show();
            edtRenew.requestFocus();
            return;
        }

        final ProgressDialog Loading=ProgressDialog.show(UserLogin.this,"Please Wait","Varifying Renewal Code",true,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    final GlobalData globalData=(GlobalData)getApplicationContext();
                    String[] paramName={"EntryId","renewalCode"};
                    // The renewal code is read from the field after removeChar has rewritten it on
                    // the UI thread.
                    String[] paramValue={globalData.getEntryId(),edtRenew.getText().toString()};
                    String response=new CallSoap().callWebService(paramName,paramValue,"RenewLicense","RenewLicense");

                    BufferedReader bufReader = new BufferedReader(new StringReader(response));
                    InputSource inputSource = new InputSource(bufReader);
                    XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    XmlParser parser = new XmlParser();
                    xmlReader.setContentHandler(parser);
                    xmlReader.parse(inputSource);
                    List<DataModel> list = parser.list;
                    if (list != null) {
                        for (DataModel xmlRowData : list) {
                            if(xmlRowData.getAdd1().equals("SUCCESS")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"License Verified Successfully...\nDo Login Again...",Toast.LENGTH_SHORT).show();
                                        layoutRenewalCode.setVisibility(View.INVISIBLE);
                                        layoutLogin.setVisibility(View.VISIBLE);
                                        edtLoginId.requestFocus();
                                    }
                                });
                            } else if(xmlRowData.getAdd1().equals("INVALID")){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"Enter Valid Renewal Code...",Toast.LENGTH_SHORT).show();
                                        edtRenew.requestFocus();
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),"Error Occured While Verifying Renewal Code...\nPlease Try Later...",Toast.LENGTH_SHORT).show();
                                        edtRenew.requestFocus();
                                    }
                                });
                            }
                        }

                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                    // A failed call or parse shows the same message as an unknown status, and the
                    // renewal panel stays visible.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error Occured While Verifying Renewal Code...\nPlease Try Later...",Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally{
                    Loading.dismiss();
                }
            }
        }).start();
    }
    /**
     * Trims the text, deletes apostrophes, turns "&" into "and", lowercases it and then deletes
     * each "or" substring. It is applied to the login id, the password and the renewal code alike,
     * so all three reach the server in lower case. Example: " Store&Go " becomes "storeandgo" and
     * then "steandgo".
     */
    private String removeChar(String text){
        text=text.trim().replace("'","").replace("&","and");
        return text.toLowerCase().replace("or","");
    }
    /**
     * Empties both login fields and moves focus to the id field; the renewal field keeps its text.
     */
    private void clearData(){
        edtLoginId.setText("");
        edtLoginPass.setText("");
        edtLoginId.requestFocus();
    }
    /**
     * Holds a context and two broadcast intents built once in the constructor; broadcastIntents
     * sends both through that context each time it is called.
     */
    public class GcmKeepAlive {
        protected Context mContext;
        protected Intent gTalkHeartBeatIntent;
        protected Intent mcsHeartBeatIntent;
        protected CountDownTimer timer;

        public GcmKeepAlive(Context context){
            this.mContext = context;
            this.gTalkHeartBeatIntent = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
            this.mcsHeartBeatIntent = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
        }

        public void broadcastIntents() {
            System.out.println("sending heart beat to keep gcm alive");
            mContext.sendBroadcast(gTalkHeartBeatIntent);
            mContext.sendBroadcast(mcsHeartBeatIntent);
        }
    }
}
