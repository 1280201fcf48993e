/*
 * Drives the branch's Invoice Register and Party Outstanding from filter to totals per party to
 * one party's invoices or ledger, and compares the tables with the seeded bills and receipts. Each
 * test signs in as branch1 and opens the register from the branch home menu. The filter is settled
 * before use, so typed party names are matched against loaded lists. One test instead holds the
 * service's data lock while Show is pressed, to catch requests made before those lists arrive.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

/** The branch's Invoice Register and Party Outstanding: totals per party, then one party's invoices or ledger. */
public class BranchAccountRegistersTest extends RegisterTest {

    /**
     * MEHTA TEXTILES has two bills, which the detail lines below add up to. For example, freight
     * is 5200.00 + 3100.00 = 8300.00, and GST is 835.20 SGST + 835.20 CGST = 1670.40.
     */
    private static final String MEHTA_BILLS = "MEHTA TEXTILES|2|23|58.750|8300.00|830.00|150.00|9280.00|1670.40|10950.40";

    private BranchInvoiceRegister invoiceFilter() {
        BranchInvoiceRegister filter = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "Invoice\nRegister");
        settle();
        return filter;
    }

    private List<String> invoiceTotal(BranchInvoiceRegister filter) {
        List<String> rows = rows(open(filter, R.id.btnRptBookRegShow), R.id.tblAccountBillRegDisplay);
        // Drops the header row, so index 0 is the first party and the last entry is GRAND TOTAL.
        return rows.subList(1, rows.size());
    }

    @Test
    public void invoiceRegisterShowsTotalsPerPartyThenThePartysInvoices() {
        BranchInvoiceRegisterTotal total = open(invoiceFilter(), R.id.btnRptBookRegShow);
        assertEquals(List.of("Party Name|Bills|Docs|Weight|Freight|Fuel|Other|Taxable|GST|Total",
                "KIRAN TRADERS|1|6|12.000|1800.00|180.00|0.00|1980.00|356.40|2336.40", MEHTA_BILLS,
                "RAJ COURIER POINT|1|20|55.000|6000.00|600.00|0.00|6600.00|1188.00|7788.00",
                "GRAND TOTAL|4|49|125.750|16100.00|1610.00|150.00|17860.00|3214.80|21074.80"), rows(total, R.id.tblAccountBillRegDisplay));
        BranchInvoiceRegisterDetail detail = tap(total, "MEHTA TEXTILES");
        // No dates were picked, so both dates in the label are empty.
        assertEquals("From:-   To \nAccount Name:- MEHTA TEXTILES\n", label(detail, R.id.lblAccountBillRegDisplay));
        assertEquals(List.of("Bill No.|Date|Docs|Weight|Freight|Fuel|Other|Taxable|SGST|CGST|IGST|Total",
                "B-2611|30/11/2026|14|38.500|5200.00|520.00|100.00|5820.00|523.80|523.80|0.00|6867.60",
                "B-2701|15/12/2026|9|20.250|3100.00|310.00|50.00|3460.00|311.40|311.40|0.00|4082.80",
                "GRAND TOTAL|8300.00|830.00|150.00|9280.00|835.20|835.20|0.00|10950.40"), rows(detail, R.id.tblAccountBillRegDisplay));
    }

    @Test
    public void invoiceRegisterFiltersByAccountTypePartyBillNumbersAndDates() {
        BranchInvoiceRegister filter = invoiceFilter();
        Spinner accType = filter.findViewById(R.id.cmbBrInvoiceRegAccType);
        accType.setSelection(2);
        // Account type at position 2 leaves RAJ COURIER POINT first; it is the party that comes
        // last in the unfiltered list.
        assertEquals("RAJ COURIER POINT", invoiceTotal(filter).get(0).split("[|]")[0]);
        accType.setSelection(0);
        type(filter, R.id.edtBrInvoiceRegParty, "KIRAN TRADERS");
        // With one party chosen, GRAND TOTAL must equal that party's row.
        assertEquals(List.of("GRAND TOTAL|1|6|12.000|1800.00|180.00|0.00|1980.00|356.40|2336.40"), invoiceTotal(filter).subList(1, 2));
        type(filter, R.id.edtBrInvoiceRegParty, "");
        type(filter, R.id.lblBrInvoiceRegFromBillNo, "B-2612");
        type(filter, R.id.lblBrInvoiceRegToBillNo, "B-2701");
        // B-2612 to B-2701 leaves out Mehta's B-2611, so each party keeps one bill. The regex
        // keeps just the first two cells, name and bill count.
        assertEquals(List.of("KIRAN TRADERS|1", "MEHTA TEXTILES|1", "RAJ COURIER POINT|1", "GRAND TOTAL|3"),
                invoiceTotal(filter).stream().map(r -> r.replaceAll("^([^|]*\\|[^|]*).*", "$1")).collect(Collectors.toList()));
        type(filter, R.id.lblBrInvoiceRegFromBillNo, "");
        type(filter, R.id.lblBrInvoiceRegToBillNo, "");
        pickDate(filter, R.id.lblBrInvoiceRegToDate, 2026, 11, 30);
        click(filter, R.id.btnRptBookRegShow);
        // A To date without a From date is refused on Show.
        waitForToast("Select From Date First...");
        pickDate(filter, R.id.lblBrInvoiceRegFromDate, 2026, 11, 30);
        // With both dates set to 30/11/2026, three parties have bills that day; the minus one
        // drops GRAND TOTAL.
        assertEquals(3, invoiceTotal(filter).size() - 1);
    }

    /** Show pressed while the service still works on the party list: the typed party matches nothing yet. */
    @Test
    public void registersAskedForBeforeThePartyListArrivesTakeNoParty() {
        BranchAdminHome home = signIn("branch1", "pass123");
        Intent invoice, ledger;
        // Holding the monitor of service.data keeps the service from answering while names are
        // typed and Show is pressed, so both intents are built before any party list arrives.
        synchronized (service.data) {
            BranchInvoiceRegister invoiceFilter = openMenu(home, R.id.tblBrHome, "Invoice\nRegister");
            type(invoiceFilter, R.id.edtBrInvoiceRegParty, "KIRAN TRADERS");
            invoice = request(invoiceFilter, R.id.btnRptBookRegShow);
            BranchPartyLedger ledgerFilter = openMenu(home, R.id.tblBrHome, "Party\nOutstanding");
            type(ledgerFilter, R.id.edtBrpartyLdgr, "MEHTA TEXTILES");
            ledger = request(ledgerFilter, R.id.btnBrpartyLdgr);
        }
        settle();
        // Neither typed name is resolved without a list, so both requests carry account "0".
        assertEquals(List.of("0", "0"), List.of(invoice.getStringExtra("account"), ledger.getStringExtra("account")));
    }

    private BranchPartyLedger ledgerFilter() {
        BranchPartyLedger filter = openMenu(signIn("branch1", "pass123"), R.id.tblBrHome, "Party\nOutstanding");
        settle();
        return filter;
    }

    @Test
    public void partyOutstandingShowsBalancesPerPartyThenThePartysLedger() {
        BranchPartyLedger filter = ledgerFilter();
        pickDate(filter, R.id.lblBrpartyLdgrFromDate, 2026, 12, 1);
        pickDate(filter, R.id.lblBrpartyLdgrToDate, 2026, 12, 31);
        // MEHTA's opening of 19367.60 is 12500.00 plus bill B-2611 of 30/11, which falls before
        // the range. Its closing is 19367.60 + 4082.80 - 10000.00 = 13450.40.
        BranchPartyLedgerTotal total = open(filter, R.id.btnBrpartyLdgr);
        assertEquals(List.of("Party Name|Opening|Debit|Credit|Closing", "KIRAN TRADERS|2336.40|0.00|2336.40|0.00",
                "MEHTA TEXTILES|19367.60|4082.80|10000.00|13450.40", "PATEL PHARMA|3200.00|0.00|0.00|3200.00",
                "RAJ COURIER POINT|11788.00|0.00|0.00|11788.00", "TOTAL|4082.80|12336.40|28438.40"), rows(total, R.id.tblBrPartyLdgrTotal));
        BranchPartyLedgerDetail detail = tap(total, "MEHTA TEXTILES");
        assertEquals(List.of("Date|Type|Doc No.|Particulars|Debit|Credit|Balance", "Opening Balance|19367.60",
                "05/12/2026|RECEIPT|R-501|CHEQUE||10000.00|9367.60", "15/12/2026|BILL|B-2701|9 DOCS|4082.80||13450.40",
                "TOTAL|4082.80|10000.00|13450.40"), rows(detail, R.id.tblBrPartyLdgrDetail));
    }

    @Test
    public void partyOutstandingWithoutRangeOrForOneParty() {
        BranchPartyLedger filter = ledgerFilter();
        // No range: every entry is in the period, so the opening is the party's own.
        assertEquals("MEHTA TEXTILES|12500.00|10950.40|10000.00|13450.40",
                rows(open(filter, R.id.btnBrpartyLdgr), R.id.tblBrPartyLdgrTotal).get(2));
        // A party chosen by name is shown even with nothing to show.
        type(filter, R.id.edtBrpartyLdgr, "SHREE FRANCHISE");
        // An explicitly named party gets a row of zeros rather than an empty table.
        assertEquals(List.of("Party Name|Opening|Debit|Credit|Closing", "SHREE FRANCHISE|0.00|0.00|0.00|0.00", "TOTAL|0.00|0.00|0.00"),
                rows(open(filter, R.id.btnBrpartyLdgr), R.id.tblBrPartyLdgrTotal));
        pickDate(filter, R.id.lblBrpartyLdgrFromDate, 2026, 12, 1);
        click(filter, R.id.btnBrpartyLdgr);
        // A From date without a To date is refused, the mirror of the Invoice Register's check.
        waitForToast("Select To Date First...");
    }
}
