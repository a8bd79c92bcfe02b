/*
 * Stand-in for the freight location SDK (an aar, not served): a shipping note as the JavaScript
 * side sends it. fastjson reads and writes the public fields.
 */
package com.hdgq.locationlib.entity;

public class ShippingNoteInfo {
    public String shippingNoteNumber;
    public String serialNumber;
    public String startCountrySubdivisionCode;
    public String endCountrySubdivisionCode;
    public Double startLongitude;
    public Double startLatitude;
    public Double endLongitude;
    public Double endLatitude;
    public String startLocationText;
    public String endLocationText;
}
