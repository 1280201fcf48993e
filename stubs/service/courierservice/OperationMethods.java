// Part of the stand-in courier web service (see CourierService): the branch's operations. They
// save into the tables the lookups and reports read: cash bookings (booking and a BOOKED track
// event), DRS completion (drsline, scan), hand written DRS (drs, drsline, scan), POD (pod, scan),
// RTO (rto), touch signatures (sign) and pickup requests (pickup).
package courierservice;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class OperationMethods {
    private final CourierData data;

    OperationMethods(CourierData data) {
        this.data = data;
    }

    private static Map<String, String> area(String status) {
        return Map.of("Area", status);
    }

    /** The fields of a "~"-joined request value, trailing blanks kept. */
    private static String[] split(String value, String separator) {
        return value == null ? new String[0] : value.split(separator, -1);
    }

    /** One past the largest number in the column (ids and document numbers are numeric). */
    private String nextNo(String table, String column, String first) {
        return nextNo(data.rows(table), column, first);
    }

    /** One past the largest number in the rows' column, or first when they have none. */
    private static String nextNo(List<Map<String, String>> rows, String column, String first) {
        return String.valueOf(rows.stream().map(r -> r.get(column)).filter(v -> v.matches("\\d{1,18}"))
                .mapToLong(Long::parseLong).max().orElse(Long.parseLong(first) - 1) + 1);
    }

    private static String today() {
        return LocalDate.now().format(CourierData.DATE);
    }

    private static String now() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    /** The Base64 text of an uploaded image without the encoder's line breaks; null if it is no Base64. */
    private static String image(String base64) {
        String text = base64 == null ? "" : base64.replaceAll("\\s", "");
        try {
            return Base64.getDecoder().decode(text).length > 0 ? text : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores the image as the scan of that type, replacing the image of the scan named, and gives its id. */
    private String saveScan(String scanId, String type, String image) {
        Optional<Map<String, String>> scan = scanId.isEmpty() ? Optional.empty() : data.find("scan", "scanId", scanId);
        if (scan.isPresent()) {
            scan.get().put("image", image);
            return scanId;
        }
        return data.add("scan", nextNo("scan", "scanId", "8001"), type, image).get("scanId");
    }

    private void removeScan(String scanId) {
        data.rows("scan").removeIf(r -> !scanId.isEmpty() && r.get("scanId").equals(scanId));
    }

    private Optional<Map<String, String>> booking(String cnote) {
        return data.find("booking", "cnote", cnote == null ? "" : cnote.trim());
    }

    private String partyName(String accId) {
        return data.find("party", "accId", accId).map(r -> r.get("name")).orElse("Select One");
    }

    private static double number(String text) {
        return text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
    }

    private static double round2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    // ---- Cash counter booking ----

    /** Area: next C.Note|SGST %|CGST %|IGST %|default weight of the branch; ERROR for a branch without defaults. */
    public Map<String, String> BrBookingData(Map<String, String> p) {
        Optional<Map<String, String>> d = data.find("bookingdefault", "regCode", String.valueOf(p.get("RegCode")));
        if (d.isEmpty()) return area("ERROR");
        List<Map<String, String>> own = data.where("booking", r -> r.get("regCode").equals(p.get("RegCode")));
        String next = nextNo(own, "cnote", d.get().get("firstCnote"));
        return area(CourierData.fields(next, d.get().get("sgst"), d.get().get("cgst"), d.get().get("igst"), d.get().get("weight")));
    }

    /**
     * Books a CASH consignment (account 0) with a BOOKED track event. The amount is computed from the
     * charges and the tax rates sent: insurance = declared value x ins % / 100; sub-total = courier +
     * POD + delivery + insurance; fuel = sub-total x fuel % / 100; the taxes (SGST + CGST + IGST %) on
     * sub-total + fuel. DUPLICATE for a C.Note booked before, NOTFOUND for a branch without booking
     * defaults, ERROR for a detail that does not parse or an unknown destination or mode.
     */
    public Map<String, String> CashBooking(Map<String, String> p) {
        String regCode = String.valueOf(p.get("RegCode"));
        String[] c = split(p.get("CnoteDetail"), "~"), s = split(p.get("SenderDetail"), "~");
        String[] r = split(p.get("ReceiverDetail"), "~"), t = split(p.get("TaxChargesDetail"), "~");
        if (c.length != 7 || s.length != 6 || r.length != 7 || t.length != 13) return area("ERROR");
        if (booking(c[4]).isPresent()) return area("DUPLICATE");
        if (data.find("bookingdefault", "regCode", regCode).isEmpty()) return area("NOTFOUND");
        String docType = c[2].equals("DOCUMENTS") ? "D" : c[2].equals("PARCEL") ? "P" : null;
        if (c[4].trim().isEmpty() || docType == null || data.find("destination", "city", c[0]).isEmpty()
                || data.find("tmode", "name", c[1]).isEmpty() || s[0].isEmpty() || r[0].isEmpty()) {
            return area("ERROR");
        }
        double weight, amount;
        int pieces;
        String date;
        try {
            date = CourierData.date(c[3]).format(CourierData.DATE);
            weight = Double.parseDouble(c[5]);
            pieces = Integer.parseInt(c[6].trim());
            double insurance = round2(number(t[0]) * number(t[4]) / 100);
            double subTotal = number(t[1]) + number(t[2]) + number(t[3]) + insurance;
            double withFuel = subTotal + round2(subTotal * number(t[7]) / 100);
            amount = withFuel + round2(withFuel * (number(t[10]) + number(t[11]) + number(t[12])) / 100);
        } catch (RuntimeException e) {
            return area("ERROR");
        }
        if (weight <= 0 || pieces <= 0) return area("ERROR");
        data.add("booking", c[4].trim(), regCode, date, "CASH", "0", c[0], c[1], docType, CourierData.weight(weight),
                String.valueOf(pieces), s[0], r[0], r[3], r[4], "CASH", CourierData.money(amount));
        String city = data.find("centre", "regCode", regCode).map(x -> x.get("city")).orElse(regCode);
        data.add("track", c[4].trim(), date, now(), city, "BOOKED", "BOOKED AT " + city);
        return area("SUCCESS");
    }

    // ---- DRS ----

    private Optional<Map<String, String>> drs(String drsNo, String regCode) {
        return data.rows("drs").stream().filter(r -> r.get("drsNo").equals(drsNo) && r.get("regCode").equals(regCode)).findFirst();
    }

    /**
     * Area "NOT FOUND" for a DRS number the branch does not have; else Add1 drsId|date and Area the
     * lines cnote|refNo|receiver|centre|status|proof|notes joined by "~" (centre: the receiver's city).
     */
    public Map<String, String> DRSDetail(Map<String, String> p) {
        Optional<Map<String, String>> drs = drs(p.get("paramDrsNo"), p.get("RegCode"));
        if (drs.isEmpty()) return area("NOT FOUND");
        String lines = data.where("drsline", l -> l.get("drsNo").equals(drs.get().get("drsNo"))).stream().map(l -> {
            Map<String, String> b = booking(l.get("cnote")).orElse(Map.of());
            return CourierData.fields(l.get("cnote"), b.getOrDefault("refNo", ""), b.getOrDefault("receiver", ""),
                    b.getOrDefault("receiverCity", ""), l.get("status"), l.get("proof"), l.get("notes"));
        }).collect(Collectors.joining("~"));
        Map<String, String> result = new LinkedHashMap<>();
        result.put("Add1", CourierData.fields(drs.get().get("drsId"), drs.get().get("date")));
        result.put("Area", lines);
        return result;
    }

    /**
     * Completes the DRS named by DrsNo and DrsID: each row cnote|status|proof|notes of DrsData sets
     * its line, and a photo sent becomes the DRS's scan. ERROR (nothing saved) for an unknown DRS, a
     * C.Note not on it, a blank status or an image that is no Base64.
     */
    public Map<String, String> CompDRS(Map<String, String> p) {
        Optional<Map<String, String>> drs = drs(p.get("DrsNo"), p.get("RegCode")).filter(d -> d.get("drsId").equals(p.get("DrsID")));
        String photo = image(p.get("paramImage"));
        if (drs.isEmpty() || photo == null && !String.valueOf(p.get("paramImage")).isBlank()) return area("ERROR");
        List<String[]> rows = new ArrayList<>();
        for (String row : split(p.get("DrsData"), "~")) {
            String[] f = row.split("\\|", -1);
            if (f.length != 4 || f[1].trim().isEmpty() || data.where("drsline", l -> l.get("drsNo").equals(drs.get().get("drsNo"))
                    && l.get("cnote").equals(f[0])).isEmpty()) {
                return area("ERROR");
            }
            rows.add(f);
        }
        for (String[] f : rows) {
            data.where("drsline", l -> l.get("drsNo").equals(drs.get().get("drsNo")) && l.get("cnote").equals(f[0])).forEach(l -> {
                l.put("status", f[1].trim());
                l.put("proof", f[2].trim());
                l.put("notes", f[3].trim());
            });
        }
        if (photo != null) drs.get().put("scanId", saveScan(drs.get().get("scanId"), "drs", photo));
        return area("SUCCESS");
    }

    /**
     * Creates a manual DRS of today (next drsNo and drsId, no delivery boy or area) with a PENDING
     * line for each C.Note of the comma-joined list and the photo as its scan. ERROR without C.Notes
     * or without a photo.
     */
    public Map<String, String> HandDRS(Map<String, String> p) {
        String photo = image(p.get("paramImage"));
        List<String> cnotes = new ArrayList<>();
        for (String cnote : split(p.get("CnoteList"), ",")) {
            if (!cnote.trim().isEmpty() && !cnotes.contains(cnote.trim())) cnotes.add(cnote.trim());
        }
        if (photo == null || cnotes.isEmpty()) return area("ERROR");
        String drsNo = nextNo("drs", "drsNo", "501");
        String scanId = saveScan("", "manual", photo);
        data.add("drs", drsNo, nextNo("drs", "drsId", "9501"), "manual", String.valueOf(p.get("RegCode")), today(), now(), "", "", scanId);
        cnotes.forEach(cnote -> data.add("drsline", drsNo, cnote, "PENDING", "", ""));
        return area("SUCCESS");
    }

    // ---- POD and RTO ----

    /**
     * The document fields the POD and RTO screens show: cnote|refNo|date|origin|destination|weight|
     * volume weight|mode|pieces|receiver; blank when the C.Note is not booked.
     */
    private String document(String cnote) {
        return booking(cnote).map(b -> CourierData.fields(b.get("cnote"), b.get("refNo"), b.get("date"),
                data.find("centre", "regCode", b.get("regCode")).map(x -> x.get("city")).orElse(""), b.get("destination"),
                b.get("weight"), CourierData.weight(0), b.get("tmode"), b.get("pieces"), b.get("receiver"))).orElse("");
    }

    private Optional<Map<String, String>> entry(String table, String cnote, String regCode) {
        return data.rows(table).stream().filter(r -> r.get("cnote").equals(cnote) && r.get("regCode").equals(regCode)).findFirst();
    }

    /**
     * Area the document (see document), Add1 the branch's POD of it: podId|Found or NotFound (its
     * scan)|date|accId|account name|amount|refNo|proof|notes, blank without one. Blank account and
     * proof read "Select One", as the screen's lists name them.
     */
    public Map<String, String> RetrievePodDocDetail(Map<String, String> p) {
        String pod = entry("pod", String.valueOf(p.get("cNoteNo")), String.valueOf(p.get("regCode"))).map(r -> CourierData.fields(
                r.get("podId"), r.get("scanId").isEmpty() || data.find("scan", "scanId", r.get("scanId")).isEmpty() ? "NotFound" : "Found",
                r.get("date"), r.get("accId"), partyName(r.get("accId")), r.get("amount"), r.get("refNo"),
                r.get("proof").isEmpty() ? "Select One" : r.get("proof"), r.get("notes"))).orElse("");
        Map<String, String> result = new LinkedHashMap<>();
        result.put("Area", document(p.get("cNoteNo")));
        result.put("Add1", pod);
        return result;
    }

    /** An account id as sent: blank for none ("null" before the screen's first reset). */
    private static String accId(String sent) {
        return sent.trim().equals("null") ? "" : sent.trim();
    }

    /**
     * Saves the POD of PodData cnote~regCode~date~accId~amount~refNo~ ~proof~notes, replacing the
     * branch's earlier POD of that C.Note; a photo sent becomes its scan. ERROR for a blank C.Note,
     * a bad date or amount, an unknown account or an image that is no Base64.
     */
    public Map<String, String> PodScan(Map<String, String> p) {
        String[] f = split(p.get("PodData"), "~");
        String photo = image(p.get("paramImage"));
        if (f.length != 9 || f[0].trim().isEmpty() || photo == null && !String.valueOf(p.get("paramImage")).isBlank()) return area("ERROR");
        String acc = accId(f[3]), amount, date;
        try {
            date = CourierData.date(f[2]).format(CourierData.DATE);
            amount = CourierData.money(number(f[4]));
        } catch (RuntimeException e) {
            return area("ERROR");
        }
        if (!acc.isEmpty() && data.find("party", "accId", acc).isEmpty()) return area("ERROR");
        String proof = f[7].trim().equals("Select One") ? "" : f[7].trim();
        Optional<Map<String, String>> old = entry("pod", f[0].trim(), f[1]);
        Map<String, String> pod = old.orElseGet(() -> data.add("pod", nextNo("pod", "podId", "9001"), f[0].trim(), f[1], date, acc,
                amount, f[5].trim(), proof, f[8].trim(), ""));
        pod.putAll(Map.of("date", date, "accId", acc, "amount", amount, "refNo", f[5].trim(), "proof", proof, "notes", f[8].trim()));
        if (photo != null) pod.put("scanId", saveScan(pod.get("scanId"), "pod", photo));
        return area("SUCCESS");
    }

    /** Removes the branch's POD of the C.Note and its scan; ERROR when it has none. */
    public Map<String, String> PodScanDelete(Map<String, String> p) {
        Optional<Map<String, String>> pod = entry("pod", String.valueOf(p.get("CNoteNo")), String.valueOf(p.get("RegCode")));
        if (pod.isEmpty()) return area("ERROR");
        data.rows("pod").remove(pod.get());
        removeScan(pod.get().get("scanId"));
        return area("SUCCESS");
    }

    /**
     * Area the document (see document), Add1 the branch's return of it: retId|date|time|
     * destination|accId|account name|reason|remarks, blank without one.
     */
    public Map<String, String> RetrieveReturnDocDetail(Map<String, String> p) {
        String rto = entry("rto", String.valueOf(p.get("cNoteNo")), String.valueOf(p.get("regCode"))).map(r -> CourierData.fields(
                r.get("retId"), r.get("date"), r.get("time"), r.get("destination"), r.get("accId"), partyName(r.get("accId")),
                r.get("reason"), r.get("remarks"))).orElse("");
        Map<String, String> result = new LinkedHashMap<>();
        result.put("Area", document(p.get("cNoteNo")));
        result.put("Add1", rto);
        return result;
    }

    /**
     * Saves the return of RetData cnote~regCode~date~time~accId~destination~reason~remarks~date~
     * client info~document destination, replacing the branch's earlier return of that C.Note. ERROR
     * for a blank C.Note or reason, a bad date or an unknown account.
     */
    public Map<String, String> RTOCNote(Map<String, String> p) {
        String[] f = split(p.get("RetData"), "~");
        if (f.length != 11 || f[0].trim().isEmpty() || f[6].trim().isEmpty() || f[6].equals("Select One")) return area("ERROR");
        String acc = accId(f[4]), date;
        try {
            date = CourierData.date(f[2]).format(CourierData.DATE);
        } catch (RuntimeException e) {
            return area("ERROR");
        }
        if (!acc.isEmpty() && data.find("party", "accId", acc).isEmpty()) return area("ERROR");
        Map<String, String> rto = entry("rto", f[0].trim(), f[1]).orElseGet(() -> data.add("rto", nextNo("rto", "retId", "9701"),
                f[0].trim(), f[1], date, "", "", "", "", ""));
        rto.putAll(Map.of("date", date, "time", f[3].trim(), "accId", acc, "destination", f[5].split(",")[0].trim(),
                "reason", f[6].trim(), "remarks", f[7].trim()));
        return area("SUCCESS");
    }

    /** Removes the branch's return of the C.Note; ERROR when it has none. */
    public Map<String, String> RTOCNoteDelete(Map<String, String> p) {
        Optional<Map<String, String>> rto = entry("rto", String.valueOf(p.get("CNoteNo")), String.valueOf(p.get("RegCode")));
        if (rto.isEmpty()) return area("ERROR");
        data.rows("rto").remove(rto.get());
        return area("SUCCESS");
    }

    // ---- Signature and pickup ----

    /** Replaces the C.Note's signature with today's. NOTFOUND for a C.Note not booked, ERROR without an image. */
    public Map<String, String> DigitalSign(Map<String, String> p) {
        if (booking(p.get("CNoteNo")).isEmpty()) return area("NOTFOUND");
        String sign = image(p.get("paramImage"));
        if (sign == null || String.valueOf(p.get("RecName")).isBlank()) return area("ERROR");
        String cnote = p.get("CNoteNo").trim();
        data.rows("sign").removeIf(r -> r.get("cnote").equals(cnote));
        data.add("sign", cnote, today(), p.get("RecName").trim(), String.valueOf(p.get("MobNo")).trim(), sign);
        return area("SUCCESS");
    }

    /**
     * Adds a pickup request (next pickupId). ERROR for an account that is not a credit party of the
     * branch, a mobile user of another branch, a bad date, or pieces or weight that are not positive.
     */
    public Map<String, String> PickupRequest(Map<String, String> p) {
        String regCode = String.valueOf(p.get("RegCode"));
        if (data.where("party", r -> r.get("accId").equals(p.get("AccountId")) && r.get("regCode").equals(regCode)
                && r.get("type").equals("CREDIT")).isEmpty()
                || data.where("mobileuser", r -> r.get("userId").equals(p.get("EntryId")) && r.get("regCode").equals(regCode)).isEmpty()) {
            return area("ERROR");
        }
        String date;
        int pieces;
        double weight;
        try {
            date = CourierData.date(p.get("PickupDate")).format(CourierData.DATE);
            pieces = Integer.parseInt(p.get("Pieces").trim());
            weight = Double.parseDouble(p.get("Weight").trim());
        } catch (RuntimeException e) {
            return area("ERROR");
        }
        if (pieces <= 0 || weight <= 0) return area("ERROR");
        data.add("pickup", nextNo("pickup", "pickupId", "1101"), regCode, date, p.get("AccountId"), p.get("EntryId"),
                String.valueOf(pieces), CourierData.weight(weight), String.valueOf(p.get("Description")).trim());
        return area("SUCCESS");
    }
}
