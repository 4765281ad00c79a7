// Stand-in for Play services' OptionalModuleApi, the marker interface that barcode.BarcodeScanner
// extends. Play services are served by no registry here.
package com.google.android.gms.common.api;

public interface OptionalModuleApi {
}
