// Part of the stand-in courier web service (see CourierService): the booking registers (totals per
// day and the paged bookings), the delivery status report, the DRS scan status and the pickup
// register, each computed from the records for the branch of the RegCode sent.
package courierservice;

import static courierservice.CourierData.fields;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BookingRegisterMethods {
    /** Rows a page of the paged registers holds: the screens show Next only on a full page. */
    static final int PAGE = 200;

    private final CourierData data;
    /** Gives each consignment's status by the same rule as tracking. */
    private final TrackingMethods tracking;

    BookingRegisterMethods(CourierData data) {
        this.data = data;
        this.tracking = new TrackingMethods(data);
    }

    private static boolean matches(String filter, String value) {
        return CourierData.unset(filter) || filter.trim().equalsIgnoreCase(value);
    }

    /** Rows ordered by date (dd/MM/yyyy read as a date), then by the number in column no. */
    private static Comparator<Map<String, String>> byDate(String no) {
        return Comparator.<Map<String, String>, java.time.LocalDate>comparing(r -> CourierData.date(r.get("date")))
                .thenComparing((a, b) -> CourierData.compareNo(a.get(no), b.get(no)));
    }

    /**
     * The branch's bookings for the register filters: BookingType (CASH/CREDIT), AccountId, the
     * date range, TMode, DocType (D/P) and destName; a blank filter means all.
     */
    private List<Map<String, String>> bookings(Map<String, String> p) {
        return data.where("booking", r -> r.get("regCode").equals(p.get("RegCode")) && matches(p.get("BookingType"), r.get("bookingType"))
                && matches(p.get("AccountId"), r.get("accId")) && CourierData.inRange(r.get("date"), p.get("FromDate"), p.get("ToDate"))
                && matches(p.get("TMode"), r.get("tmode")) && matches(p.get("DocType"), r.get("docType"))
                && matches(p.get("destName"), r.get("destination")));
    }

    private static double sum(List<Map<String, String>> rows, String column) {
        return rows.stream().mapToDouble(r -> Double.parseDouble(r.get(column))).sum();
    }

    /** One row per day with bookings: date, documents, weight, amount; and their grand total. */
    public Map<String, String> BrCounterBookingTotal(Map<String, String> p) {
        List<Map<String, String>> bookings = bookings(p);
        bookings.sort(byDate("cnote"));
        Map<String, List<Map<String, String>>> days = bookings.stream()
                .collect(Collectors.groupingBy(r -> r.get("date"), LinkedHashMap::new, Collectors.toList()));
        List<String> rows = new ArrayList<>();
        days.forEach((day, list) -> rows.add(fields(day, String.valueOf(list.size()), CourierData.weight(sum(list, "weight")),
                CourierData.money(sum(list, "amount")))));
        return CourierData.register("Date|Docs|Weight|Amount", rows, fields("Total", String.valueOf(bookings.size()),
                CourierData.weight(sum(bookings, "weight")), CourierData.money(sum(bookings, "amount"))));
    }

    /**
     * The bookings themselves, a page of 200 in C.Note order (CurDoc and Action page it; DataFormat
     * and CurDate, sent by some screens, change nothing); the grand total covers every page.
     */
    public Map<String, String> BrCounterBookingDetail(Map<String, String> p) {
        List<Map<String, String>> bookings = bookings(p);
        bookings.sort((a, b) -> CourierData.compareNo(a.get("cnote"), b.get("cnote")));
        List<String> rows = CourierData.page(bookings, r -> r.get("cnote"), PAGE, p.get("CurDoc"), p.get("Action")).stream()
                .map(r -> fields(r.get("cnote"), r.get("date"), r.get("sender"), r.get("tmode"), r.get("docType"), r.get("destination"),
                        r.get("receiver"), r.get("pieces"), r.get("weight"), r.get("amount")))
                .collect(Collectors.toList());
        int pieces = bookings.stream().mapToInt(r -> Integer.parseInt(r.get("pieces"))).sum();
        return CourierData.register("C.Note|Date|Sender|Mode|Type|Destination|Receiver|Pcs|Weight|Amount", rows,
                fields("Total Docs : " + bookings.size(), String.valueOf(pieces), CourierData.weight(sum(bookings, "weight")),
                        CourierData.money(sum(bookings, "amount"))));
    }

    /** The branch's bookings in the range, for AccountId and Destination, with their status; 200 a page. */
    public Map<String, String> BrDocStatus(Map<String, String> p) {
        List<Map<String, String>> bookings = data.where("booking", r -> r.get("regCode").equals(p.get("RegCode"))
                && CourierData.inRange(r.get("date"), p.get("FromDate"), p.get("ToDate")) && matches(p.get("AccountId"), r.get("accId"))
                && matches(p.get("Destination"), r.get("destination")));
        bookings.sort((a, b) -> CourierData.compareNo(a.get("cnote"), b.get("cnote")));
        List<String> rows = new ArrayList<>();
        for (Map<String, String> r : CourierData.page(bookings, b -> b.get("cnote"), PAGE, p.get("CurDoc"), p.get("Action"))) {
            String[] status = tracking.status(r.get("cnote"));
            rows.add(fields(r.get("cnote"), r.get("date"), r.get("sender"), r.get("destination"), r.get("receiver"), r.get("pieces"),
                    r.get("weight"), status[0], status[1]));
        }
        return CourierData.register("C.Note|Date|Sender|Destination|Receiver|Pcs|Weight|Status|Status Date", rows, "");
    }

    /**
     * The branch's DRS sheets for the filters: the number range (when both ends are given), the
     * date range, DelBoy (the delivery boy's code), DelArea and ScanPending "1" (no scan yet).
     */
    private List<Map<String, String>> sheets(Map<String, String> p) {
        String from = p.get("FromNo"), to = p.get("ToNo");
        boolean numbers = from != null && !from.isBlank() && to != null && !to.isBlank();
        List<Map<String, String>> sheets = data.where("drs", r -> r.get("regCode").equals(p.get("RegCode"))
                && CourierData.inRange(r.get("date"), p.get("FromDate"), p.get("ToDate")) && matches(p.get("DelBoy"), r.get("dboy"))
                && matches(p.get("DelArea"), r.get("area")) && (!"1".equals(p.get("ScanPending")) || r.get("scanId").isEmpty())
                && (!numbers || CourierData.compareNo(r.get("drsNo"), from.trim()) >= 0 && CourierData.compareNo(r.get("drsNo"), to.trim()) <= 0));
        sheets.sort(byDate("drsNo"));
        return sheets;
    }

    private static long pending(List<Map<String, String>> sheets) {
        return sheets.stream().filter(r -> r.get("scanId").isEmpty()).count();
    }

    /** One row per day: the DRS sheets and how many wait for their scan. */
    public Map<String, String> BrDrsScanStatusTotal(Map<String, String> p) {
        List<Map<String, String>> sheets = sheets(p);
        List<String> rows = new ArrayList<>();
        sheets.stream().collect(Collectors.groupingBy(r -> r.get("date"), LinkedHashMap::new, Collectors.toList()))
                .forEach((day, list) -> rows.add(fields(day, String.valueOf(list.size()), String.valueOf(pending(list)))));
        return CourierData.register("Date|Total DRS|Scan Pending", rows, fields("Total", String.valueOf(sheets.size()), String.valueOf(pending(sheets))));
    }

    /** The DRS sheets: number, date, delivery boy, area, consignments on it, scan state. */
    public Map<String, String> BrDrsScanStatusGen(Map<String, String> p) {
        List<Map<String, String>> sheets = sheets(p);
        List<String> rows = sheets.stream().map(r -> fields(r.get("drsNo"), r.get("date"),
                data.where("dboy", d -> d.get("code").equals(r.get("dboy")) && d.get("regCode").equals(r.get("regCode"))).stream()
                        .map(d -> d.get("name")).findFirst().orElse(r.get("dboy")),
                r.get("area"), String.valueOf(data.where("drsline", l -> l.get("drsNo").equals(r.get("drsNo"))).size()),
                r.get("scanId").isEmpty() ? "PENDING" : "SCANNED")).collect(Collectors.toList());
        return CourierData.register("DRS No|Date|Delivery Boy|Area|Docs|Scan", rows,
                fields("Total DRS : " + sheets.size(), "Pending : " + pending(sheets)));
    }

    /**
     * The branch's pickups in the range, for AccountId and EntryId (the mobile user), grouped by
     * reportType USER, ACCOUNT or DATE: rows sorted by the group key, each row the key, the two
     * other dimensions, pieces, weight and description; one sub-total per group in group order.
     */
    public Map<String, String> BrPickUpReport(Map<String, String> p) {
        Function<Map<String, String>, String> date = r -> r.get("date");
        Function<Map<String, String>, String> user = r -> data.find("mobileuser", "userId", r.get("userId")).map(u -> u.get("name"))
                .orElse(r.get("userId"));
        Function<Map<String, String>, String> party = r -> data.find("party", "accId", r.get("accId")).map(a -> a.get("name"))
                .orElse(r.get("accId"));
        String type = String.valueOf(p.get("reportType"));
        List<Function<Map<String, String>, String>> columns = type.equals("USER") ? List.of(user, date, party)
                : type.equals("ACCOUNT") ? List.of(party, date, user) : type.equals("DATE") ? List.of(date, user, party)
                : List.of(r -> "", date, party);
        String title = type.equals("ACCOUNT") ? "Date|User Name" : type.equals("DATE") ? "User Name|Party Name" : "Date|Party Name";
        Predicate<Map<String, String>> chosen = r -> r.get("regCode").equals(p.get("RegCode"))
                && CourierData.inRange(r.get("date"), p.get("fromDate"), p.get("toDate")) && matches(p.get("AccountId"), r.get("accId"))
                && matches(p.get("EntryId"), r.get("userId"));
        Comparator<Map<String, String>> order = type.equals("DATE") ? byDate("pickupId")
                : Comparator.comparing(columns.get(0)).thenComparing(byDate("pickupId"));
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
        data.where("pickup", chosen).stream().sorted(order)
                .forEach(r -> groups.computeIfAbsent(columns.get(0).apply(r), k -> new ArrayList<>()).add(r));
        List<String> rows = new ArrayList<>(), subTotals = new ArrayList<>();
        List<Map<String, String>> every = new ArrayList<>();
        groups.forEach((key, list) -> {
            list.forEach(r -> rows.add(fields(key, columns.get(1).apply(r), columns.get(2).apply(r), r.get("pieces"), r.get("weight"),
                    r.get("description"))));
            subTotals.add(fields(key, "Sub Total", pieces(list), CourierData.weight(sum(list, "weight"))));
            every.addAll(list);
        });
        Map<String, String> result = CourierData.register(title + "|Pieces|Weight", rows, fields("Grand Total", pieces(every),
                CourierData.weight(sum(every, "weight"))));
        result.put("BrBoookRegSubTotal", String.join("~", subTotals));
        return result;
    }

    private static String pieces(List<Map<String, String>> rows) {
        return String.valueOf(rows.stream().mapToInt(r -> Integer.parseInt(r.get("pieces"))).sum());
    }
}
