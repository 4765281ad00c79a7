/*
 * Camera screen that scans a barcode and hands the first valid value back to the app. onResume
 * checks the camera permission; startCamera then fetches the CameraX provider on the main thread
 * and binds preview, torch and image analysis. Each analysed frame goes through processImage,
 * which builds a scanner from the format mask parsed out of the launching intent.
 * onBarcodesDetected stores a valid code in Vorrat's static fields and finishes. Buttons toggle
 * full zoom and the torch, and pinching on the preview zooms within the camera's limits.
 */
package de.ixledex.Vorrat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ScaleGestureDetector;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.pantry.BarcodeAnalyzer;
import app.pantry.BarcodeLookup;
import app.pantry.Logger;
import app.pantry.ResourceIds;
import app.pantry.ResourceIdsOne;
import app.pantry.TableStore;

import barcode.BarcodeScanner;
import barcode.BarcodeScannerOptions;
import barcode.BarcodeScanning;
import barcode.ZoomSuggestionOptions;

import scan.result.BarcodeInfo;

public class activity_barcodescanner extends AppCompatActivity {
    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;
    private CameraSelector cameraSelector;
    private Preview preview;
    private Camera camera;
    private ImageAnalysis imageAnalysis;
    private boolean autoFocus = true;
    private boolean useFlash = false;
    /**
     * 0, the default, selects the back camera in startCamera; any other value selects the front.
     */
    private int cameraId = 0;
    private String scanFormats = "";
    /**
     * Sum of format flags from the SCAN_FORMATS extra; stays 0 when the extra is missing or empty.
     */
    private int formatsMask = 0;

    private ScaleGestureDetector scaleGestureDetector;
    ImageButton zoomButton;
    ImageButton flashButton;
    /**
     * Tracks only the zoom button, not pinch zoom, so a press after pinching still follows this
     * flag.
     */
    private boolean zoomed = false;
    /**
     * Torch state as applied by updateFlash; the flash button flips it.
     */
    private boolean flashOn = false;
    private ExecutorService cameraExecutor;

    /**
     * Static entry point that forwards a frame to the given activity's processImage.
     */
    public static void analyze(activity_barcodescanner activity, ImageProxy imageProxy) {
        activity.processImage(imageProxy);
    }

    private void processImage(ImageProxy imageProxy) {

        // Frames without an image are closed and skipped before any scanner is built.
        if (imageProxy.getImage() == null) {
            imageProxy.close();
            return;
        }

        InputImage iImage = InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());

        // No extra formats are passed, so the mask alone sets the formats; potential-barcode mode
        // is always on.
        BarcodeScannerOptions.BarcodeScannerOptionsBuilder builder = new BarcodeScannerOptions.BarcodeScannerOptionsBuilder()
                .setBarcodeFormats(formatsMask).enableAllPotentialBarcodes();

        // Relies on cameraProvider, which is set in startCamera before analysis is bound.
        float maxZoomRatio = cameraProvider.getCameraInfo(cameraSelector).getZoomState().getValue().getMaxZoomRatio();

        if (true) {
            // The scanner receives applyZoom as its zoom callback, with this camera's maximum
            // ratio as the cap.
            builder.setZoomSuggestionOptions(
                    new ZoomSuggestionOptions.ZoomSuggestionOptionsBuilder(this::applyZoom)
                            .setMaxZoom(maxZoomRatio).build());

        }
        BarcodeScannerOptions options = builder.build();

