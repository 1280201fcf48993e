// Part of the stand-in courier web service (see CourierService).
package courierservice;

public class AccountRegisterMethods {
    private final CourierData data;

    AccountRegisterMethods(CourierData data) {
        this.data = data;
    }
}
