/*
 * Copies the placeholder drawable's resource id from R.drawable into a static field.
 */
package pantry;

/** Drawable ids. */
public abstract class DrawableIds {
    public static int photoPlaceholder = R.drawable.photo_placeholder;
}
