/*
 * Reads single attributes from a Context's theme as colors, color state lists, drawables, pixel
 * sizes, booleans, gravities and strings. Each reader obtains a one-element TypedArray and
 * recycles it in a finally block, so the array goes back even when a getter throws. The color
 * helpers build on each other: getDividerColor reads textColorPrimary, picks black or white by its
 * perceived brightness, and fades that with adjustAlpha. The keyboard helpers cast the
 * DialogInterface to MaterialDialog and do nothing when it has no input field. The compat helpers
 * choose calls by API level.
 */
package com.afollestad.materialdialogs.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

@SuppressWarnings("WeakerAccess")
public class ThemeUtils {

    /**
     * Only the alpha channel is scaled and rounded; red, green and blue pass through unchanged.
     * For example, opaque black 0xFF000000 with factor 0.3 gives round(255 × 0.3) = 77, which is
     * 0x4D000000.
     */
    public static int adjustAlpha(@ColorInt int color, @FloatRange(from = 0f, to = 1f) float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int getDividerColor(@NonNull Context context) {
        // Dark primary text gets a black divider and light text a white one, both at 30% opacity.
        final int textColorPrimary = ThemeUtils.getThemeColor(context, android.R.attr.textColorPrimary);
        int dividerBase = ThemeUtils.isColorDark(textColorPrimary) ? Color.BLACK : Color.WHITE;
        return adjustAlpha(dividerBase, 0.3f);
    }

    @ColorInt
    public static int getThemeColor(@NonNull Context context, int attr) {
        // Transparent (0) is returned when the attribute is absent or cannot be read as a color.
        return getThemeColorOrDefault(context, attr, Color.TRANSPARENT);
    }

    @ColorInt
    public static int getThemeColorOrDefault(@NonNull Context context, int attr,
                                             @ColorInt int defaultColor) {
        // Index 0 of the array is the single requested attribute.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, defaultColor);
        } finally {
            a.recycle();
        }
    }

    /**
     * Maps START, CENTER and END to 0, 1 and 2, the same numbers getThemeGravity decodes. START is
     * also the default branch.
     */
    private static int toGravityIndex(@NonNull GravityEnum gravity) {
        switch (gravity) {
            default:
            case START:
                return 0;
            case CENTER:
                return 1;
            case END:
                return 2;
        }
    }

