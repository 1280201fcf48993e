/*
 * Builds a branch home screen whose menu buttons depend on an access pattern of '1'/'0' flags held
 * in the application's GlobalData, and offers quick AWB tracking and delivery-proof lookups.
 * onCreate reads the user's profile and pattern, sends the user to UserLogin when the pattern is
 * empty or cannot be read, and calls addButton for each permitted entry, which places the buttons
 * two to a TableRow. Every menu button shares the btnClick listener, which picks the screen to
 * open from the button's text, so labels passed to addButton and the case strings there must stay
 * identical. Most actions first check connectivity through MyLibrary and show a toast when
 * offline.
 */
package com.elvanix.marutiaircouriers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BranchAdminHome extends AppCompatActivity {

    EditText edtAwbNo;
    Button btnTrack;
    Button btnDelProof;
    TextView lblUserName;
    TextView lblFrName;
    TextView lblFrLocation;

    TableLayout tblMenu;
    /**
     * Row currently being filled by addButton; it is replaced with a new row each time colCount is
     * back at 0.
     */
    TableRow tr;
    MyLibrary objMylib;
    /**
     * Column (0 or 1) for the next button that addButton places; it wraps to 0 after the second
     * button of a row, so buttons fill rows left to right, two at a time.
     */
    private int colCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_branch_admin_home);


        edtAwbNo=findViewById(R.id.edtBrHomeAwbNo);
        btnTrack=findViewById(R.id.btnBrHomeAwbNo);
        btnDelProof=findViewById(R.id.btnBrHomeProof);
        lblUserName=findViewById(R.id.lblBrHomeUserName);
        lblFrName=findViewById(R.id.lblBrHomeFrName);
        lblFrLocation=findViewById(R.id.lblBrHomeFrLocation);
        tblMenu=findViewById(R.id.tblBrHome);

        objMylib=new MyLibrary();
        GlobalData objGlobal=(GlobalData) getApplicationContext();
        lblUserName.setText(" "+ objGlobal.getUserName());
        lblFrName.setText(" "+ objGlobal.getCompName());
        lblFrLocation.setText(" "+ objGlobal.getfLocation());
        try{
            // An empty pattern means no logged-in user, so the user goes to UserLogin and the
            // early return skips building the menu and attaching the listeners. A null pattern
            // throws here and ends in the catch below instead.
            if(objGlobal.getAccessPattern().equals("")){
                Intent iLogin =new Intent(getApplicationContext(), UserLogin.class);
                startActivity(iLogin);
                finish();
                return;
            }else{
                String sAccess=objGlobal.getAccessPattern();
                // For DIRECT users the flags at positions 9 to 13 (Inward Summary through DRS Scan
                // Status) are forced to 0 and position 14 is kept. Anything past position 14 is
                // dropped, and a pattern shorter than 14 characters throws and ends in the catch.
                // Example: 10110100111101 becomes 10110100000001.
                if(objGlobal.getUserRegFrom().equals("DIRECT")){
                    sAccess=sAccess.substring(0,8) +"00000"+sAccess.substring(13,14);
                }
                // For a 14-character pattern the two appended 1s sit at positions 15 and 16, so
                // the loop reaches the Password Change and Logout cases, which add their buttons
                // without reading the flag. Example: 10110100000001 becomes 1011010000000111,
                // giving Cash Counter Booking, Digital Touch Signature, P.O.D. Entry, Pickup
                // Entry, PickUp Register, Password Change and Logout.
                sAccess=sAccess+"11";
                // Flags are read 1-based: split("") gives no leading empty element, so a blank is
                // put in front to make tokens[i] the i-th character of sAccess.
                String[] tokens = (" " + sAccess).split("");
                int iLen=sAccess.length();
                // The loop count follows the pattern length. Positions past 16 match no case, and
                // a pattern shorter than 14 characters before the suffix never reaches cases 15
                // and 16; its appended 1s are then read as the flags for the positions they land
                // on.
                for(int i=1;i<=iLen;i++){
                    switch (i){
                        case 1:
                            if(tokens[i].equals("1")) {
                                // The position number becomes the button id, and the order of
                                // these calls fixes where each button lands in the two-column
                                // grid.
                                addButton(i,"Cash Counter\nBooking",R.mipmap.cashbooking);
                            }
                            break;
                        case 2:
                            if(tokens[i].equals("1")) {
                                 addButton(i,"Computerised\nD.R.S.",R.mipmap.computeriseddrs);
                            }
                            break;
                        case 3:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Digital\nTouch Signature",R.mipmap.digitalsignature);
                            }
                            break;
                        case 4:
                            if(tokens[i].equals("1")) {
                                addButton(i,"P.O.D.\nEntry",R.mipmap.pod);
                            }
                            break;
                        case 5:
                            if(tokens[i].equals("1")) {
                                addButton(i,"R.T.O.\nEntry",R.mipmap.rtoentry);
                            }
                            break;
                        case 6:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Pickup\nEntry",R.mipmap.pickup);
                            }
                            break;
                        case 7:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Hand Written\nDRS",R.mipmap.computeriseddrs);
                            }
                            break;
                        case 8:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Counter Booking\nSummary",R.mipmap.counterbookingsummary);
                            }
                            break;
                        case 9:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Inward\nSummary",R.mipmap.inwardsummary);
                            }
                            break;
                        case 10:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Outward\nSummary",R.mipmap.outwardsummary);
                            }
                            break;
                        case 11:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Invoice\nRegister",R.mipmap.invoiceregister);
                            }
                            break;
                        case 12:
                            if(tokens[i].equals("1")) {
                                addButton(i,"Party\nOutstanding",R.mipmap.partyoutstanding);
                            }
                            break;
                        case 13:
                            if(tokens[i].equals("1")) {
                                addButton(i,"DRS Scan\nStatus",R.mipmap.drsscanstatus);
                            }
                            break;
                        case 14:
                            if(tokens[i].equals("1")) {
                                 addButton(i,"PickUp\nRegister",R.mipmap.counterbookingsummary);
                            }
                            break;
                        case 15:
                            addButton(i,"Password\nChange",R.mipmap.passwordchange);
                            break;
                        case 16:
                            addButton(i,"\nLogout",R.mipmap.logout);
                            break;
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),"Error while Loading User Profile.",Toast.LENGTH_SHORT).show();
            Intent iLogin =new Intent(getApplicationContext(), UserLogin.class);
            startActivity(iLogin);
            finish();
        }
        // code for AWB editText Done key
        edtAwbNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if(objMylib.isConnected(getApplicationContext())) {
                    handled=callTracking();
                }else{
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
                return  handled;
            }
        });
        // click event of track AWB button
        btnTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(objMylib.isConnected(getApplicationContext())) {
                    // The boolean result is not needed here, because callTracking shows its own
                    // toast for empty input.
                    callTracking();
                }else{
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // click event of proof of delivery button
        btnDelProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike tracking, the AWB number is passed as typed with no empty check, so
                // DeliveryProofFull receives whatever the field holds, including an empty string.
                if(objMylib.isConnected(getApplicationContext())) {
                    Intent iProof=new Intent(getApplicationContext(),DeliveryProofFull.class);
                    iProof.putExtra("AwbNo",edtAwbNo.getText().toString());
                    startActivity(iProof);
                }else{
                    Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Starts FullTracking for the typed AWB number and reports whether it did. Blank or all-space
     * input shows a toast and returns false. The trimmed text is used only for that check, and the
     * untrimmed text is sent as the AwbNo extra. Any exception is printed and returns false.
     */
    public boolean callTracking(){
        try {
            if (edtAwbNo.getText().toString().trim().length() == 0) {
                Toast.makeText(getApplicationContext(), "Enter Valid AWB No...", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Hides the soft keyboard before leaving the screen. getCurrentFocus can return
                // null when no view has focus, hence the guard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                Intent iTrack= new Intent(getApplicationContext(),FullTracking.class);
                iTrack.putExtra("AwbNo",edtAwbNo.getText().toString());
                startActivity(iTrack);
                return true;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    /**
     * Shared click handler for every menu button made by addButton. It looks the button up by the
     * clicked view's id (the position number set in addButton) and chooses the target screen from
     * its text. Each case string must match the label passed to addButton character for character,
     * newline included; a label with no matching case does nothing.
     */
    View.OnClickListener btnClick =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Button btnSelected = findViewById(view.getId());
                switch (btnSelected.getText().toString()) {
                    case "Cash Counter\nBooking":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iCashBooking = new Intent(getApplicationContext(), BranchCashBooking.class);
                            startActivity(iCashBooking);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Computerised\nD.R.S.":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iCompDrs = new Intent(getApplicationContext(), BranchCompDRS.class);
                            startActivity(iCompDrs);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Digital\nTouch Signature":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iDigitalSign = new Intent(getApplicationContext(), BranchDigitalSign.class);
                            startActivity(iDigitalSign);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "P.O.D.\nEntry":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iPodScan = new Intent(getApplicationContext(), BranchPodScan.class);
                            startActivity(iPodScan);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "R.T.O.\nEntry":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iReturn = new Intent(getApplicationContext(), BranchReturn.class);
                            startActivity(iReturn);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Pickup\nEntry":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iPickupRequest = new Intent(getApplicationContext(), BranchPickupRequest.class);
                            startActivity(iPickupRequest);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Hand Written DRS and Password Change open their screens without a
                    // connectivity check.
                    case "Hand Written\nDRS":
                        Intent iHandDrs = new Intent(getApplicationContext(), BranchHandDRS.class);
                        startActivity(iHandDrs);
                        break;
                    case "Counter Booking\nSummary":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iCounterBooking = new Intent(getApplicationContext(), BranchCounterBookingSummary.class);
                            startActivity(iCounterBooking);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Inward\nSummary":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iInward = new Intent(getApplicationContext(), BranchInwardRegister.class);
                            startActivity(iInward);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Outward\nSummary":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iOutward = new Intent(getApplicationContext(), BranchOutwardRegister.class);
                            startActivity(iOutward);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Invoice\nRegister":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iInvoice = new Intent(getApplicationContext(), BranchInvoiceRegister.class);
                            startActivity(iInvoice);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Party\nOutstanding":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iPartyLedger = new Intent(getApplicationContext(), BranchPartyLedger.class);
                            startActivity(iPartyLedger);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "DRS Scan\nStatus":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iDrsScan = new Intent(getApplicationContext(), BranchDrsScan.class);
                            startActivity(iDrsScan);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "PickUp\nRegister":
                        if(objMylib.isConnected(getApplicationContext())) {
                            Intent iPickUpReg = new Intent(getApplicationContext(), BranchPickupRequestReport.class);
                            startActivity(iPickUpReg);
                        }else{
                            Toast.makeText(getApplicationContext(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "Password\nChange":
                        Intent iChangePassword = new Intent(getApplicationContext(), PasswordChange.class);
                        startActivity(iChangePassword);
                        break;
                    // Logout clears the session fields held in GlobalData and closes this screen
                    // without starting UserLogin. The next time this activity is created, the
                    // empty access pattern sends the user to login.
                    case "\nLogout":
                        GlobalData objGlobal = (GlobalData) getApplicationContext();
                        objGlobal.setAccessPattern("");
                        objGlobal.setUserMsg("");
                        objGlobal.setEntryId("0");
                        objGlobal.setRegCode("");
                        objGlobal.setUserName("");
                        objGlobal.setMobileNo("");
                        objGlobal.setLoginPassword("");
                        objGlobal.setDesignation("");
                        objGlobal.setAccountId("0");
                        objGlobal.setAccessPattern("");
                        objGlobal.setAlertDate("");
                        objGlobal.setEndDate("");
                        objGlobal.setRegID("");
                        objGlobal.setSrNo("");
                        objGlobal.setfLocation("");
                        objGlobal.setCompName("");
                        finish();
                        break;
                }
            }catch (Exception ex) {
                ex.printStackTrace();

            }
        }
    };
    /**
     * Appends one menu button to the grid, two per row. A new TableRow is added to tblMenu when
     * colCount is 0, and the next call adds to that same row through the tr field, so buttons must
     * be added in display order.
     */
    private void addButton(Integer iButtonNo, String sButtonName, Integer iResourceId) {
        DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        // Fixed button height of 143dp converted to pixels, rounded to the nearest pixel by adding
        // 0.5 before truncating. At density 2.0 this is 143 * 2 + 0.5 = 286.5, giving 286 px.
        int heightInPixels = (int) (143 * metrics.density + 0.5f);
        if(colCount==0) {
            tr = new TableRow(getApplicationContext());
            // A 3 px top padding separates consecutive rows.
            tr.setPadding(0,3,0,0);
            tblMenu.addView(tr);
        }
        Button b = new Button(getApplicationContext());
        b.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.btnBgTransColor));
        b.setText(sButtonName);
        b.setTypeface(null, Typeface.BOLD);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
        b.setPadding(0,50,0,0);
        b.setTextColor(Color.WHITE);
        // The id is the flag position (1 to 16); btnClick reads it back to find this button.
        b.setId(iButtonNo);
        // Width 0 with weight 0.5 on both buttons splits the row width evenly between the two
        // columns.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0,heightInPixels);

        // A 1 px margin on the inner side of each button leaves a 2 px gap between the two
        // columns.
        if(colCount==0) {
            params.setMargins(0, 0, 1, 0);
        }else {
            params.setMargins(1, 0, 0, 0);
        }
        params.weight=0.5f;
        b.setLayoutParams(params);
        // The menu icon is drawn above the label text.
        b.setCompoundDrawablesWithIntrinsicBounds(null,getApplicationContext().getResources().getDrawable(iResourceId),null,null);
        b.setOnClickListener(btnClick);
        tr.addView(b);
        // Moves to the second column, or wraps back to 0 after two buttons so the next call starts
        // a new row.
        colCount=colCount+1;
        if(colCount==2) {
            colCount=0;
        }
    }
}
