// Part of the stand-in courier web service (see CourierService): tracking a consignment, its
// delivery proofs, the network of centres and the pincode lookup. A consignment's status and events
// come from the track, drs/drsline, pod and rto tables, so what the operations screens save shows
// here at once.
package courierservice;

import static courierservice.CourierData.fields;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class TrackingMethods {
    private final CourierData data;

    TrackingMethods(CourierData data) {
        this.data = data;
    }

    // ---------------------------------------------------------------- the consignment's records

    /** A parameter, trimmed (the screens send the AWB as typed); "" when nil. */
    private static String param(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name).trim();
    }

    private Optional<Map<String, String>> last(String table, String cnote) {
        List<Map<String, String>> rows = data.where(table, r -> r.get("cnote").equals(cnote));
        return rows.isEmpty() ? Optional.empty() : Optional.of(rows.get(rows.size() - 1));
    }

    private Map<String, String> drsOf(Map<String, String> line) {
        return data.find("drs", "drsNo", line.get("drsNo")).orElseThrow();
    }

    /** The consignment's DRS lines, oldest first: by the DRS's date, then its number. */
    private List<Map<String, String>> drsLines(String cnote) {
        return data.where("drsline", r -> r.get("cnote").equals(cnote)).stream()
                .sorted(Comparator.<Map<String, String>, LocalDate>comparing(l -> CourierData.date(drsOf(l).get("date")))
                        .thenComparing((a, b) -> CourierData.compareNo(a.get("drsNo"), b.get("drsNo"))))
                .collect(Collectors.toList());
    }

    private Optional<Map<String, String>> lastDrsLine(String cnote) {
        List<Map<String, String>> lines = drsLines(cnote);
        return lines.isEmpty() ? Optional.empty() : Optional.of(lines.get(lines.size() - 1));
    }

    private static String lineStatus(Map<String, String> line) {
        return line.get("status").equals("PENDING") ? "OUT FOR DELIVERY" : line.get("status");
    }

    /**
     * The consignment's status and the date of the record it comes from: its POD, else its RTO, else
     * its latest DRS line, else its last transit event, else BOOKED on its booking date.
     */
    String[] status(String cnote) {
        Optional<Map<String, String>> pod = last("pod", cnote);
        if (pod.isPresent()) return new String[]{"DELIVERED", pod.get().get("date")};
        Optional<Map<String, String>> rto = last("rto", cnote);
        if (rto.isPresent()) return new String[]{"RETURNED TO ORIGIN", rto.get().get("date")};
        Optional<Map<String, String>> line = lastDrsLine(cnote);
        if (line.isPresent()) return new String[]{lineStatus(line.get()), drsOf(line.get()).get("date")};
        List<String[]> events = events(cnote);
        events.removeIf(e -> !e[5].isEmpty());
        if (events.isEmpty()) return new String[]{"BOOKED", data.find("booking", "cnote", cnote).map(b -> b.get("date")).orElse("")};
        return new String[]{events.get(events.size() - 1)[3], events.get(events.size() - 1)[0]};
    }

    private String city(String regCode) {
        return data.find("centre", "regCode", regCode).map(c -> c.get("city")).orElse("");
    }

    private String dboy(String code) {
        return data.find("dboy", "code", code).map(d -> d.get("name")).orElse(code);
    }

    /**
     * Every event of the consignment, in date and time order: {date, time, location, activity,
     * remarks, document}; transit events have no document.
     */
    private List<String[]> events(String cnote) {
        List<String[]> events = new ArrayList<>();
        data.where("track", r -> r.get("cnote").equals(cnote)).forEach(r -> events.add(
                new String[]{r.get("date"), r.get("time"), r.get("location"), r.get("activity"), r.get("remarks"), ""}));
        for (Map<String, String> line : drsLines(cnote)) {
            Map<String, String> drs = drsOf(line);
            events.add(new String[]{drs.get("date"), drs.get("time"), city(drs.get("regCode")), lineStatus(line),
                    String.join(" ", dboy(drs.get("dboy")), line.get("proof"), line.get("notes")).trim(), "DRS " + drs.get("drsNo")});
        }
        data.where("rto", r -> r.get("cnote").equals(cnote)).forEach(r -> events.add(new String[]{r.get("date"), r.get("time"),
                city(r.get("regCode")), "RETURNED TO ORIGIN", (r.get("reason") + " " + r.get("remarks")).trim(), "RTO " + r.get("retId")}));
        data.where("pod", r -> r.get("cnote").equals(cnote)).forEach(r -> events.add(new String[]{r.get("date"), "", city(r.get("regCode")),
                "DELIVERED", (r.get("proof") + " " + r.get("notes")).trim(), "POD " + r.get("podId")}));
        events.sort(Comparator.<String[], LocalDate>comparing(e -> CourierData.date(e[0]))
                .thenComparing(e -> e[1].isEmpty() ? "99:99" : e[1]));
        return events;
    }

    /** The DRS record the screens split: type|drsNo|date|time|deliveryMan|area|receiver|status|scanId. */
    private String drsRecord(Map<String, String> line, Map<String, String> booking) {
        Map<String, String> drs = drsOf(line);
        String status = line.get("status") + (line.get("proof").isEmpty() ? "" : " - " + line.get("proof"));
        return fields(drs.get("type"), drs.get("drsNo"), drs.get("date"), drs.get("time"), dboy(drs.get("dboy")), drs.get("area"),
                booking.get("receiver"), status, drs.get("scanId"));
    }

    /** The fields both tracking screens read; an unknown C.Note answers RecordFound false alone. */
    private Map<String, String> tracking(String cnote, Map<String, String> result) {
        Optional<Map<String, String>> booking = data.find("booking", "cnote", cnote);
        if (booking.isEmpty()) return Map.of("RecordFound", "false");
        Optional<Map<String, String>> pod = last("pod", cnote);
        Optional<Map<String, String>> sign = last("sign", cnote);
        result.put("RecordFound", "true");
        result.put("DocNo", cnote);
        result.put("DocRefNo", booking.get().get("refNo"));
        result.put("DocCenter", data.find("centre", "regCode", booking.get().get("regCode")).map(c -> c.get("name")).orElse(""));
        result.put("DocStatus", status(cnote)[0]);
        result.put("PodFound", String.valueOf(pod.isPresent()));
        result.put("DocPod", pod.map(r -> r.get("podId")).orElse(""));
        result.put("SignFound", String.valueOf(sign.isPresent()));
        result.put("DrsFound", String.valueOf(lastDrsLine(cnote).isPresent()));
        return result;
    }

    // ---------------------------------------------------------------- tracking

    /** The public tracking: the booking centre's details, the events in 3 columns and the last DRS. */
    public Map<String, String> FetchTrackingData(Map<String, String> p) {
        String cnote = param(p, "AWBNo");
        Map<String, String> result = tracking(cnote, new LinkedHashMap<>());
        if (!"true".equals(result.get("RecordFound"))) return result;
        Map<String, String> booking = data.find("booking", "cnote", cnote).get();
        data.find("centre", "regCode", booking.get("regCode")).ifPresent(c -> {
            result.put("CenterCity", c.get("city"));
            result.put("Fname", c.get("fname"));
            result.put("Add1", c.get("add1"));
            result.put("Add2", c.get("add2"));
            result.put("Area", c.get("area"));
            result.put("City", c.get("city") + " - " + c.get("pincode"));
            result.put("Ph", c.get("phone"));
        });
        result.put("TrackHeader", "Date / Time|Location|Activity");
        result.put("DocTrackingData", events(cnote).stream().map(e -> fields((e[0] + " " + e[1]).trim(), e[2], e[3]))
                .collect(Collectors.joining("~")));
        result.put("DocDrsData", lastDrsLine(cnote).map(l -> drsRecord(l, booking)).orElse(""));
        return result;
    }

    /** The branch's full tracking: events in 6 fields, every DRS of the consignment, the signature. */
    public Map<String, String> FetchTrackingDataF(Map<String, String> p) {
        String cnote = param(p, "AWBNo");
        Map<String, String> result = tracking(cnote, new LinkedHashMap<>());
        if (!"true".equals(result.get("RecordFound"))) return result;
        Map<String, String> booking = data.find("booking", "cnote", cnote).get();
        result.put("SignData", last("sign", cnote).map(s -> fields(s.get("date"), s.get("receiver"), s.get("mobile"))).orElse(""));
        result.put("TrackHeader", "Date|Time|Location|Activity|Document");
        result.put("DocTrackingData", events(cnote).stream().map(e -> fields(e[0], e[1], e[2], e[3], e[5], e[4]))
                .collect(Collectors.joining("~")));
        result.put("DocDrsData", drsLines(cnote).stream().map(l -> drsRecord(l, booking)).collect(Collectors.joining("~")));
        return result;
    }

    // ---------------------------------------------------------------- delivery proofs

    private String scan(String scanId) {
        return data.find("scan", "scanId", scanId).map(s -> s.get("image")).orElse("");
    }

    /**
     * One proof of the C.Note: paramType pod with the POD's number, or drs/manual with the scan id
     * of a DRS sheet that carries it. DelPrfMsg tells what it is; DelPrfImg is the scan, "" without.
     */
    public Map<String, String> RetrieveDeliveryProof(Map<String, String> p) {
        String cnote = param(p, "paramDoc"), no = param(p, "paramNo"), type = param(p, "paramType");
        if (type.equals("pod")) {
            Optional<Map<String, String>> pod = data.where("pod", r -> r.get("cnote").equals(cnote) && r.get("podId").equals(no)).stream().findFirst();
            if (pod.isPresent()) {
                Map<String, String> r = pod.get();
                return Map.of("DelPrfMsg", "POD No. " + no + " of " + cnote + " dated " + r.get("date") + " : " + r.get("proof"),
                        "DelPrfImg", scan(r.get("scanId")));
            }
        } else if (!no.isEmpty()) {
            for (Map<String, String> line : drsLines(cnote)) {
                Map<String, String> drs = drsOf(line);
                if (drs.get("type").equals(type) && drs.get("scanId").equals(no)) {
                    return Map.of("DelPrfMsg", "DRS No. " + drs.get("drsNo") + " of " + cnote + " dated " + drs.get("date") + " : "
                            + line.get("status"), "DelPrfImg", scan(no));
                }
            }
        }
        return Map.of("DelPrfMsg", "Delivery Proof Not Found for " + cnote, "DelPrfImg", "");
    }

    /**
     * With alsoImage True, Area is the image of the proof of paramType: the signature, the POD's
     * scan or the scan of the C.Note's latest DRS ("" without one). Otherwise the three sections'
     * text: DocNo the signature, PincodeHeader the POD, Add1 the latest DRS, each "" when absent.
     */
    public Map<String, String> RetrieveDeliveryProofFull(Map<String, String> p) {
        String cnote = param(p, "paramDoc");
        Optional<Map<String, String>> sign = last("sign", cnote), pod = last("pod", cnote);
        Optional<Map<String, String>> line = lastDrsLine(cnote);
        if ("true".equalsIgnoreCase(param(p, "alsoImage"))) {
            String type = param(p, "paramType");
            Optional<String> image = type.equals("sign") ? sign.map(s -> s.get("image"))
                    : type.equals("pod") ? pod.map(r -> scan(r.get("scanId")))
                    : type.equals("drs") ? line.map(l -> scan(drsOf(l).get("scanId"))) : Optional.empty();
            return Map.of("Area", image.orElse(""));
        }
        Map<String, String> result = new LinkedHashMap<>();
        result.put("DocNo", sign.map(s -> fields(s.get("date"), s.get("receiver"), s.get("mobile"))).orElse(""));
        result.put("PincodeHeader", pod.map(r -> fields(r.get("date"), status(cnote)[0], r.get("proof"))).orElse(""));
        result.put("Add1", line.map(l -> fields(drsOf(l).get("date"), dboy(drsOf(l).get("dboy")), lineStatus(l))).orElse(""));
        return result;
    }

    // ---------------------------------------------------------------- network and pincodes

    private static String address(Map<String, String> c) {
        return c.get("add1") + ", " + c.get("add2") + ", " + c.get("area") + ", " + c.get("city") + " - " + c.get("pincode");
    }

    /** name|address|cell|email|fax|regCode: the record the centre lists split. */
    private static String centre(Map<String, String> c) {
        return fields(c.get("name"), address(c), c.get("cell"), c.get("email"), c.get("fax"), c.get("regCode"));
    }

    public Map<String, String> NwRoList(Map<String, String> p) {
        return Map.of("Area", data.rows("centre").stream().map(TrackingMethods::centre).collect(Collectors.joining("~")));
    }

    /** Add1 the centre, Add2 its ROs as group|line, grouped by group in the order first listed. */
    public Map<String, String> NwDetail(Map<String, String> p) {
        Optional<Map<String, String>> c = data.find("centre", "regCode", param(p, "RegCode"));
        if (c.isEmpty()) return Map.of("Add1", "", "Add2", "");
        List<Map<String, String>> ros = data.where("ro", r -> r.get("regCode").equals(c.get().get("regCode")));
        List<String> groups = ros.stream().map(r -> r.get("grp")).distinct().collect(Collectors.toList());
        return Map.of("Add1", fields(c.get().get("name"), address(c.get()), c.get().get("cell"), c.get().get("email"), c.get().get("fax")),
                "Add2", ros.stream().sorted(Comparator.comparing(r -> groups.indexOf(r.get("grp"))))
                        .map(r -> fields(r.get("grp"), r.get("line"))).collect(Collectors.joining("~")));
    }

    /**
     * The centres serving a city (whose name starts with Center) or a pincode (all digits, which
     * starts with Center): the centres of that city and those serving its pincodes.
     */
    public Map<String, String> NwCenterList(Map<String, String> p) {
        String search = param(p, "Center").toUpperCase();
        boolean pincode = search.matches("\\d+");
        List<Map<String, String>> pins = data.where("pincode", r -> (pincode ? r.get("pincode") : r.get("city")).startsWith(search));
        Set<String> regCodes = new LinkedHashSet<>();
        if (!pincode) data.where("centre", c -> c.get("city").startsWith(search)).forEach(c -> regCodes.add(c.get("regCode")));
        pins.forEach(r -> regCodes.add(r.get("regCode")));
        List<String> centres = regCodes.stream().map(code -> data.find("centre", "regCode", code)).flatMap(Optional::stream)
                .map(TrackingMethods::centre).collect(Collectors.toList());
        Set<String> cities = new LinkedHashSet<>(), states = new LinkedHashSet<>();
        pins.forEach(r -> { cities.add(r.get("city")); states.add(r.get("state")); });
        data.where("centre", c -> regCodes.contains(c.get("regCode")) && !pincode).forEach(c -> { cities.add(c.get("city")); states.add(c.get("state")); });
        Map<String, String> result = new LinkedHashMap<>();
        result.put("CntrType", pincode ? "Pincode" : "City");
        result.put("CntrArea", pincode ? pins.stream().map(r -> r.get("area")).distinct().collect(Collectors.joining(", ")) : "");
        result.put("CntrCity", String.join(", ", cities));
        result.put("CntrState", String.join(", ", states));
        result.put("CntrDetail", centres.size() + " Centre(s) Found");
        result.put("CenterList", String.join("~", centres));
        return result;
    }

    /** The pincode's city, its areas and the centres serving it, as TITLE and AREA records. */
    public Map<String, String> RetrievePincodeData_New(Map<String, String> p) {
        String pin = param(p, "paramPincode");
        List<Map<String, String>> rows = data.where("pincode", r -> r.get("pincode").equals(pin));
        Map<String, String> result = new LinkedHashMap<>();
        result.put("PincodeTitle", "Areas|Served By");
        if (rows.isEmpty()) {
            result.put("PincodeHeader", "Pincode " + pin + " is not served");
            result.put("PincodeData", "");
            return result;
        }
        result.put("PincodeHeader", "Pincode " + pin + " : " + rows.get(0).get("city") + ", " + rows.get(0).get("state"));
        List<String> areas = new ArrayList<>(List.of("AREA"));
        rows.forEach(r -> areas.add(r.get("area")));
        List<String> records = new ArrayList<>(List.of("TITLE|AREAS", CourierData.join("|", areas), "TITLE|SERVED BY"));
        rows.stream().map(r -> r.get("regCode")).distinct().map(code -> data.find("centre", "regCode", code)).flatMap(Optional::stream)
                .forEach(c -> records.add(fields("AREA", c.get("name"), address(c), "Ph: " + c.get("phone"))));
        result.put("PincodeData", String.join("~", records));
        return result;
    }
}
