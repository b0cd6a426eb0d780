// Plain stand-in for the outside map SDK's MKGeneralListener (not the SDK itself): network and key state callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {
    void onGetNetworkState(int error);

    void onGetPermissionState(int error);
}
