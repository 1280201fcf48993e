/*
 * Signs in as a customer and checks its Invoice Register and Account Ledger screens row by row,
 * comparing each table row as pipe-separated cells. Date ranges are picked in the date dialogs
 * before Show is tapped. The last ledger test edits the user and party rows in the service data,
 * which sets up a second customer with a credit opening.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

import java.util.List;

/** The customer's Invoice Register and Account Ledger, from the customer menu. */
public class ClientAccountRegistersTest extends RegisterTest {

    /**
     * Taps Show and returns the table's rows, header first, as they stand after the click.
     */
    private List<String> show(Activity screen, int tableId) {
        click(screen, R.id.btnRptBookRegShow);
        return rows(screen, tableId);
    }

    @Test
    public void customerSeesItsInvoicesForTheRangeWithTheGrandTotal() {
        ClientInvoiceRegister screen = openMenu(signIn("cust1", "cust123"), R.id.tblClientHome, "Invoice\nRegister");
        pickDate(screen, R.id.lblBrInvoiceRegFromDate, 2026, 11, 1);
        pickDate(screen, R.id.lblBrInvoiceRegToDate, 2026, 12, 31);
        // The grand total sums each money column: freight 5200.00 + 3100.00 = 8300.00, and total
        // 6867.60 + 4082.80 = 10950.40.
        assertEquals(List.of("Bill No.|Date|Docs|Weight|Freight|Fuel|Other|Taxable|SGST|CGST|IGST|Total",
                "B-2611|30/11/2026|14|38.500|5200.00|520.00|100.00|5820.00|523.80|523.80|0.00|6867.60",
                "B-2701|15/12/2026|9|20.250|3100.00|310.00|50.00|3460.00|311.40|311.40|0.00|4082.80",
                "GRAND TOTAL|8300.00|830.00|150.00|9280.00|835.20|835.20|0.00|10950.40"), show(screen, R.id.tblAccountBillRegDisplay));
    }

    @Test
    public void invoiceRegisterTakesBothDatesOrNone() {
        ClientInvoiceRegister screen = openMenu(signIn("cust1", "cust123"), R.id.tblClientHome, "Invoice\nRegister");
        // No range: every bill of the account, none of another account's.
        List<String> all = show(screen, R.id.tblAccountBillRegDisplay);
        // The header, two bills and the grand total make four rows.
        assertEquals(4, all.size());
        assertEquals("GRAND TOTAL|8300.00|830.00|150.00|9280.00|835.20|835.20|0.00|10950.40", all.get(3));
        pickDate(screen, R.id.lblBrInvoiceRegFromDate, 2026, 12, 1);
        screen.findViewById(R.id.btnRptBookRegShow).performClick();
        // A From date on its own is refused until a To date is picked.
        waitForToast("Select To Date First...");
        pickDate(screen, R.id.lblBrInvoiceRegToDate, 2026, 12, 10);
        // 1 to 10 December holds no bill, so only the header and a zero grand total remain.
        assertEquals(List.of("Bill No.|Date|Docs|Weight|Freight|Fuel|Other|Taxable|SGST|CGST|IGST|Total",
                "GRAND TOTAL|0.00|0.00|0.00|0.00|0.00|0.00|0.00|0.00"), show(screen, R.id.tblAccountBillRegDisplay));
    }

    @Test
    public void customerLedgerCarriesTheEarlierEntriesIntoTheOpeningBalance() {
        ClientAccountLedger screen = openMenu(signIn("cust1", "cust123"), R.id.tblClientHome, "Account\nLedger");
        pickDate(screen, R.id.lblClientACLRegFromDate, 2026, 12, 1);
        pickDate(screen, R.id.lblClientACLRegToDate, 2026, 12, 31);
        // Opening 12500.00 plus the bill of 30/11 (6867.60); then the receipt and the bill in date order.
        assertEquals(List.of("Date|Type|Doc No.|Particulars|Debit|Credit|Balance",
                "Opening Balance|19367.60",
                "05/12/2026|RECEIPT|R-501|CHEQUE||10000.00|9367.60",
                "15/12/2026|BILL|B-2701|9 DOCS|4082.80||13450.40",
                "TOTAL|4082.80|10000.00|13450.40"), show(screen, R.id.tblBrPartyLdgrDetail));
    }

    @Test
    public void ledgerWithoutRangeStartsFromThePartysOpeningAndShowsACreditOpeningOnTheCreditSide() {
        // The access pattern is changed before sign-in, so this customer signs in with it.
        service.data.find("user", "loginId", "cust2").get().put("accessPattern", "1111");
        ClientAccountLedger screen = openMenu(signIn("cust2", "cust456"), R.id.tblClientHome, "Account\nLedger");
        // A negative opening is a credit: it shows as 500.00 in the Credit column with Debit left
        // empty.
        service.data.find("party", "accId", "5002").get().put("openingBalance", "-500.00");
        // -500.00 + 2336.40 = 1836.40, and the receipt of 2336.40 brings the balance back to
        // -500.00.
        assertEquals(List.of("Date|Type|Doc No.|Particulars|Debit|Credit|Balance",
                "Opening Balance||500.00",
                "30/11/2026|BILL|B-2612|6 DOCS|2336.40||1836.40",
                "10/12/2026|RECEIPT|R-502|CASH||2336.40|-500.00",
                "TOTAL|2336.40|2336.40|-500.00"), show(screen, R.id.tblBrPartyLdgrDetail));
        // From 01/12: the bill of 30/11 moves into the opening balance; nothing after the To date.
        pickDate(screen, R.id.lblClientACLRegFromDate, 2026, 12, 1);
        pickDate(screen, R.id.lblClientACLRegToDate, 2026, 12, 9);
        // Opening -500.00 + 2336.40 = 1836.40; there are no entries from 1 to 9 December, so both
        // totals are 0.00.
        assertEquals(List.of("Date|Type|Doc No.|Particulars|Debit|Credit|Balance", "Opening Balance|1836.40",
                "TOTAL|0.00|0.00|1836.40"), show(screen, R.id.tblBrPartyLdgrDetail));
    }
}
