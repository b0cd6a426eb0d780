// Plain stand-in for the outside map SDK's MKGeocoderAddressComponent (not the SDK itself): the parts of an address.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
    public String city;
}
