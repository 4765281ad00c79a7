/*
 * Holds one ID resource as a hex literal, plus two menu IDs from R.
 */
package app.pantry;

// Ressourcen-ID als Konstante
public abstract class IdResourceIds {

    public static int idResId = 0x7f0800ae;

    public static int menuPhotoPopup = R.menu.menu_photo_popup;
    public static int menuProduct = R.menu.menu_product;
}
