// Part of the stand-in courier web service (see CourierService).
package courierservice;

public class OperationMethods {
    private final CourierData data;

    OperationMethods(CourierData data) {
        this.data = data;
    }
}
