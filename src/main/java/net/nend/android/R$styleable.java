/*
 * Groups attribute identifiers into one array per styled component, with an index constant per
 * attribute giving its position in that array. For example, AdsAttrs_adUnitId is 2 because
 * adUnitId is the third entry of AdsAttrs. RecyclerView starts with two literal ids, with
 * android_orientation at index 0 and no constant for index 1. Reordering an array therefore
 * requires updating its index constants.
 */
package net.nend.android;

public final class R$styleable {
    public static final int[] AdsAttrs = new int[]{R$attr.adSize, R$attr.adSizes, R$attr.adUnitId};
    public static final int AdsAttrs_adSize = 0;
    public static final int AdsAttrs_adSizes = 1;
    public static final int AdsAttrs_adUnitId = 2;
    public static final int[] LoadingImageView = new int[]{R$attr.imageAspectRatioAdjust, R$attr.imageAspectRatio, R$attr.circleCrop};
    public static final int LoadingImageView_circleCrop = 2;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    public static final int[] RecyclerView = new int[]{16842948, 16842993, R$attr.layoutManager, R$attr.spanCount, R$attr.reverseLayout, R$attr.stackFromEnd};
    public static final int RecyclerView_android_orientation = 0;
    public static final int RecyclerView_layoutManager = 2;
    public static final int RecyclerView_reverseLayout = 4;
    public static final int RecyclerView_spanCount = 3;
    public static final int RecyclerView_stackFromEnd = 5;
}
