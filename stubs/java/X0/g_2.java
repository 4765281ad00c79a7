// Stand-in for Play services' OptionalModuleApi (obfuscated X0.g_2), the marker interface that
// barcode.BarcodeScanner extends. Play services are served by no registry here.
package X0;

public interface g_2 {
}
