/*
 * Fixed sizes for laying out PDF report pages: grid counts, heights of the page-number, title,
 * user and note frames, paddings around the page and the graph, text sizes, and the page sizes.
 */
package com.quanotra.micor.component;

public class PDFArgs {
    public static final int MAX_X_GRIDS = 250;
    public static final int MAX_Y_GRIDS = 50;

    public static final float pageNumberFrameHeight = 28;
    public static final float titleFrameHeight = 65;
    public static final float userFrameHeight = 68;
    public static final float noteFrameHeight = 130;

    public static final float paddingLeft = 25f;
    public static final float paddingRight = 25f;
    public static final float paddingTop = 11f;
    public static final float paddingBottom = 11f;
    public static final float paddingGraphLeft = 3f;
    public static final float paddingGraphRight = 3f;
    public static final float paddingGraphTop = 8f;
    public static final float paddingGraphBottom = 16f;
    public static final float paddingText = 1.5f;

    public static final int PAGENUMBER_TEXT_SIZE = 18;
    public static final int TITLE_TEXT_SIZE = 32;
    public static final int INFO_TEXT_SIZE = 20;
    public static final int ECG_TEXT_SIZE = 16;
    public static final int NOTE_TEXT_SIZE = 14;

    /**
     * Sizes are in points (1/72 inch), taken from the millimetres below: 210 mm / 25.4 × 72 ≈ 595,
     * and 176 mm ≈ 499.
     */
    public enum PAGE_SIZE {
        // A4: 210, 297;  B5: 176, 250
        A4(595, 842),
        B5(499, 709);

        private int mWidth, mHeight;

        private PAGE_SIZE(int w, int h) {
            mWidth = w;
            mHeight = h;
        }

        public int getWidth() { return mWidth; }
        public int getHeight() { return mHeight; }
    };


};
