package com.google.android.gms.plus;

/**
 * Convenience class that declares application resource IDs.
 */
public final class R {

    private R() {
    }

    /**
     * Convenience class that declares resource IDs for Drawable resources.
     */
    public static final class drawable {

        private drawable() {
        }

        public static final int ic_plusone_medium_off_client = 0x7f06006f;
        public static final int ic_plusone_small_off_client = 0x7f060070;
        public static final int ic_plusone_standard_off_client = 0x7f060071;
        public static final int ic_plusone_tall_off_client = 0x7f060072;
    }
}
