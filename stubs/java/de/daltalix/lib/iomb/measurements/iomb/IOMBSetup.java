// Stands in for the daltalix IOMB library's measurement setup: keeps the values it is given.
package de.daltalix.lib.iomb.measurements.iomb;

public class IOMBSetup {

    public final String baseUrl;
    public final String offerIdentifier;
    public final String hybridIdentifier;
    public final String customerData;

    public IOMBSetup(String baseUrl, String offerIdentifier, String hybridIdentifier, String customerData) {
        this.baseUrl = baseUrl;
        this.offerIdentifier = offerIdentifier;
        this.hybridIdentifier = hybridIdentifier;
        this.customerData = customerData;
    }
}