        // A new scanner is created for every frame and closed again in the complete listener
        // below.
        BarcodeScanner scanner = BarcodeScanning.getClient(options);
        // imageProxy and the scanner stay open until the last callback in this chain closes them.
        scanner.process(iImage)
                .addOnSuccessListener(barcodes -> {
                    onBarcodesDetected((List) barcodes);
                })
                .addOnFailureListener(e -> {
                    // Failures are logged and shown through ToastHelper; the complete listener
                    // still closes the frame and the scanner.
                    Logger.errorWithThrowable("ML BC", "Barcode process failure", e);
                    showScanError(e.getMessage());
                })
                .addOnCompleteListener(c -> {
                    // Closing the frame hands it back to the analysis use case so the next frame
                    // can be delivered.
                    imageProxy.close();
                    scanner.close();
                });
    }

    private void showScanError(String msg) {
        ToastHelper.showText(this, "+++++ scanError : " + msg);
    }

    private void bindUseCases() {
        if (cameraProvider != null) {
            // unbindAll first clears every use case. The preview must be bound before updateFlash,
            // because binding the preview is what sets camera.
            cameraProvider.unbindAll();
            bindPreview();
            updateFlash();
            bindAnalysis();
        }
    }

    private void bindAnalysis() {
        if (cameraProvider != null) {
            if (imageAnalysis != null) {
                cameraProvider.unbind(imageAnalysis);
            }
            // One executor is kept across rebinds and shut down in onDestroy.
            if (cameraExecutor == null) {
                cameraExecutor = Executors.newSingleThreadExecutor();
            }
            ImageAnalysis.Builder b = new ImageAnalysis.Builder();
            b.setTargetRotation(getDisplayRotation());
            imageAnalysis = b.build();
            imageAnalysis.setAnalyzer(cameraExecutor, new BarcodeAnalyzer(this));
            try {
                // Bind failures are only logged, leaving the screen without analysis.
                cameraProvider.bindToLifecycle(this, cameraSelector, imageAnalysis);
            } catch (Exception e) {
                Logger.errorWithThrowable("ML BC", "Error when bind analysis", e);
            }
        }
    }

    private void bindPreview() {
        if (cameraProvider != null) {
            if (preview != null) {
                cameraProvider.unbind(preview);
            }
            Preview.Builder b = new Preview.Builder();
            b.setTargetRotation(getDisplayRotation());
            this.preview = b.build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            try {
                // The Camera from this bind is the one the zoom, torch and zoom callback use.
                camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview);
            } catch (Exception e) {
                Logger.errorWithThrowable("ML BC", "Error when bind preview", e);
            }
        }
    }

    private void updateFlash() {
        // Does nothing before a camera is bound or on devices without a flash unit.
        if (cameraProvider == null || camera == null || !camera.getCameraInfo().hasFlashUnit()) return;
        try {
            camera.getCameraControl().enableTorch(useFlash);
            // flashOn follows the applied value, so the flash button toggles from the real state.
            flashOn = useFlash;
        } catch (Exception e) {
            Logger.errorWithThrowable("ML BC", "Error when using flash", e);
        }
    }

    /**
     * Maps one format flag to its name; combined masks and unknown values give an empty string.
     */
    private static String formatName(int t) {
        switch (t) {
            case 1:
                return "CODE_128";
            case 2:
                return "CODE_39";
            case 4:
                return "CODE_93";
            case 8:
                return "CODABAR";
            case 32:
                return "EAN_13";
            case 64:
                return "EAN_8";
            case 128:
                return "ITF";
            case 256:
                return "QR_CODE";
            case 512:
                return "UPC_A";
            case 1024:
                return "UPC_E";
            case 2048:
                return "PDF417";
            case 4096:
                return "AZTEC";
            case 16:
                return "DATA_MATRIX";
            default:
                return "";
        }
    }

    private static int nameToFormat(String n) {
        switch (n) {
            case "CODE_128":
                return 1;
            case "CODE_39":
                return 2;
            case "CODE_93":
                return 4;
            case "CODABAR":
                return 8;
            case "EAN_13":
                return 32;
            case "EAN_8":
                return 64;
            case "ITF":
                return 128;
            case "QR_CODE":
                return 256;
            case "UPC_A":
                return 512;
            case "UPC_E":
                return 1024;
            case "PDF417":
                return 2048;
            case "AZTEC":
                return 4096;
            case "DATA_MATRIX":
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Adds the flag of each comma-separated name: "EAN_13,QR_CODE" gives 32 + 256 = 288. Names are
     * not trimmed, so " QR_CODE" with a leading space adds 0.
     */
    private static int parseFormats(String s) {
        if (s == null || s.isEmpty()) return 0;
        int sum = 0;
        String[] names = TextUtils.split(s, ",");
        for (String n : names) {
            sum += nameToFormat(n);
        }
        return sum;
    }

    private void requestCameraPermission() {
        // Request code 1001 is the one onRequestPermissionsResult checks before starting the
        // camera.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsOne.activityBarcodeScanner);
        previewView = findViewById(ResourceIds.scannerPreview);

        zoomButton = findViewById(ResourceIds.scannerZoomButton);
        flashButton = findViewById(ResourceIds.scannerFlashButton);

        Intent intent = getIntent();
        if (intent != null) {
            autoFocus = intent.getBooleanExtra("key_auto_focus", true);
            useFlash = intent.getBooleanExtra("key_use_flash", false);
            // getStringExtra returns null when the extra is absent, which the check below handles.
            scanFormats = intent.getStringExtra("SCAN_FORMATS");
            cameraId = intent.getIntExtra("SCAN_CAMERA_ID", 0);
            if (scanFormats != null && !scanFormats.isEmpty()) {
                formatsMask = parseFormats(scanFormats);
            }
        }

        zoomButton.setOnClickListener(v -> {
            if (camera != null) {
                if (!zoomed) {
                    // The first press zooms to the camera's maximum, and the next resets to 1.
                    float scale = getMaxZoomRatio();
                    camera.getCameraControl().setZoomRatio(scale);
                    zoomed = true;
                } else {
                    camera.getCameraControl().setZoomRatio(1);
                    zoomed = false;
                }
            }
        });

        flashButton.setOnClickListener(v -> {
            if (camera != null && camera.getCameraInfo().hasFlashUnit()) {
                flashOn = !flashOn;
                camera.getCameraControl().enableTorch(flashOn);
            }
        });

        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (camera != null) {
                    // Multiplies the current ratio by the gesture's factor and clamps the result.
                    // At 2.0 with a factor of 1.5 and a maximum of 2.5, the product is 3.0, so the
                    // zoom becomes 2.5.
                    float scaleFactor = getCurrentZoomRatio() * detector.getScaleFactor();
                    float maxZoom = getMaxZoomRatio();
                    float minZoom = getMinZoomRatio();
                    scaleFactor = Math.max(minZoom, Math.min(scaleFactor, maxZoom));
                    camera.getCameraControl().setZoomRatio(scaleFactor);
                }
                return true;
            }
        });

        previewView.setOnTouchListener((v, event) -> {
            scaleGestureDetector.onTouchEvent(event);
            // Returning true keeps the following touch events coming to this listener, so the
            // whole gesture reaches the detector.
            return true;
        });
    }

    protected float getMaxZoomRatio() {
        // This getter and the other zoom getters return 1 when no camera is bound yet or it has no
        // zoom state, by catching the NullPointerException.
        try {
            return camera.getCameraInfo().getZoomState().getValue().getMaxZoomRatio();
        } catch (NullPointerException e) {
            Logger.errorWithThrowable("ML BC", "Error in getMaxZoomRatio", e);
        }
        return 1;
    }

    protected float getMinZoomRatio() {
        try {
            return camera.getCameraInfo().getZoomState().getValue().getMinZoomRatio();
        } catch (NullPointerException e) {
            Logger.errorWithThrowable("ML BC", "Error in getMinZoomRatio", e);
        }
        return 1;
    }

    protected int getDisplayRotation() {
        try {
            // Falls back to 1 while the preview is not attached to a display.
            return previewView.getDisplay().getRotation();
        } catch (NullPointerException e) {
            Logger.errorWithThrowable("ML BC", "Error in getRotation", e);
            return 1;
        }
    }

    protected float getCurrentZoomRatio() {
        try {
            return camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
        } catch (NullPointerException e) {
            Logger.errorWithThrowable("ML BC", "Error in getZoomRatio", e);
        }
        return 1;
    }

    public void checkCameraPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            requestCameraPermission();
        }
    }

    boolean applyZoom(float scaleFactor) {
        // Zoom is only set while the camera is open. The return value, the ZoomCallback result,
        // tells whether the ratio was applied.
        if (cameraProvider.getCameraInfo(cameraSelector).getCameraState().getValue().getType() == CameraState.Type.OPEN) {
            try {
                camera.getCameraControl().setZoomRatio(scaleFactor);
                return true;
            } catch (Exception e) {
                Logger.errorWithThrowable("ML BC", "Error when setZoom", e);
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (TableStore.debug) Logger.debug("ML BC", "onDestroy" + (isFinishing() ? " (fin)" : ""));
        super.onDestroy();
        // cameraProvider is null if the camera never started; the resulting exception is caught
        // and logged like any unbind failure.
        try {
            cameraProvider.unbindAll();
        } catch (Exception e) {
            Logger.errorWithThrowable("ML BC", "Error when unbind camera", e);
        }
        if (cameraExecutor != null) {
            cameraExecutor.shutdown();
        }
    }

    private void onBarcodesDetected(List<BarcodeInfo> barcodes) {
        // Only the first barcode is used, and a missing or empty value is ignored.
        if (barcodes.size() > 0) {
            String code = barcodes.get(0).getDisplayValue();
            if (code == null || code.isEmpty()) return;
            formatName(barcodes.get(0).getFormat());
            if (BarcodeLookup.isValidCode(code)) {
                // The code is handed back through static fields on Vorrat before the activity
                // finishes; the starting screen reads them on resume.
                Vorrat.pendingScan = code;
                Vorrat.scanPending = true;
                try {
                    // Unbinding stops further frames from reaching the analyzer before the
                    // activity finishes.
                    cameraProvider.unbindAll();
                } catch (Exception e) {
                    Logger.errorWithThrowable("ML BC", "Error when unbind camera", e);
                }
                finish();
            }
        }
    }

    private void startCamera() {
        ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        // 1 selects the back camera, 0 the front camera
        int lensFacing = (cameraId == 0) ? 1 : 0;

        // Built before the provider arrives so bindUseCases can use it; each resume replaces it
        // with a new selector.
        cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

        // Runs on the main executor; a failed or interrupted future is only logged, and nothing is
        // bound.
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                bindUseCases();
            } catch (ExecutionException | InterruptedException e) {
                Logger.errorWithThrowable("ML BC", "cameraProviderFuture.addListener Error", e);
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any denied permission shows a toast and returns before super is called; an empty result
        // array skips the loop.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (requestCode == 1001) {
            startCamera();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen starts the camera and binds its use
        // cases again.
        checkCameraPermission();
    }
}
