/*
 * Stand-in for the mylhyl zxing scanner view (not served): how the viewfinder looks.
 */
package com.mylhyl.zxing.scanner;

import android.graphics.Color;

public final class ScannerOptions {

    public enum LaserStyle {
        COLOR_LINE
    }

    int laserLineColor = Color.GREEN;
    int frameCornerColor = Color.GREEN;
    String tipText = "";
    int tipTextColor = Color.WHITE;
    int tipTextSize = 15;
    int frameOutsideColor = 0x60000000;

    private ScannerOptions() {
    }

    public static final class Builder {
        private final ScannerOptions options = new ScannerOptions();

        /** For COLOR_LINE the value is the laser line's colour. */
        public Builder setLaserStyle(LaserStyle style, int value) {
            // The style argument is ignored, since COLOR_LINE is the only style here; the library
            // also has laser styles drawn from a resource.
            options.laserLineColor = value;
            return this;
        }

        public Builder setLaserLineColor(int color) {
            options.laserLineColor = color;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }

        /** In sp. */
        public Builder setTipTextSize(int size) {
            options.tipTextSize = size;
            return this;
        }

        /** The beep after a scan: this machine has no speaker, so it is not played. */
        public Builder setMediaResId(int resId) {
            return this;
        }

        public Builder setFrameOutsideColor(int color) {
            options.frameOutsideColor = color;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
