/*
 * Shows the details of one center and its grouped entries, chosen by the "RegCode" intent extra.
 * onCreate reads that code and calls getCenterData, which calls the NwDetail SOAP service on a
 * worker thread and parses the XML reply with XmlParser. The reply's Add1 becomes the
 * pipe-separated center fields, and its Add2 becomes tilde-separated "header|child" entries. Back
 * on the UI thread, fillCenterData adds the center rows to the table, and prepareListData builds
 * the header list and child map for the NwClass adapter behind the expandable list. A failure in
 * fetching, parsing or building the views shows a toast and closes the activity.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NwRoDetail extends AppCompatActivity {

    TableLayout tblData;
    TableRow tableRow;
    /**
     * Written on the worker thread in getCenterData and read later on the UI thread; centerData
     * holds the fields fillCenterData shows at indexes 0 to 4, and roData holds one "header|child"
     * string per entry.
     */
    String[] centerData,roData;
    NwClass listAdapter;
    ExpandableListView lstView;
    List<String> listDataHeader;
    /**
     * Built by prepareListData: each header maps to a one-element list whose string joins that
     * group's children with "~".
     */
    HashMap<String, List<String>> listDataChild;
    String regCode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nw_ro_detail);

        tblData=findViewById(R.id.tblCenterListRoDetail);
        // Lets the first column shrink to the screen width, so long names and addresses wrap
        // instead of pushing the table wider.
        tblData.setColumnShrinkable(0, true);

        lstView=findViewById(R.id.expListViewRo);

        // Read before getCenterData runs, because the worker thread sends this value as the
        // RegCode parameter.
        regCode=getIntent().getStringExtra("RegCode");

        try {
            getCenterData();
        }
        catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(),"Error Occured While Loading Entry...",Toast.LENGTH_SHORT).show();
            finish();
        }

        lstView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                NwClass expListAdapter = (NwClass) lstView.getExpandableListAdapter();
                // getExpandableListAdapter returns null until setAdapter has run in
                // getCenterData's UI callback.
                if (expListAdapter == null)
                    return;

                // keep only the expanded group open
                for (int i = 0; i < expListAdapter.getGroupCount(); i++) {
                    if (i == groupPosition)
                        continue;
                    lstView.collapseGroup(i);
                }
            }
        });

    }

    private void getCenterData(){
        try {
            // Indeterminate and not cancelable, so it stays up until the worker's finally block
            // dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait ...", "Fetching Center Detail ...", true, false);

            // The network call and the parsing run off the main thread, where Android does not
            // allow network access; results come back through runOnUiThread.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CallSoap cs = new CallSoap();

                        String[] lnames = {"RegCode"};
                        String[] lvalues = {regCode};

                        String result = cs.callWebService(lnames, lvalues, "NwDetail", "NwDetail");

                        BufferedReader in = new BufferedReader(new StringReader(result));
                        InputSource is = new InputSource(in);

                        XmlParser myXmlHandler = new XmlParser();
                        XMLReader xr = SAXParserFactory.newInstance().newSAXParser()
                                .getXMLReader();
                        xr.setContentHandler(myXmlHandler);
                        xr.parse(is);

                        List<DataModel> itemList = myXmlHandler.list;

                        if (itemList != null) {
                            // Each item overwrites both arrays, so only the last item's values are
                            // used.
                            for (DataModel d : itemList) {

                                // A limit of -1 keeps trailing empty fields, so a center with
                                // blank fourth and fifth fields still has five elements; e.g.
                                // "N|A|P||" gives ["N","A","P","",""].
                                centerData = d.getAdd1().split("[|]", -1);
                                // The default split drops trailing empty strings; an empty Add2
                                // gives [""], which the UI step treats as having no entries.
                                roData=d.getAdd2().split("[~]");
                            }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If no item was parsed, centerData is still null and this
                                    // throws, so the catch below shows the error and closes the
                                    // activity.
                                    if(!centerData[0].equals("")){
                                        fillCenterData();
                                    }
                                    if(!roData[0].equals("")){
                                        prepareListData();
                                        // Built only after prepareListData has filled
                                        // listDataHeader and listDataChild, which the adapter
                                        // reads.
                                        listAdapter=new NwClass(getApplicationContext(),listDataHeader,listDataChild);
                                        lstView.setAdapter(listAdapter);
                                    }

                                }
                                catch (Exception ex){
                                    ex.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Error while fetching Center Detail.Please try again.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Error while fetching Center Detail.Please try again.", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } finally {
                        // Runs on success and on failure alike; the UI runnables posted above may
                        // not have run yet at this point.
                        Loading.dismiss();
                    }
                }
            });

            th.start();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Appends one single-cell row per field: the bold first field, then the second and third, then
     * the fourth and fifth only when they are not blank. Needs at least five elements, which the
     * -1 split limit gives whenever the reply holds four pipes.
     */
    private void fillCenterData(){
        tableRow=new TableRow(getApplicationContext());

        TextView txtCenterName=new TextView(getApplicationContext());
        txtCenterName.setText(centerData[0]);
        txtCenterName.setTextColor(Color.parseColor("#2E3092"));
        txtCenterName.setTypeface(null, Typeface.BOLD);
        txtCenterName.setTextSize(14);
        tableRow.addView(txtCenterName);

        tblData.addView(tableRow);

        tableRow = new TableRow(getApplicationContext());

        TextView txtCenterAddress=new TextView(getApplicationContext());
        txtCenterAddress.setText(centerData[1]);
        txtCenterAddress.setTextColor(Color.BLACK);
        txtCenterAddress.setTextSize(13);
        tableRow.addView(txtCenterAddress);

        tblData.addView(tableRow);

        tableRow = new TableRow(getApplicationContext());

        TextView txtCenterCellNo=new TextView(getApplicationContext());
        txtCenterCellNo.setText(centerData[2]);
        txtCenterCellNo.setTextColor(Color.BLACK);
        txtCenterCellNo.setTextSize(13);
        tableRow.addView(txtCenterCellNo);

        tblData.addView(tableRow);
        
        // Trimming makes a whitespace-only field count as blank, so it gets no row.
        if(!centerData[3].trim().equals("")) {

            tableRow = new TableRow(getApplicationContext());

            TextView txtCenterEmail = new TextView(getApplicationContext());
            txtCenterEmail.setText(centerData[3]);
            txtCenterEmail.setTextColor(Color.BLACK);
            txtCenterEmail.setTextSize(13);
            tableRow.addView(txtCenterEmail);

            tblData.addView(tableRow);
        }
        
        if(!centerData[4].trim().equals("")) {

            tableRow = new TableRow(getApplicationContext());

            TextView txtCenterFax = new TextView(getApplicationContext());
            txtCenterFax.setText(centerData[4]);
            txtCenterFax.setTextColor(Color.BLACK);
            txtCenterFax.setTextSize(13);
            tableRow.addView(txtCenterFax);

            tblData.addView(tableRow);
        }
    }
    
    /**
     * Walks roData in order and starts a new group each time the header changes. For example,
     * ["A|x","A|y","B|z"] gives headers [A, B], with A -> ["x~y"] and B -> ["z"].
     */
    private void prepareListData(){
        listDataHeader=new ArrayList<String>();
        listDataChild=new HashMap<String, List<String>>();

        String child="";
        String prev="";
        Boolean isFirst=true;

        // Index into listDataHeader of the group whose children are currently collected in child.
        Integer pos=0;
        
        // group "header|child" entries by header, joining children with "~"
        for(int i=0;i<roData.length;i++){
            // Every entry needs a non-empty part after the "|" so that entry[1] exists; "A" or
            // "A|" throws, and the UI catch then closes the activity.
            String[] entry=roData[i].split("[|]");

            // Only consecutive entries with the same header share a group; a header that comes
            // back later is added again, and its map entry replaces the earlier one.
            if(!prev.equals(entry[0])) {
                prev=entry[0];
                
                if(isFirst){
                    isFirst=false;
                }
                else{
                    // Before a new group starts, the previous group's joined children are stored
                    // under listDataHeader[pos], and the collector is reset.
                    List<String> tmp = new ArrayList<String>();
                    tmp.add(child);
                    listDataChild.put(listDataHeader.get(pos), tmp);
                    child="";
                    pos++;
                }

                listDataHeader.add(entry[0]);
                
                if(child!=""){
                    child+="~";
                }

                child+=entry[1].trim();
            }
            else{
                if(child!=""){
                    child+="~";
                }

                child+=entry[1].trim();
            }


        }

        // The loop stores a group only when the next one begins, so the last group is stored here;
        // roData always has at least one element because split never returns an empty array here.
        List<String> tmp = new ArrayList<String>();
        tmp.add(child);
        listDataChild.put(listDataHeader.get(pos), tmp);
    }
}
