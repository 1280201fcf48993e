// Part of the stand-in courier web service (see CourierService).
package courierservice;

public class BookingRegisterMethods {
    private final CourierData data;

    BookingRegisterMethods(CourierData data) {
        this.data = data;
    }
}