    @NonNull
    public static ColorStateList getThemeColorStateList(@NonNull Context context, int attr, ColorStateList defaultColorStateList) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            ColorStateList result = defaultColorStateList;
            TypedValue value = a.peekValue(0);
            if (value == null) {
                return defaultColorStateList;
            }
            // Covers the #argb, #rgb, #aarrggbb and #rrggbb literal forms.
            if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                result = ThemeUtils.createTextColorStateList(context, value.data);
            } else {
                ColorStateList csl = a.getColorStateList(0);
                if (csl != null) {
                    return csl;
                }
            }
            return result;
        } finally {
            a.recycle();
        }
    }

    @NonNull
    public static ColorStateList createTextColorStateList(@NonNull Context context, @ColorInt int baseColor) {
        int defaultTextColor = getThemeColor(context, android.R.attr.textColorPrimary);
        // A base color of 0 (fully transparent) is treated as unset and replaced by the theme's
        // primary text color.
        if (baseColor == 0) {
            baseColor = defaultTextColor;
        }
        // ColorStateList uses the first spec that matches, and the empty spec matches everything,
        // so the disabled spec must come first. Otherwise disabled views would get the full color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{
                adjustAlpha(baseColor, 0.4f),
                baseColor
        };
        return new ColorStateList(states, colors);
    }

    private static Drawable getThemeDrawableOrDefault(@NonNull Context context, int attr, Drawable defaultDrawable) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            Drawable result = a.getDrawable(0);
            // The default only replaces a null drawable; with a null default the result itself is
            // returned, and it may be null.
            return (result == null && defaultDrawable != null) ? defaultDrawable : result;
        } finally {
            a.recycle();
        }
    }

    @Nullable
    public static Drawable getThemeDrawable(@NonNull Context context, int attr) {
        return ThemeUtils.getThemeDrawableOrDefault(context, attr, null);
    }

    private static int getThemeDimensionPixelSize(@NonNull Context context, int attr, int defaultDimension) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getDimensionPixelSize(0, defaultDimension);
        } finally {
            a.recycle();
        }
    }

    public static int getThemeDimension(@NonNull Context context, int attr) {
        // Returns -1 when the attribute does not resolve, so callers can tell "unset" from a real
        // size.
        return ThemeUtils.getThemeDimensionPixelSize(context, attr, -1);
    }

    public static boolean getThemeBooleanDefaultFalse(@NonNull Context context, int attr) {
        return ThemeUtils.getThemeBoolean(context, attr, false);
    }

    public static boolean getThemeBoolean(@NonNull Context context, int attr, boolean def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getBoolean(0, def);
        } finally {
            a.recycle();
        }
    }

    public static GravityEnum getThemeGravity(@NonNull Context context, int attr, @NonNull GravityEnum def) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            // Passing the index of def as the fallback makes a missing attribute return def. Any
            // number other than 1 or 2 falls through to START.
            switch (a.getInt(0, toGravityIndex(def))) {
                default:
                case 0:
                    return GravityEnum.START;
                case 1:
                    return GravityEnum.CENTER;
                case 2:
                    return GravityEnum.END;
            }
        } finally {
            a.recycle();
        }
    }

    public static boolean isColorDark(@ColorInt int color) {
        // Weights red, green and blue by 0.299, 0.587 and 0.114 and inverts the result. Pure red
        // gives 1 − 0.299 = 0.701, which counts as dark. Mid grey 128 gives 1 − 128/255 ≈ 0.498,
        // which does not.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5;
    }

    public static void requestInputFocus(@NonNull final DialogInterface dialog, @NonNull final MaterialDialog.Builder host) {
        // The cast throws ClassCastException if the dialog is not a MaterialDialog.
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() == null) {
            return;
        }
        // Posting to the field's message queue runs the focus and keyboard request later on the UI
        // thread rather than inside this call.
        materialDialog.getInputEditText().post(new FocusInputRunnable(materialDialog, host));
    }

    public static void hideSoftInput(@NonNull final DialogInterface dialog, @NonNull final MaterialDialog.Builder host) {
        MaterialDialog materialDialog = (MaterialDialog) dialog;
        if (materialDialog.getInputEditText() == null) {
            return;
        }
        // Without an input method service there is nothing to hide.
        InputMethodManager imm = (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        final View focusedView = materialDialog.getCurrentFocus();

        IBinder windowToken;
        // The focused view's token is preferred, with the dialog's own view as the fallback. A
        // null token means no attached window, so the method returns without hiding.
        if (focusedView != null) {
            windowToken = focusedView.getWindowToken();
        } else {
            windowToken = materialDialog.getView().getWindowToken();
        }

        if (windowToken == null) return;
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void setBackgroundCompat(@NonNull View view, @Nullable Drawable d) {
        // View.setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            view.setBackgroundDrawable(d);
        } else {
            //noinspection NewApi
            view.setBackground(d);
        }
    }

    public static String getThemeString(@NonNull Context context, int attr) {
        TypedValue typedvalueattr = new TypedValue();
        // The boolean result is ignored. If the attribute does not resolve to a string,
        // typedvalueattr.string stays null and null is returned.
        context.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return (String) typedvalueattr.string;
    }

    public static boolean containsElement(@Nullable Object element, @Nullable Object[] objects) {
        // A null or empty array yields false. Matching calls equals on each array entry, so
        // element itself may be null.
        if (objects == null || objects.length == 0) return false;
        for (Object obj : objects) {
            if (obj.equals(element)) return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    @ColorInt
    public static int getColorCompat(@NonNull Context context, @ColorRes int color) {
        // Context.getColor exists from API 23; API 22 and below use the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT <= 22) {
            return context.getResources().getColor(color);
        } else {
            return context.getColor(color);
        }
    }
}
