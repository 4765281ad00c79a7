/*
 * Pairs a zoom callback with a maximum zoom ratio for the scanner's zoom suggestions. The builder
 * takes the callback up front and optionally a maximum, then build passes both to the
 * package-private constructor.
 */
package barcode;

import com.google.android.gms.common.internal.Objects;

public class ZoomSuggestionOptions {
    private final ZoomSuggestionOptions.ZoomCallback zoomCallback;
    private final float maxZoom;

    ZoomSuggestionOptions(
            ZoomSuggestionOptions.ZoomCallback zoomCallback, float maxZoom
    ) {
        this.zoomCallback = zoomCallback;
        this.maxZoom = maxZoom;
    }

    public final float getMaxZoom() {
        return this.maxZoom;
    }

    public final ZoomSuggestionOptions.ZoomCallback getZoomCallback() {
        return this.zoomCallback;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ZoomSuggestionOptions)) {
            return false;
        }
        ZoomSuggestionOptions obj = (ZoomSuggestionOptions) object;
        // The callback is compared with Objects.equal and the maximum with ==, matching the two
        // fields used in hashCode.
        return Objects.equal(this.zoomCallback, obj.zoomCallback)
                && this.maxZoom == obj.maxZoom;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.zoomCallback, this.maxZoom);
    }

    public interface ZoomCallback {
        /**
         * Receives a suggested zoom ratio; the activity's applyZoom implements it and returns true
         * only when the camera took the ratio.
         */
        boolean onZoom(float zoomRatio) ;
    }

    /**
     * Builder for creating the {@link ZoomSuggestionOptions}.
     */
    public static class ZoomSuggestionOptionsBuilder {
        private final ZoomCallback zoomCallback;
        /**
         * Stays 0 unless setMaxZoom is called before build.
         */
        private float maxZoom;

        public ZoomSuggestionOptionsBuilder(ZoomCallback zoomCallback) {
            this.zoomCallback = zoomCallback;
        }

        public ZoomSuggestionOptionsBuilder setMaxZoom(float ratio) {
            maxZoom = ratio;
            return this;
        }

        public ZoomSuggestionOptions build() {
            return new ZoomSuggestionOptions(zoomCallback, maxZoom);
        }
    }
}
