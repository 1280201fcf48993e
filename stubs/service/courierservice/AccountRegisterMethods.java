// Part of the stand-in courier web service (see CourierService): the account registers (invoice
// register, party ledger and outstanding) and the inward and outward registers of a branch. Each
// answers with a title, rows and a grand total, computed from the records for the filters sent.
package courierservice;

import static courierservice.CourierData.compareNo;
import static courierservice.CourierData.date;
import static courierservice.CourierData.fields;
import static courierservice.CourierData.inRange;
import static courierservice.CourierData.money;
import static courierservice.CourierData.weight;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AccountRegisterMethods {
    private final CourierData data;

    AccountRegisterMethods(CourierData data) {
        this.data = data;
    }

    /** Whether the document number lies in FromNo..ToNo; a blank end leaves that side open. */
    private static boolean noInRange(String no, Map<String, String> p) {
        return (CourierData.unset(p.get("FromNo")) || compareNo(no, p.get("FromNo").trim()) >= 0)
                && (CourierData.unset(p.get("ToNo")) || compareNo(no, p.get("ToNo").trim()) <= 0);
    }

    private static double num(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }

    private static double sum(List<Map<String, String>> rows, Function<Map<String, String>, Double> value) {
        return rows.stream().mapToDouble(value::apply).sum();
    }

    private static String count(List<?> rows) {
        return String.valueOf(rows.size());
    }

    /** The rows grouped by their date, in date order. */
    private static TreeMap<java.time.LocalDate, List<Map<String, String>>> byDate(List<Map<String, String>> rows) {
        return rows.stream().collect(Collectors.groupingBy(r -> date(r.get("date")), TreeMap::new, Collectors.toList()));
    }

    private String partyName(String accId) {
        return data.find("party", "accId", accId).map(r -> r.get("name")).orElse("");
    }

    // ---------------------------------------------------------------- invoice register

    private static double taxable(Map<String, String> bill) {
        return num(bill, "freight") + num(bill, "fuel") + num(bill, "other");
    }

    private static double gst(Map<String, String> bill) {
        return num(bill, "sgst") + num(bill, "cgst") + num(bill, "igst");
    }

    /** The branch's bills for the bill numbers, dates, account and account type, in date order. */
    private List<Map<String, String>> invoices(Map<String, String> p) {
        String accType = p.get("AccType");
        return data.where("invoice", r -> r.get("regCode").equals(p.get("RegCode")) && noInRange(r.get("billNo"), p)
                        && inRange(r.get("date"), p.get("FromDate"), p.get("ToDate"))
                        && (CourierData.unset(p.get("AccountId")) || r.get("accId").equals(p.get("AccountId").trim()))
                        && (CourierData.unset(accType) || data.find("party", "accId", r.get("accId")).map(a -> a.get("type").equals(accType.trim())).orElse(false)))
                .stream().sorted(Comparator.comparing((Map<String, String> r) -> date(r.get("date")))
                        .thenComparing((a, b) -> compareNo(a.get("billNo"), b.get("billNo"))))
                .collect(Collectors.toList());
    }

    /** One row per account: name, bills, docs, weight, freight, fuel, other, taxable, GST, total, account id. */
    public Map<String, String> BrInvoiceRegisterTotal(Map<String, String> p) {
        List<Map<String, String>> bills = invoices(p);
        Map<String, List<Map<String, String>>> byParty = bills.stream().collect(Collectors.groupingBy(r -> r.get("accId")));
        List<String> rows = byParty.entrySet().stream().sorted(Comparator.comparing(e -> partyName(e.getKey())))
                .map(e -> fields(partyName(e.getKey()), invoiceSums(e.getValue()), e.getKey())).collect(Collectors.toList());
        return CourierData.register("Party Name|Bills|Docs|Weight|Freight|Fuel|Other|Taxable|GST|Total", rows, fields("GRAND TOTAL", invoiceSums(bills)));
    }

    private static String invoiceSums(List<Map<String, String>> bills) {
        return fields(count(bills), String.valueOf((long) sum(bills, r -> num(r, "docs"))), weight(sum(bills, r -> num(r, "weight"))),
                money(sum(bills, r -> num(r, "freight"))), money(sum(bills, r -> num(r, "fuel"))), money(sum(bills, r -> num(r, "other"))),
                money(sum(bills, AccountRegisterMethods::taxable)), money(sum(bills, AccountRegisterMethods::gst)),
                money(sum(bills, r -> taxable(r) + gst(r))));
    }

    /** The bills: number, date, docs, weight, freight, fuel, other, taxable, SGST, CGST, IGST, total. */
    public Map<String, String> BrInvoiceRegisterGen(Map<String, String> p) {
        List<Map<String, String>> bills = invoices(p);
        List<String> rows = bills.stream().map(r -> fields(r.get("billNo"), r.get("date"), r.get("docs"), r.get("weight"), r.get("freight"),
                r.get("fuel"), r.get("other"), money(taxable(r)), r.get("sgst"), r.get("cgst"), r.get("igst"), money(taxable(r) + gst(r))))
                .collect(Collectors.toList());
        String total = fields("GRAND TOTAL", money(sum(bills, r -> num(r, "freight"))), money(sum(bills, r -> num(r, "fuel"))),
                money(sum(bills, r -> num(r, "other"))), money(sum(bills, AccountRegisterMethods::taxable)), money(sum(bills, r -> num(r, "sgst"))),
                money(sum(bills, r -> num(r, "cgst"))), money(sum(bills, r -> num(r, "igst"))), money(sum(bills, r -> taxable(r) + gst(r))));
        return CourierData.register("Bill No.|Date|Docs|Weight|Freight|Fuel|Other|Taxable|SGST|CGST|IGST|Total", rows, total);
    }

    // ---------------------------------------------------------------- party ledger

    /** A ledger entry: a bill (debit, its total) or a receipt (credit). */
    private static final class Entry {
        final String date, type, no, particulars;
        final double debit, credit;

        Entry(String date, String type, String no, String particulars, double debit, double credit) {
            this.date = date;
            this.type = type;
            this.no = no;
            this.particulars = particulars;
            this.debit = debit;
            this.credit = credit;
        }
    }

    /** The account's bills and receipts at the branch, in date order (a day's bills first). */
    private List<Entry> entries(String accId, String regCode) {
        List<Entry> entries = new ArrayList<>();
        data.where("invoice", r -> r.get("accId").equals(accId) && r.get("regCode").equals(regCode)).forEach(r -> entries.add(
                new Entry(r.get("date"), "BILL", r.get("billNo"), r.get("docs") + " DOCS", taxable(r) + gst(r), 0)));
        data.where("receipt", r -> r.get("accId").equals(accId) && r.get("regCode").equals(regCode)).forEach(r -> entries.add(
                new Entry(r.get("date"), "RECEIPT", r.get("receiptNo"), r.get("mode"), 0, num(r, "amount"))));
        entries.sort(Comparator.comparing((Entry e) -> date(e.date)).thenComparing(e -> e.type).thenComparing((a, b) -> compareNo(a.no, b.no)));
        return entries;
    }

    /** The balance before FromDate: the party's opening balance and every entry dated before it. */
    private double opening(String accId, List<Entry> entries, String from) {
        double balance = data.find("party", "accId", accId).map(r -> num(r, "openingBalance")).orElse(0.0);
        for (Entry e : entries) {
            if (from != null && !from.isBlank() && date(e.date).isBefore(date(from))) balance += e.debit - e.credit;
        }
        return balance;
    }

    private static List<Entry> inPeriod(List<Entry> entries, Map<String, String> p) {
        return entries.stream().filter(e -> inRange(e.date, p.get("FromDate"), p.get("ToDate"))).collect(Collectors.toList());
    }

    /**
     * One account's ledger: the OPENING BALANCE row (debit or credit side), then each entry of the
     * period with the running balance, and the period's debit and credit totals with the closing
     * balance.
     */
    public Map<String, String> BrPartyOutStandingGen(Map<String, String> p) {
        String accId = p.get("AccountId") == null ? "" : p.get("AccountId").trim();
        List<Entry> all = entries(accId, p.get("RegCode"));
        double balance = opening(accId, all, p.get("FromDate")), debit = 0, credit = 0;
        List<String> rows = new ArrayList<>();
        rows.add(fields("OPENING BALANCE", balance >= 0 ? money(balance) : "", balance < 0 ? money(-balance) : ""));
        for (Entry e : inPeriod(all, p)) {
            balance += e.debit - e.credit;
            debit += e.debit;
            credit += e.credit;
            rows.add(fields(e.date, e.type, e.no, e.particulars, e.debit == 0 ? "" : money(e.debit), e.credit == 0 ? "" : money(e.credit), money(balance)));
        }
        return CourierData.register("Date|Type|Doc No.|Particulars|Debit|Credit|Balance", rows, fields("TOTAL", money(debit), money(credit), money(balance)));
    }

    /**
     * One row per account of the branch (or the one asked for): name, account id, opening balance,
     * the period's debits and credits, closing balance. Accounts with nothing to show are left out
     * of the list of all.
     */
    public Map<String, String> BrPartyOutStandingTotal(Map<String, String> p) {
        String accId = p.get("AccountId");
        List<String> rows = new ArrayList<>();
        double debits = 0, credits = 0, closing = 0;
        for (Map<String, String> party : data.where("party", r -> r.get("regCode").equals(p.get("RegCode"))
                && (CourierData.unset(accId) || r.get("accId").equals(accId.trim()))).stream().sorted(Comparator.comparing(r -> r.get("name")))
                .collect(Collectors.toList())) {
            List<Entry> all = entries(party.get("accId"), p.get("RegCode")), period = inPeriod(all, p);
            double opening = opening(party.get("accId"), all, p.get("FromDate"));
            double debit = period.stream().mapToDouble(e -> e.debit).sum(), credit = period.stream().mapToDouble(e -> e.credit).sum();
            if (CourierData.unset(accId) && opening == 0 && period.isEmpty()) continue;
            rows.add(fields(party.get("name"), party.get("accId"), money(opening), money(debit), money(credit), money(opening + debit - credit)));
            debits += debit;
            credits += credit;
            closing += opening + debit - credit;
        }
        return CourierData.register("Party Name|Opening|Debit|Credit|Closing", rows, fields("TOTAL", money(debits), money(credits), money(closing)));
    }

    // ---------------------------------------------------------------- inward register

    private List<Map<String, String>> inward(Map<String, String> p, String type, Predicate<Map<String, String>> filter) {
        return data.where("inward", r -> r.get("regCode").equals(p.get("RegCode")) && r.get("type").equals(type)
                        && (CourierData.unset(p.get("AccountId")) || r.get("accId").equals(p.get("AccountId").trim())) && noInRange(r.get("inwardNo"), p)
                        && inRange(r.get("date"), p.get("FromDate"), p.get("ToDate")) && filter.test(r))
                .stream().sorted((a, b) -> compareNo(a.get("inwardNo"), b.get("inwardNo"))).collect(Collectors.toList());
    }

    private List<Map<String, String>> cargoInward(Map<String, String> p) {
        return inward(p, "CARGO", r -> (CourierData.unset(p.get("FromCity")) || r.get("fromCity").equalsIgnoreCase(p.get("FromCity").trim()))
                && (CourierData.unset(p.get("TMode")) || r.get("tmode").equalsIgnoreCase(p.get("TMode").trim())));
    }

    private static String cargoSums(List<Map<String, String>> rows) {
        return fields(count(rows), weight(sum(rows, r -> num(r, "weight"))), money(sum(rows, r -> num(r, "charges"))));
    }

    /** Cargo inward by day: date, inwards, weight, charges. */
    public Map<String, String> BrInwardRegisterCargoTotal(Map<String, String> p) {
        List<Map<String, String>> rows = cargoInward(p);
        List<String> days = byDate(rows).values().stream().map(d -> fields(d.get(0).get("date"), cargoSums(d))).collect(Collectors.toList());
        return CourierData.register("Date|Inwards|Weight|Charges", days, fields("TOTAL", cargoSums(rows)));
    }

    /** Cargo inward lines, 5 a page: inward no, party, from city, C.Note, AWB, weight, mode, pieces, charges. */
    public Map<String, String> BrInwardRegisterCargoGen(Map<String, String> p) {
        List<Map<String, String>> rows = cargoInward(p);
        List<String> page = CourierData.page(rows, r -> r.get("inwardNo"), 5, p.get("CurDoc"), p.get("Action")).stream()
                .map(r -> fields(r.get("inwardNo"), partyName(r.get("accId")), r.get("fromCity"), r.get("cnote"), r.get("awbNo"), r.get("weight"),
                        r.get("tmode"), r.get("pieces"), r.get("charges"))).collect(Collectors.toList());
        return CourierData.register("Inward No.|Cargo Party|From City|C.Note|AWB No.|Weight|T.Mode|Pieces|Charges", page,
                fields("TOTAL (" + rows.size() + " INWARDS)", String.valueOf((long) sum(rows, r -> num(r, "pieces"))), money(sum(rows, r -> num(r, "charges")))));
    }

    private static String localSums(List<Map<String, String>> rows) {
        return fields(count(rows), String.valueOf(rows.stream().map(r -> r.get("accId")).distinct().count()),
                String.valueOf((long) sum(rows, r -> num(r, "pieces"))), weight(sum(rows, r -> num(r, "weight"))), money(sum(rows, r -> num(r, "charges"))));
    }

    /** Local (franchisee) inward by day: date, inwards, franchisees, pieces, weight, charges. */
    public Map<String, String> BrInwardRegisterLocalTotal(Map<String, String> p) {
        List<Map<String, String>> rows = inward(p, "LOCAL", r -> true);
        List<String> days = byDate(rows).values().stream().map(d -> fields(d.get(0).get("date"), localSums(d))).collect(Collectors.toList());
        return CourierData.register("Date|Inwards|Franchisees|Pieces|Weight|Charges", days, fields("TOTAL", localSums(rows)));
    }

    /** Local inward lines, 5 a page: inward no, franchisee, from city, C.Note, mode, pieces, weight, charges. */
    public Map<String, String> BrInwardRegisterLocalGen(Map<String, String> p) {
        List<Map<String, String>> rows = inward(p, "LOCAL", r -> true);
        List<String> page = CourierData.page(rows, r -> r.get("inwardNo"), 5, p.get("CurDoc"), p.get("Action")).stream()
                .map(r -> fields(r.get("inwardNo"), partyName(r.get("accId")), r.get("fromCity"), r.get("cnote"), r.get("tmode"), r.get("pieces"),
                        r.get("weight"), r.get("charges"))).collect(Collectors.toList());
        return CourierData.register("Inward No.|Franchisee|From City|C.Note|T.Mode|Pieces|Weight|Charges", page, fields("TOTAL (" + rows.size() + " INWARDS)", "",
                String.valueOf((long) sum(rows, r -> num(r, "pieces"))), weight(sum(rows, r -> num(r, "weight"))), money(sum(rows, r -> num(r, "charges")))));
    }

    // ---------------------------------------------------------------- outward register

    /**
     * The branch's outward lines of the type for the filters, in outward number order. The party is
     * a delivery boy's code or a carrier's account; "" or "0" means any, and the screens' own
     * entries NO DELIVERY BOY / NO CARGO PARTY pick the lines sent without one.
     */
    private List<Map<String, String>> outward(Map<String, String> p, String type, String party, String none) {
        return data.where("outward", r -> r.get("regCode").equals(p.get("RegCode")) && r.get("type").equals(type)
                        && (CourierData.unset(party) || r.get("accId").equals(party.trim().equals(none) ? "" : party.trim())) && noInRange(r.get("outwardNo"), p)
                        && inRange(r.get("date"), p.get("FromDate"), p.get("ToDate"))
                        && (CourierData.unset(p.get("DestCity")) || r.get("destCity").equalsIgnoreCase(p.get("DestCity").trim()))
                        && (!"1".equals(p.get("WithAmt")) || num(r, "crossingAmt") > 0) && (!"1".equals(p.get("WithoutAmt")) || num(r, "crossingAmt") == 0)
                        && (!"1".equals(p.get("HavingClientInfo")) || r.get("clientInfo").equals("Y"))
                        && (!"1".equals(p.get("PendingOnly")) || r.get("manifested").equals("N")))
                .stream().sorted((a, b) -> compareNo(a.get("outwardNo"), b.get("outwardNo"))).collect(Collectors.toList());
    }

    private static String outwardSums(List<Map<String, String>> rows) {
        return fields(String.valueOf((long) sum(rows, r -> num(r, "pieces"))), weight(sum(rows, r -> num(r, "weight"))),
                money(sum(rows, r -> num(r, "crossingAmt"))));
    }

    /** By day: date, C.Notes, pieces, weight, crossing amount. */
    private static Map<String, String> outwardTotal(List<Map<String, String>> rows) {
        List<String> days = byDate(rows).values().stream().map(d -> fields(d.get(0).get("date"), count(d), outwardSums(d))).collect(Collectors.toList());
        return CourierData.register("Date|C.Notes|Pieces|Weight|Crossing Amt.", days, fields("TOTAL", count(rows), outwardSums(rows)));
    }

    /** 200 a page: outward no, date, name, destination, C.Note, voucher, pieces, weight, crossing amount. */
    private static Map<String, String> outwardGen(Map<String, String> p, List<Map<String, String>> rows, String partyTitle,
                                                  Function<String, String> name) {
        List<String> page = CourierData.page(rows, r -> r.get("outwardNo"), 200, p.get("CurDoc"), p.get("Action")).stream()
                .map(r -> fields(r.get("outwardNo"), r.get("date"), name.apply(r.get("accId")), r.get("destCity"), r.get("cnote"),
                        r.get("manifested").equals("N") ? "PENDING" : "MANIFESTED", r.get("pieces"), r.get("weight"), r.get("crossingAmt")))
                .collect(Collectors.toList());
        return CourierData.register("Outward No.|Date|" + partyTitle + "|Dest. City|C.Note|Voucher|Pieces|Weight|Crossing Amt.", page,
                fields("TOTAL (" + rows.size() + " C.NOTES)", outwardSums(rows)));
    }

    private String dboyName(String code) {
        return code.isEmpty() ? "NO DELIVERY BOY" : data.find("dboy", "code", code).map(r -> r.get("name")).orElse(code);
    }

    public Map<String, String> BrOutwardLocalTotal(Map<String, String> p) {
        return outwardTotal(outward(p, "LOCAL", p.get("DeliveredBy"), "NO DELIVERY BOY"));
    }

    public Map<String, String> BrOutwardLocalGen(Map<String, String> p) {
        return outwardGen(p, outward(p, "LOCAL", p.get("DeliveredBy"), "NO DELIVERY BOY"), "Delivery Boy", this::dboyName);
    }

    public Map<String, String> BrOutwardTransTotal(Map<String, String> p) {
        return outwardTotal(outward(p, "TRANS", p.get("AccountId"), "NO CARGO PARTY"));
    }

    public Map<String, String> BrOutwardTransGen(Map<String, String> p) {
        return outwardGen(p, outward(p, "TRANS", p.get("AccountId"), "NO CARGO PARTY"), "Cargo Party",
                acc -> acc.isEmpty() ? "NO CARGO PARTY" : partyName(acc));
    }
}
