/*
 * Static helpers for tinting drawables and for the app's light or dark theme choice.
 * convertDrawable chains the bitmap helpers: it turns a drawable into a bitmap, tints it, then
 * wraps it back as a drawable. The theme helpers share the static cTheme cache.
 * onActivityCreateSetTheme fills the cache from preferences once and applies it, and changeToTheme
 * updates it and starts a new copy of the activity that picks up the new value.
 */
package com.calnenix.biblerecitationnotebook.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import com.calnenix.biblerecitationnotebook.R;

public final class Util {
    /**
     * -1 means the theme has not been loaded yet. The cached choice lasts for the life of the
     * process and is not written to preferences here.
     */
    private static int cTheme = -1;
    public final static int WHITE_THEME = 0;
    public final static int BLACK_THEME = 1;

    public static Bitmap changeImageColor(Bitmap src, int color) {
        // A new mutable bitmap of the same size, so the canvas can draw src onto it.
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        // Each channel is multiplied by the matching channel of color divided by 255, and 1 is
        // added to blue only. For example, a white pixel with color 0xFF3366 becomes 0xFF3367,
        // black stays black and alpha is kept.
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);

        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(src, 0, 0, p);
        return dest;
    }

    public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap){
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        // A BitmapDrawable hands back its own bitmap, so the result and the drawable share it.
        // Other drawables are drawn at their intrinsic size, and createBitmap throws for a
        // drawable that reports -1 because it has no intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    public static int getThemeColor(int color, Context context) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs set to true, references are followed to the final value. For a color
        // attribute, data holds the ARGB value.
        theme.resolveAttribute(color, typedValue, true);
        return typedValue.data;
    }

    public static Drawable convertDrawable(Context context, int drawable, int color) {
        Bitmap image_change_bitmap = changeImageColor(convertDrawableToBitmap(ContextCompat.getDrawable(context, drawable)), color);
        return convertBitmapToDrawable(context, image_change_bitmap);
    }

    // To avoid duplication of call when the theme globally changes.
    public static void changeToTheme(Activity activity, int theme) {
        // Asking for the theme already in use returns early, so repeated calls do not stack
        // activities. The current activity is not finished here.
        if (cTheme == theme)
            return;
        cTheme = theme;
        Intent intent = new Intent(activity, activity.getClass());
        activity.startActivity(intent);
    }

    public static int getCurrentThemeID(Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        return settings.getInt(activity.getResources().getString(R.string.title_themechange),
                WHITE_THEME);
    }

    public static void onActivityCreateSetTheme(Activity activity) {
        if (cTheme == -1) {
            cTheme = getCurrentThemeID(activity);
        }

        // Any stored value other than BLACK_THEME gives the light theme, including an unknown one.
        // setTheme has to run before the activity inflates its views.
        if (cTheme != BLACK_THEME) {
            activity.setTheme(R.style.ThemeLight);
        } else {
            activity.setTheme(R.style.ThemeDark);
        }
    }

    public static float getRealFontSize(int currentPosition) {
        float fontSize;
        // Positions 0 to 5 map to 12, 15, 18, 22, 26 and 30. Any other position falls back to 18,
        // the same size as position 2.
        switch (currentPosition) {
            case 0:
                fontSize = 12;
                break;
            case 1:
                fontSize = 15;
                break;
            case 2:
                fontSize = 18;
                break;
            case 3:
                fontSize = 22;
                break;
            case 4:
                fontSize = 26;
                break;
            case 5:
                fontSize = 30;
                break;
            default:
                fontSize = 18;
                break;
        }

        return fontSize;
    }
}
