// Part of the stand-in courier web service (see CourierService).
package courierservice;

public class TrackingMethods {
    private final CourierData data;

    TrackingMethods(CourierData data) {
        this.data = data;
    }
}
