// Plain stand-in for the outside map SDK's MKAddrInfo (not the SDK itself): a geocoding answer.
package com.baidu.mapapi;

public class MKAddrInfo {
    public String strAddr;
    public MKGeocoderAddressComponent addressComponents;
}
