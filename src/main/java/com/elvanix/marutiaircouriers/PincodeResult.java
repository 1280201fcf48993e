/*
 * Shows the data the server returns for one pincode. onCreate reads the "pincode" extra, blocks
 * the screen with a progress dialog and starts a worker thread. That thread calls the
 * RetrievePincodeData_New SOAP method, parses the XML reply through XmlParser and stores the
 * header and the "~"-separated records in fields. The UI thread then sets the header label and
 * calls fillTable, which turns each record into TableRows built by addLabel. Any failure in the
 * call or the parse shows a toast and closes the activity.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PincodeResult extends AppCompatActivity {
    /**
     * The worker thread writes these and the UI thread reads them later inside runOnUiThread.
     * pinData stays null when the reply holds no usable row.
     */
    String pinCode="",header="",title[],pinData[];
    Integer rowNo=1;
    TextView lblHeader;
    TableLayout tbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pincode_result);

        lblHeader=findViewById(R.id.txtHeader);
        tbl=findViewById(R.id.tblPincodeData);
        pinCode=getIntent().getStringExtra("pincode");

        // The dialog is indeterminate and can't be cancelled, so the user waits until the finally
        // block dismisses it, on success or failure.
        final ProgressDialog Loading = ProgressDialog.show(PincodeResult.this,"Please Wait...","Fetching Pincode Result...",true,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String[] paramName={"paramPincode"};
                    String[] paramVal={pinCode};
                    String response=new CallSoap().callWebService(paramName,paramVal,"RetrievePincodeData_New","RetrievePincodeData_New");

                    BufferedReader bufReader = new BufferedReader(new StringReader(response));
                    InputSource inputSource = new InputSource(bufReader);
                    XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    XmlParser parser = new XmlParser();
                    xmlReader.setContentHandler(parser);
                    xmlReader.parse(inputSource);
                    List<DataModel> list = parser.list;
                    if (list != null) {
                        // Each non-null row overwrites header, title and pinData, so when there
                        // are several rows only the last one is shown.
                        for (DataModel xmlRowData : list) {
                            if (xmlRowData != null) {
                                header=xmlRowData.getPincodeHeader();
                                title=xmlRowData.getPincodeTitle().split("[|]");
                                // Records are separated by "~" and the fields inside a record by
                                // "|"; fillTable does the second split.
                                pinData=xmlRowData.getPincodeData().split("[~]");
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblHeader.setText(header);
                            if(pinData!=null && pinData[0]!="") fillTable();
                        }
                    });
                } catch(Exception ex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"Error while Fetching Pincode Result. Please try again...",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } finally{
                    Loading.dismiss();
                }
            }
        }).start();
    }
    /**
     * Walks the records in order and appends rows to tbl, using the first field of each record as
     * its kind. For "TITLE|Delivery~AREA|A|B" it adds a white "Delivery" row on the bgTransColor
     * background, then the black rows "A" and "B". A record with any other tag adds nothing.
     */
    public void fillTable(){
        TableRow tr;
        int tblCol=pinData.length;

        int colHeaderBG=getResources().getColor(R.color.bgAltColor2);
        for(int cnt=0;cnt<pinData.length;cnt++) {
            String pd[] = pinData[cnt].split("[|]");
            // A TITLE record must have a second field, since pd[1] is read without a length check.
            if(pd[0].equals("TITLE")){
                tr=new TableRow(getApplicationContext());
                tr.setBackgroundColor(getResources().getColor(R.color.bgTransColor));
                tr.addView(addLabel(pd[1],"","#FFFFFF"));
                tbl.addView(tr);
            }else if(pd[0].equals("AREA")){
                for(int innerCnt=1;innerCnt<pd.length;innerCnt++){
                    tr=new TableRow(getApplicationContext());
                    tr.addView(addLabel(pd[innerCnt],"","#000000"));
                    tbl.addView(tr);
                }
            }
        }
    }
    /**
     * Builds one label with 15 px padding on the left and right. txtColor must be in a form
     * Color.parseColor accepts, such as "#FFFFFF". fillTable passes an empty align, so no gravity
     * is set.
     */
    public TextView addLabel(String text,String align,String txtColor){
        TextView tv=new TextView(getApplicationContext());
        tv.setText(text);
        if(align=="right"){
            tv.setGravity(Gravity.RIGHT);
        }
        if(align=="Center"){
            tv.setGravity(Gravity.CENTER);
        }
        tv.setTextColor(Color.parseColor(txtColor));
        tv.setPadding(15,0,15,0);
        return tv;
    }

}
