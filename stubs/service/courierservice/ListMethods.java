// Part of the stand-in courier web service (see CourierService): the pick lists the screens load,
// each from its table, for the signed-in branch where the method takes its RegCode.
package courierservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Serves the pick lists as read-only queries on CourierData: each method filters or reads a whole
 * table, matching RegCode where the method uses it (a missing RegCode matches no row), and joins
 * the entries with "~" or "|" under the key the screens read, an entry's own fields joined with
 * "|" by CourierData.fields.
 */
public class ListMethods {
    private final CourierData data;

    ListMethods(CourierData data) {
        this.data = data;
    }

    /** Records of the branch's accounts of the types given, joined with "~". */
    private String parties(Map<String, String> p, Predicate<String> type, Function<Map<String, String>, String> record) {
        return data.where("party", r -> r.get("regCode").equals(p.get("RegCode")) && type.test(r.get("type")))
                .stream().map(record).collect(Collectors.joining("~"));
    }

    private static String nameAndId(Map<String, String> r) {
        return CourierData.fields(r.get("name"), r.get("accId"));
    }

    public Map<String, String> BrDestList(Map<String, String> p) {
        String centres = data.rows("destination").stream().map(r -> r.get("city") + "," + r.get("state")).collect(Collectors.joining("|"));
        return Map.of("Centers", centres, "Area", centres);
    }

    public Map<String, String> BrProductList(Map<String, String> p) {
        List<String> modes = new ArrayList<>(List.of("Select One"));
        data.rows("tmode").forEach(r -> modes.add(r.get("name")));
        return Map.of("BrProductListResult", String.join("|", modes));
    }

    public Map<String, String> BrCreditPartyList(Map<String, String> p) {
        return Map.of("RetrievePartyListResult", parties(p, "CREDIT"::equals, ListMethods::nameAndId));
    }

    public Map<String, String> BrCreditPartyListWithCode(Map<String, String> p) {
        return Map.of("RetrievePartyListResult", parties(p, "CREDIT"::equals,
                r -> CourierData.fields(r.get("name"), r.get("accId"), r.get("code"))));
    }

    public Map<String, String> BrAllAccount(Map<String, String> p) {
        return Map.of("RetrievePartyListResult", parties(p, t -> true, ListMethods::nameAndId));
    }

    public Map<String, String> BrCargoPartyList(Map<String, String> p) {
        return Map.of("RetrieveCargoPartyListResult", parties(p, "CARGO"::equals, ListMethods::nameAndId));
    }

    /** The accounts that are billed: every type but the cargo carriers. */
    public Map<String, String> BrNonCargoPartyList(Map<String, String> p) {
        return Map.of("BrCargoPartyListResult", parties(p, t -> !t.equals("CARGO"), ListMethods::nameAndId));
    }

    /** The POD and RTO screens read Area, which starts with their "Select One" entry. */
    public Map<String, String> RetreivePodFranchiseeAccount(Map<String, String> p) {
        String franchisees = parties(p, "FRANCHISEE"::equals, ListMethods::nameAndId);
        return Map.of("Area", "Select One" + (franchisees.isEmpty() ? "" : "~" + franchisees),
                "RetrieveFranchiseePartyListResult", franchisees);
    }

    public Map<String, String> BrDBoyList(Map<String, String> p) {
        return Map.of("RetrieveDeliveryBoyListResult", data.where("dboy", r -> r.get("regCode").equals(p.get("RegCode"))).stream()
                .map(r -> CourierData.fields(r.get("name"), r.get("code"))).collect(Collectors.joining("~")));
    }

    public Map<String, String> BrMobileUserList(Map<String, String> p) {
        return Map.of("RetrieveMobileUserListResult", data.where("mobileuser", r -> r.get("regCode").equals(p.get("RegCode"))).stream()
                .map(r -> CourierData.fields(r.get("name"), r.get("userId"))).collect(Collectors.joining("~")));
    }

    public Map<String, String> BrDrsAreaList(Map<String, String> p) {
        return Map.of("Centers", data.where("area", r -> r.get("regCode").equals(p.get("RegCode"))).stream()
                .map(r -> r.get("name")).collect(Collectors.joining("|")));
    }

    public Map<String, String> BrDelStatus(Map<String, String> p) {
        return Map.of("Area", data.rows("status").stream().map(r -> r.get("name")).collect(Collectors.joining("|")));
    }

    public Map<String, String> BrDelNotes(Map<String, String> p) {
        return Map.of("Area", data.rows("proof").stream().map(r -> CourierData.fields(r.get("name"), r.get("flag")))
                .collect(Collectors.joining("~")));
    }

    /** DelType DELIVERED lists the proofs of a delivery, NONDELIVERED the reasons for none. */
    public Map<String, String> BrDelNotesIsDeliver(Map<String, String> p) {
        String flag = "DELIVERED".equals(p.get("DelType")) ? "1" : "0";
        return Map.of("Area", data.where("proof", r -> r.get("flag").equals(flag)).stream().map(r -> r.get("name"))
                .collect(Collectors.joining("|")));
    }
}
