// Part of the stand-in courier web service (see CourierService): signing in, the licence and the
// password.
package courierservice;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class AccountMethods {
    private final CourierData data;

    AccountMethods(CourierData data) {
        this.data = data;
    }

    /**
     * Add1 is the status: INVALID for an unknown ID or a wrong password, else the licence state from
     * the user's dates (EXPIRE after the end date, TODAY on it, ALERT from the alert date, else
     * SUCCESS). Area carries the profile in the order the app reads it.
     */
    public Map<String, String> ValidateUser(Map<String, String> p) {
        Map<String, String> result = new LinkedHashMap<>();
        Optional<Map<String, String>> user = data.find("user", "loginId", p.get("paramLoginId"));
        if (user.isEmpty() || !user.get().get("password").equalsIgnoreCase(p.get("paramLoginPass"))) {
            result.put("Add1", "INVALID");
            result.put("Add2", "Invalid Login ID or Password");
            return result;
        }
        Map<String, String> u = user.get();
        LocalDate today = LocalDate.now();
        LocalDate end = CourierData.date(u.get("endDate"));
        String status = end.isBefore(today) ? "EXPIRE" : end.isEqual(today) ? "TODAY"
                : !CourierData.date(u.get("alertDate")).isAfter(today) ? "ALERT" : "SUCCESS";
        result.put("Add1", status);
        result.put("Add2", status.equals("SUCCESS") ? "Login Successful" : "Licence ends on " + u.get("endDate"));
        result.put("Area", CourierData.fields(u.get("entryId"), u.get("regCode"), u.get("name"), u.get("mobile"),
                u.get("password"), u.get("designation"), u.get("accountId"), u.get("accessPattern"), u.get("alertDate"),
                u.get("endDate"), u.get("regId"), u.get("srNo"), u.get("location"), u.get("compName"), u.get("regFrom")));
        return result;
    }

    /** The licence server refuses every renewal code. */
    public Map<String, String> RenewLicense(Map<String, String> p) {
        return Map.of("Add1", "INVALID");
    }

    /** Area is SUCCESS once the user's password is replaced, ERROR for an unknown entry id. */
    public Map<String, String> PasswordChange(Map<String, String> p) {
        Optional<Map<String, String>> user = data.find("user", "entryId", String.valueOf(p.get("EntryID")));
        user.ifPresent(u -> u.put("password", p.get("paramPassword")));
        return Map.of("Area", user.isPresent() ? "SUCCESS" : "ERROR");
    }
}
