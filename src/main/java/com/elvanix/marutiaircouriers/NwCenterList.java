/*
 * Lists the courier centres for the city or pincode passed in the "center" extra. onCreate sends
 * that value to the NwCenterList web method on a worker thread, parses the reply into DataModel
 * items and posts each one to fillCenterData. That method writes the header and appends one shaded
 * TableRow per centre. Each row keeps its centre's RegCode in its content description, and
 * rowClick passes it to NwRoDetail.
 */
package com.elvanix.marutiaircouriers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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

/**
 * Centres that serve the city or pincode passed in the "center" extra. Tapping a centre opens its
 * details in NwRoDetail.
 */
public class NwCenterList extends AppCompatActivity {

    TextView lblHeader;
    TableLayout tblData;
    String center;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_nw_center_list);

        lblHeader = findViewById(R.id.lblNwCenterHeader);
        tblData = findViewById(R.id.tblNwCenterList);
        // Lets the single text column shrink and wrap, so long addresses stay within the table's
        // width.
        tblData.setColumnShrinkable(0, true);
        // Sent as the Center parameter and repeated in the header.
        center = getIntent().getStringExtra("center");

        // The dialog is not cancelable, so the screen cannot be used until the search ends.
        final ProgressDialog Loading = ProgressDialog.show(this, "Please Wait...", "Searching Centers...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] lnames = {"Center"};
                    String[] lvalues = {center};
                    String result = new CallSoap().callWebService(lnames, lvalues, "NwCenterList", "NwCenterList");

                    XmlParser myXmlHandler = new XmlParser();
                    XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    xr.setContentHandler(myXmlHandler);
                    xr.parse(new InputSource(new BufferedReader(new StringReader(result))));

                    List<DataModel> itemList = myXmlHandler.list;
                    // A null list skips filling, and the header and table stay as the layout left
                    // them.
                    if (itemList != null) {
                        for (final DataModel d : itemList) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillCenterData(d);
                                }
                            });
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error While Fetching Center List.Please Try Again...", Toast.LENGTH_SHORT).show();
                            // After the message the screen closes, since there is nothing to show.
                            finish();
                        }
                    });
                } finally {
                    Loading.dismiss();
                }
            }
        }).start();
    }

    /**
     * The header names what the search matched (a city or a pincode, with its area, city and
     * state) and the count; CenterList holds one "name|address|cell|email|fax|regCode" record per
     * centre, joined with "~".
     */
    private void fillCenterData(DataModel d) {
        // The header has three lines: the type and the searched value; the area with its comma,
        // left out when blank, then city and state; and the detail text. Each call rewrites the
        // header.
        lblHeader.setText(d.getCntrType() + " : " + center + "\n" + (d.getCntrArea().trim().equals("") ? "" : d.getCntrArea() + ", ")
                + d.getCntrCity() + ", " + d.getCntrState() + "\n" + d.getCntrDetail());
        // An empty centre list leaves only the header and adds no rows.
        if (d.getCenterList().equals("")) {
            return;
        }
        String colorCode = "#FFFFFF";
        for (String record : d.getCenterList().split("[~]")) {
            String[] cen = record.split("[|]");
            // Address and cell are always shown, while fields 3 and 4 (email and fax) are added
            // only when not blank.
            StringBuilder text = new StringBuilder(cen[1]).append("\n").append(cen[2]);
            for (int i = 3; i <= 4; i++) {
                if (!cen[i].trim().equals("")) {
                    text.append("\n").append(cen[i]);
                }
            }
            // colorCode starts at white, so the first row gets #EFEFEF, the second white, the
            // third #EFEFEF again.
            colorCode = colorCode.equals("#EFEFEF") ? "#FFFFFF" : "#EFEFEF";
            TableRow tableRow = new TableRow(getApplicationContext());
            tableRow.setBackgroundColor(Color.parseColor(colorCode));
            // The content description stores field 5, the RegCode, so the one shared click
            // listener can tell rows apart.
            tableRow.setContentDescription(cen[5]);
            tableRow.setOnClickListener(rowClick);
            TextView txtCenter = new TextView(getApplicationContext());
            // The centre's name comes first, with the address block on the lines below.
            txtCenter.setText(cen[0] + "\n" + text);
            txtCenter.setTextColor(Color.BLACK);
            txtCenter.setTextSize(13);
            txtCenter.setPadding(5, 5, 5, 5);
            tableRow.addView(txtCenter);
            tblData.addView(tableRow);
        }
    }

    View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), NwRoDetail.class);
            // The RegCode stored on the tapped row is passed on as the "RegCode" extra.
            intent.putExtra("RegCode", v.getContentDescription().toString());
            startActivity(intent);
        }
    };
}
