/*
 * Keeps photo records in a shared table and their JPEG files in one folder per sync group, and
 * keeps the photo references in the article and product tables in step with the records' file ids.
 * Static methods launch picker, camera and viewer activities, decode, scale, crop and write
 * bitmaps, and walk the tables to relink, rename, claim or delete entries. An instance holds one
 * row's five fields with a dirty flag: setters mark it, and save writes the row back and keeps the
 * row index. init(Context) and initTable must run first, because they set the image directory, the
 * current path and the table that the other methods use.
 */
package app.pantry;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import de.ixledex.Vorrat.CameraPermission;
import de.ixledex.Vorrat.DataTable;
import de.ixledex.Vorrat.ToastHelper;
import de.ixledex.Vorrat.Vorrat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class Photo {

    /**
     * A new record starts with a negative index, so isValid is false until save stores the row
     * index it gets back. dirty is true, so the first save always writes. The five slots hold
     * name, datum, file id, owner and note.
     */
    public Photo() {
        index=-87;
        dirty=true;
        values=new String[5];
    }
    /**
     * Fragt nach einem Bild aus der lokalen Galerie
     */
    public static void startImagePicker(Activity act, Context context) {
        // GET_CONTENT is the chooser's main intent, and the internal media PICK intent is added as
        // an extra starting option; the result comes back with request code 2.
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        Intent injectedIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        injectedIntent.setType("image/*");
        Intent chooser = Intent.createChooser(galleryIntent, "Select Image");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Intent[] { injectedIntent });
        try {
            Vorrat.pickerActive =true;
            ActivityCompat.startActivityForResult(act,chooser, 2, null);
        } catch (android.content.ActivityNotFoundException e) {
            ToastHelper.showTextRes(context, ResourceIds2.not_supported_pick);
        }
    }
    /**
     * dekodiert und skaliert ein aus der Galerie geholtes Bild
     */
    public static Bitmap decodePickedScaled(Context context, Intent data) {
        // readFromIntent already shows a toast when nothing could be decoded, so callers only need
        // to check for null.
        Bitmap bmp=readFromIntent(context,data);
        if (bmp!=null) {
            bmp = scaleForStorage(bmp);
        }
        return bmp;
    }

    /**
     * dekodiert und skaliert ein gemachtes Foto
     */
    public static Bitmap decodePickedThumb(Context context, Intent data) {
        Bitmap bmp=readFromIntent(context,data);
        if (bmp!=null) {
            // The camera result is first cut to a centred square and then scaled so its side
            // becomes 400 whenever it is larger.
            bmp = scaleThumb(bmp);
        }
        return bmp;
    }

    public static void viewImage(Activity act, Context context, File imageFile) {
        try {
            // The authority comes from resources and must match the app's FileProvider; any
            // failure here, including an unknown authority, is only logged when TableStore.debug
            // is set.
            Uri uri= FileProvider.getUriForFile(context,context.getString(ResourceIds2.file_provider_auth), imageFile);
            Vorrat.pickerActive=true;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "image/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            ActivityCompat.startActivityForResult(act,intent, 4, null);
        } catch (Exception e) {
            if(TableStore.debug) Logger.errorWithThrowable("foto",imageFile.getAbsolutePath(), e);
        }
    }

    /**
     * ermittelt den Unter-Pfad für Bilder
     */
    public static void init(Context context) {
        // Images go under files/image; createDirectory then appends the current sync key and
        // creates that folder.
        imageDir=context.getFilesDir();
        if (imageDir!=null) {
            imageDir=new File(imageDir,"image");
            imageDir.mkdirs();
        }
        // Without a files directory, photoCount is zeroed and imagePath is left empty, and
        // getLogoPath and resetDirectory treat that as no storage.
        if (imageDir == null) {
            Vorrat.photoCount = 0;
            imagePath="";
        } else {
            createDirectory();
        }
    }

    public static void initTable() {
        table = AppState.photoTable;
    }

    private static final String[] COLUMNS={"name","datum","id","eigner"};

    /**
     * Shared photo table, set by initTable. Column 0 holds the name, 2 the file id, 3 the owner
     * identifier and 4 the note that marks a flagged row.
     */
    public static DataTable table;

    /**
     * Row of this record in table; negative for a record that is unsaved or deleted.
     */
    private int index;
    /**
     * True while values differ from the stored row; save writes only then.
     */
    private boolean dirty;
    /**
     * The five fields of this row; null after delete or when a lookup by file id finds nothing.
     */
    private String[] values;

    /**
     * kopiert die Bilder eines Sync-Ordners in einen anderen und benennt den Ordner um
     */
    public static void moveFolder(int fromId, int toId) {
        // Negative source ids are ignored. The target is removed first (File.delete only removes a
        // file or an empty folder), then recreated and filled with copies of the source's .jpg
        // files. Last, the source folder is renamed to the target path.
        if (fromId>=0) {
            String path=imageDir.getAbsolutePath()+File.separator+ SyncGroup.keyFor(fromId);
            File fromFolder=new File(path);
            path=imageDir.getAbsolutePath()+File.separator+SyncGroup.keyFor(toId);
            File toFolder=new File(path);
            toFolder.delete();
            try {
                toFolder.mkdirs();
            } catch (Exception e) {
                if(TableStore.debug) Logger.errorWithThrowable("foto",toFolder.getAbsolutePath(), e);
                return;
            }
            String[] files=fromFolder.list((dir, name) -> name.endsWith(".jpg"));
            if (files!=null) {
                for (int i=0;i<files.length;i++) {
                    String pathFrom=fromFolder.getAbsolutePath()+ File.separator+files[i];
                    String pathTo=toFolder.getAbsolutePath()+File.separator+files[i];
                    Vorrat.copyFile(new File(pathFrom),new File(pathTo));
                }
            }
            fromFolder.renameTo(toFolder);
        }
    }

    public static Bitmap loadScaled(Context context, String fullPath) {
        File f=new File(fullPath);
        // A missing file and a decode exception are tracked under different codes and both return
        // null; a null decode result is returned as it is.
        if (!f.exists()) {
            Analytics.track(72);
            return null;
        }
        if(TableStore.debug) Logger.debug("foto",fullPath);
        Bitmap bm;
        try (FileInputStream fis = new FileInputStream(f)) {
            bm= BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            if(TableStore.debug) Logger.errorWithThrowable("foto","read", e);
            Analytics.track(73);
            return null;
        }
        if (bm != null) {
            bm = scaleForStorage(bm);
        }
        return bm;
    }

    /**
     * Rotates by grad degrees; createBitmap takes the rotated bounds, so 90 turns a 400x300 image
     * into 300x400. The input is recycled, so callers must use only the returned bitmap.
     */
    public static Bitmap rotate(Bitmap bmp, int grad) {
        if (bmp == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(grad);
        Bitmap temp=Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        bmp.recycle();
        return temp;
    }

    public static void saveToProduct(Context context, ProductItem element, Bitmap bmp) {
        // The record is found by the product's name, so any product or article with the same name
        // shares the record and its file.
        Photo photo=findOrCreate(element.getName());
        if (saveBitmap(context,photo,bmp)) {
            element.setPhoto(photo.getFileName());
        } else {
            element.setPhoto("");
        }
        element.flush();
    }

    public static void saveToFeature(Context context, Article feature, Bitmap bmp) {
        Photo photo=findOrCreate(feature.getName());
        if (saveBitmap(context,photo,bmp)) {
            feature.setPhoto(photo.getFileName());
        } else {
            feature.setPhoto("");
        }
        // The article is saved before ProductCopier.syncTempToOwn gets it, so the sync works with
        // the new photo id.
        feature.save();
        ProductCopier.syncTempToOwn(feature);
    }

    private static boolean saveBitmap(Context context, Photo photo, Bitmap bmp) {
        if (bmp==null) return false;
        // oldImg is the record's name from column 0, not a file id. With deleteOld true,
        // renameReferences matches column 0, so every article, product and ProductItem2 row
        // carrying that name is pointed at the new file id.
        String oldImg=photo.getName();
        // Scaling comes before cropping. With photos enabled, 1200x800 has shorter side 800 > 600,
        // so the scale is 0.75 and gives 900x600; the crop then cuts 600x600 starting at
        // x=(900-600)/2=150.
        bmp=scaleForStorage(bmp);
        bmp=squareCrop(bmp);
        String newImg=photo.getFileName();
        File f=fileFor(newImg);
        // On a failed write the record is not saved and no references change.
        if (!writeFile(context,bmp,f)) {
            return false;
        }
        // Each successful save claims the record for VariableStore.identifier, and dirty is forced
        // so save writes even when the owner was already set.
        photo.setOwner(VariableStore.identifier);
        photo.dirty=true;
        photo.save();
        renameReferences(true,oldImg,newImg);
        return true;
    }

    /**
     * schreibt Bilddatei
     */
    public static boolean writeBitmapTo(Context context, String path, Bitmap bitmap) {
        if(writeFile(context,bitmap,new File(path))) {
            return true;
        }
        return false;
    }

    private static Bitmap scaleForStorage(Bitmap bmp) {
        // Target side is 600 when FormStore.isPhotosEnabled() and 200 otherwise; scaleBitmap
        // decides whether any scaling happens.
        return scaleBitmap(bmp,FormStore.isPhotosEnabled()?600:200);
    }

    private static Bitmap scaleThumb(Bitmap bmp) {
        bmp=squareCrop(bmp);
        return scaleBitmap(bmp,400);
    }

    public static void fixMissingNames() {
        // Each row with an empty owner whose file exists on disk is claimed for
        // VariableStore.identifier and has its note cleared; rows without a file stay as they are.
        for (int i=0;i<table.getRowCount();i++) {
            Photo p=new Photo(i);
            if (p.getOwner().isEmpty()) {
                if (existingFile(p.getFileName())!=null) {
                    p.setOwner(VariableStore.identifier);
                    p.setNote("");
                    p.save();
                }
            }
        }
    }

    /**
     * With deleteOld true, rows are matched on column 0 (the name) in all three tables; otherwise
     * on each table's photo column: 14 for Article, 13 for ProductItem and 15 for ProductItem2.
     * Every match gets fotoNew, and an empty fotoNew clears the reference.
     */
    private static void renameReferences(boolean deleteOld, String fotoOld, String fotoNew) {
        if (TableStore.debug) Logger.verbose("foto", "change fotoVw "+fotoOld+" -> "+fotoNew);
        int matchIndex=deleteOld?0:14;
        int index=0;
        // indexOfValueFrom searches from index and returns a matching row or a negative value;
        // stepping past each hit updates each matching row once and ends the loop at the first
        // miss.
        while (index>=0) {
            index = Article.repository.indexOfValueFrom(matchIndex,fotoOld,index);
            if (index >= 0) {
                Article t = new Article(index);
                if (TableStore.debug) Logger.verbose("foto", "foto templ."+index+" " + t.getPhoto()+ " -> " + fotoNew);
                t.setPhoto(fotoNew);
                t.save();
                // Only article changes are also passed on to ProductCopier.syncTempToOwn.
                ProductCopier.syncTempToOwn(t);
                index++;
            }
        }
        matchIndex=deleteOld?0:13;
        index=0;
        while (index>=0) {
            index = ProductItem.database.indexOfValueFrom(matchIndex,fotoOld,index);
            if (index>=0) {
                ProductItem e=new ProductItem(index);
                if(TableStore.debug)Logger.verbose("foto", "foto prod."+index+" " +e.getPhoto()+  " -> " + fotoNew);
                e.setPhoto(fotoNew);
                e.flush();
                index++;
            }
        }
        matchIndex=deleteOld?0:15;
        index=0;
        while (index>=0) {
            index = ProductItem2.db.indexOfValueFrom(matchIndex,fotoOld,index);
            if (index>=0) {
                ProductItem2 c=new ProductItem2(index);
                if(TableStore.debug)Logger.verbose("foto", "foto eig."+index+" " + c.getPhoto()+ " -> " + fotoNew);
                c.setPhoto(fotoNew);
                c.save();
                index++;
            }
        }
    }

    public static void deleteIfUnreferenced(String fotoVw) {
        if (fotoVw!=null && !fotoVw.isEmpty()) {
            // The file and record go only when no product (column 13) and no article (column 14)
            // refers to this file id, and only when a record with that id exists.
            if (ProductItem.database.indexOfValue(13, fotoVw) < 0) {
                if (Article.repository.indexOfValue(14, fotoVw) < 0) {
                    Photo p=new Photo(fotoVw);
                    if (p.isValid()) {
                        if(TableStore.debug)Logger.debug("foto", "no foto-vw " + fotoVw);
                        deleteFile(fotoVw);
                        // p.delete also clears the photo-column references and calls deleteFile
                        // again, which does nothing once the file is gone.
                        p.delete();
                    }
                }
            }
        }
    }

    public static void relinkOrphans() {
        int count=table.getRowCount();
        for (int i=0;i<count;i++) {
            // A row with an empty name takes the name of the first article that holds its file id
            // in column 14. Failing that, it takes the name of the first product that holds it in
            // column 13. Rows that nothing refers to keep the empty name.
            if (table.getField(i,0).isEmpty()) {
                // verwaist, namen suchen
                Photo p=new Photo(i);
                int index=Article.repository.indexOfValue(14,p.getFileName());
                if (index>=0) {
                    p.setName(new Article(index).getName());
                    p.save();
                } else {
                    index=ProductItem.database.indexOfValue(13,p.getFileName());
                    if (index>=0) {
                        p.setName(new ProductItem(index).getName());
                        p.save();
                    }
                }
            }
        }
    }

    public static boolean isEnabled() {
        return checkEnabled(0);
    }

    public static void takePhoto(Activity act, Context context) {
        // Nothing launches unless CameraPermission.checkCameraPermission returns true.
        if (CameraPermission.checkCameraPermission(act, context)) {
            Intent openCV = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                Vorrat.pickerActive=true;

                // With photos enabled and a URI for temp_file.jpg available, the camera writes a
                // full image to that file and returns request code 3. Otherwise it starts without
                // an output target under request code 1.
                if (FormStore.isPhotosEnabled()) {
                    Uri fileUri = ShareFiles.fileUri(context, "temp_file.jpg");
                    if (fileUri != null) {
                        openCV.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        ActivityCompat.startActivityForResult(act,openCV, 3, null);
                        return;
                    }
                }
                ActivityCompat.startActivityForResult(act,openCV, 1, null);
            } catch (ActivityNotFoundException anfe) {
                ToastHelper.showTextRes(context, ResourceIds2.not_supported_capture);
            }
        }
    }

    /**
     * Can only switch Vorrat.photoEnabled off, never on. That happens when photos exist,
     * VariableStore.active and Vorrat.restricted are both false, and
     * hasEnoughImages(preventDisplay) holds. The flag is returned after this check.
     */
    public static boolean checkEnabled(int preventDisplay) {
        if (Vorrat.photoEnabled) {
            if (Vorrat.photoCount>0 && !VariableStore.active && !Vorrat.restricted) {
                if (hasEnoughImages(preventDisplay)) {
                    Vorrat.photoEnabled=false;
                }
            }
        }
        return Vorrat.photoEnabled;
    }

    public static boolean clearFlags() {
        int index=0;
        boolean result=false;
        // Walks every row whose owner in column 3 equals VariableStore.identifier. Rows with a
        // note in column 4 are released by clearing owner and note. Returns true if at least one
        // row changed.
        while ((index=table.indexOfValueFrom(3,VariableStore.identifier,index))>=0) {
            if (table.hasValueAt(index,4)) { // "note" = flagged
                Photo p=new Photo(index);
                p.setOwner("");
                p.setNote("");
                p.save();
                result=true;
            }
            index++;
        }
        return result;
    }

    private static Bitmap readFromIntent(Context context, Intent data) {
        Bitmap bmp = null;

        // A null intent, a null URI, an unreadable stream or an undecodable image all lead to null
        // and a toast.
        if (data != null) {
            try {
                Uri selectedImage = data.getData();
                try (InputStream is = context.getContentResolver().openInputStream(selectedImage)) {
                    bmp = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                if(TableStore.debug)Logger.errorWithThrowable("foto","image", e);
            }
        }
        if (bmp==null) {
            ToastHelper.showTextRes(context,ResourceIds2.image_not_loaded);
        }
        return bmp;
    }

    private static boolean hasEnoughImages(int preventDisplay) {
        // The limit is preventDisplay + 10; with 0, ten article rows found in photo column 14 are
        // enough and end the count early. Failing that, ten .jpg files in imagePath also count.
        if (Article.repository==null) return false;
        if (Vorrat.photoCount>0) {
            int index = 0;
            int count = 0;
            while (0 <= (index = Article.repository.findFrom(14, index))) {
                count++;
                if (count >= preventDisplay + 10) {
                    return true;
                }
                index++;
            }
            // A missing folder gives a null listing, which counts as not enough.
            String[] imageFiles = new File(imagePath).list((dir, name) -> name.endsWith(".jpg"));
            return imageFiles != null && imageFiles.length >= preventDisplay + 10;
        }
        return false;
    }

    public static void createDirectory() {
        // imagePath is first rebuilt from the current sync key. mkdirs returns false when the
        // folder already exists, so only a newly made folder is logged.
        updateDirectory();
        File f=new File(imagePath);
        boolean createSuccess=f.mkdirs();
        if(TableStore.debug)if (createSuccess) Logger.debug("foto","create "+f.getAbsolutePath());
    }
    public static File fileFor(String fotoVw) {
        // Maps a file id to imagePath/f-<id>.jpg, for example id a1 to f-a1.jpg; null or empty ids
        // give null.
        if (fotoVw==null || fotoVw.isEmpty()) return null;
        File fp=new File(imagePath);
        return new File(fp,fileNameFor(fotoVw));
    }

    public static File getFileIfAllowed(String photo) {
        if (photo==null || photo.isEmpty()) return null;
        int index=table.indexOfValue(2,photo);
        if (index<0)  return null;
        // Unless VariableStore.active or Vorrat.restricted is set, only records in rows 0 to 15
        // are served and later rows give null. In every case the file must also exist.
        if (!VariableStore.active && !Vorrat.restricted && index>15) {
            return null;
        }
        return existingFile(photo);
    }

    public static File existingFile(String photo) {
        File f= fileFor(photo);
        if (f!=null && f.exists()) {
            return f;
        }
        return null;
    }

    public static String fileNameFor(String photo) {
        if (photo==null || photo.isEmpty()) return "-";
        return "f-"+photo+".jpg";
    }

    public static String getLogoPath() {
        if (imagePath.isEmpty()) {
            return "";
        }
        // No separator is added, so the logo path is a sibling of the sync folder, for example
        // <key>-logo.jpg inside the image directory.
        return imagePath +"-logo.jpg";
    }


    public static void resetDirectory() {
        // Skipped when imagePath was never set or init left it empty.
        if (imagePath!=null && !imagePath.isEmpty()) {
            clearDirectory();
            createDirectory();
        }
    }

    public static void promoteImage(int id) {
        // Only ids above 1 are moved. The folder for key 0 is removed, which only works if it is
        // empty, and the id's folder is renamed to take its place.
        if (id>1) {
            String path=imageDir.getAbsolutePath()+File.separator+SyncGroup.keyFor(id);
            File newFolder=new File(path);
            path=imageDir.getAbsolutePath()+File.separator+SyncGroup.keyFor(0);
            File oldFolder=new File(path);
            oldFolder.delete();
            newFolder.renameTo(oldFolder);
        }
    }

    public static void deleteFile(String fotoVW) {
        // A missing file is ignored, and a failed delete is only logged.
        File f=existingFile(fotoVW);
        if (f!=null) {
            if (f.delete()) {
                if(TableStore.debug)Logger.debug("foto","foto-delete " + fotoVW);
            } else {
                if(TableStore.debug)Logger.debug("foto","foto-delete error " + fotoVW);
            }
        }
    }

    private static boolean writeFile(Context context, Bitmap img, File targetFile) {
        boolean erfolgreich=compressToFile(img, targetFile);
        return erfolgreich;
    }

    private static Bitmap squareCrop(Bitmap img) {
        // Cuts a centred square from the longer side: width 800 and height 1000 give an 800x800
        // crop starting at y=(1000-800)/2=100. Square input comes back unchanged, and the
        // uncropped bitmap is not recycled here.
        int h = img.getHeight();
        int b = img.getWidth();
        if (h > b) {
            img = Bitmap.createBitmap(img, 0, (h - b) / 2, b, b);
        } else if (b > h) {
            img = Bitmap.createBitmap(img, (b - h) / 2, 0, h, h);
        }
        return img;
    }

    private static boolean compressToFile(Bitmap img, File targetFile) {
        if(TableStore.debug)Logger.debug("foto",targetFile.getAbsolutePath());
        try (FileOutputStream out = new FileOutputStream(targetFile)) {
            // JPEG at quality 80. An exception while opening or writing gives false, and the
            // try-with-resources closes the stream either way.
            img.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return true;
        } catch (Exception e) {
            if(TableStore.debug)Logger.errorWithThrowable("foto","error in image-creation", e);
        }
        return false;
    }

    /**
     * Scales only when both sides exceed size, so the shorter side becomes exactly size: 1200x900
     * with size 600 uses scale 600/900 and gives about 800x600. When either side is at or below
     * size, the image is returned untouched; a scaled source is recycled.
     */
    private static Bitmap scaleBitmap(Bitmap src, int size) {
        if (src == null) return null;
        int b = src.getWidth();
        int h = src.getHeight();
        if (b > size && h > size) {
            int min = b > h ? h : b;
            float scale = size / (float)min;
            Matrix matrix=new Matrix();
            matrix.postScale(scale, scale);
            Bitmap n=Bitmap.createBitmap(src, 0, 0, b, h, matrix, false);
            src.recycle();
            return n;
        } else {
            return src;
        }
    }

    public static void clearDirectory() {
        // Deletes each direct child of the current sync folder. File.delete does not recurse, so
        // non-empty subfolders stay. deleteCount counts calls that did not throw, not confirmed
        // deletions.
        updateDirectory();
        File dir =new File(imagePath);
        dir.getAbsolutePath();
        if (dir.exists()) {
            String[] children = dir.list();
            int childrenCount = children.length;
            String fileName = "";
            int deleteCount = 0;
            for (int i = 0; i < childrenCount; i++) {
                try {
                    fileName = children[i];
                    new File(dir, fileName).delete();
                    deleteCount++;
                } catch (Exception e) {
                    if(TableStore.debug) Logger.errorWithThrowable("foto","delete-err "+fileName, e);
                }
            }
            // The total is added in parentheses only when it differs from deleteCount.
            if(TableStore.debug) Logger.debug("foto","delete "+deleteCount+ (childrenCount!=deleteCount?"("+childrenCount+")":""));
        }
    }


    /**
     * Decodes the record's file at full size without scaling; a missing file and a read error are
     * tracked under different codes and return null.
     */
    public Bitmap readBitmap() {
        File f= fileFor(getFileName());
        if (f==null || !f.exists()) {
            Analytics.track(72);
            return null;
        }
        if(TableStore.debug) Logger.debug("foto",f.getAbsolutePath());
        Bitmap bm;
        try (FileInputStream fis = new FileInputStream(f)) {
            bm= BitmapFactory.decodeStream(fis);
            fis.close();
            return bm;
        } catch (Exception e) {
            if(TableStore.debug) Logger.errorWithThrowable("foto","read", e);
            Analytics.track(73);
            return null;
        }
    }

    /**
     * liefert den Bild-Datensatz zum Titel, legt ihn bei Bedarf neu an
     */
    private static Photo findOrCreate(String titel) {
        // Matches the title against the name in column 0. A new record is saved at once, so it has
        // a row index before saveBitmap asks for its file name.
        int index=table.indexOfValue(0, titel);
        if (index<0) { // neu
            Photo newRecord=new Photo();
            newRecord.setName(titel);
            newRecord.save();
            return newRecord;
        }
        return new Photo(index);
    }

    public static void updateDirectory() {
        // Needs init to have set imageDir. The path follows SyncGroup.currentKey() and is
        // refreshed through createDirectory or clearDirectory.
        imagePath = imageDir.getAbsolutePath()+File.separator+SyncGroup.currentKey();
    }

    private static File imageDir;
    private static String imagePath;

    /**
     * Reads the whole file into an array sized from File.length(). The attempt, a missing file and
     * a read error are each tracked under their own code.
     */
    private byte[] readBytes() {
        Analytics.track(71);
        File f= fileFor(getFileName());
        if (f==null || !f.exists()) {
            Analytics.track(72);
            return null;
        }
        if(TableStore.debug) Logger.debug("foto",f.getAbsolutePath());
        byte[] bts;
        try (FileInputStream fis = new FileInputStream(f)) {
            int size=(int)f.length();
            bts = new byte[size];
            fis.read(bts,0,size); //read file into bytes[]
            fis.close();
            return bts;
        } catch (Exception e) {
            if(TableStore.debug) Logger.errorWithThrowable("foto","read", e);
            Analytics.track(73);
            return null;
        }
    }

    public String toBase64() {
        byte[] bts=readBytes();
        // An unreadable file gives the literal "defekt" instead of Base64; NO_WRAP keeps the
        // encoding on one line.
        if (bts==null) return "defekt";
        return Base64.encodeToString(bts, Base64.NO_WRAP);
    }

    public String readBytesAsString() {
        byte[] bts=readBytes();
        if (bts==null) return "";
        // Each byte becomes the char of its unsigned value: byte -1 is masked to 0xff and becomes
        // char 255, one char per file byte.
        char[] str=new char[bts.length];
        for (int i=0;i<bts.length;i++) {
            str[i]=(char)(bts[i]&0xff);
        }
        StringBuilder sb=new StringBuilder(str.length);
        sb.append(str);
        Analytics.track(74);
        return sb.toString();
    }

    public String getFileName() {
        // This id is what fileFor turns into a file and what article and product photo columns
        // store.
        return table.getOrCreateId(values);
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return values[0]==null?"":values[0];
    }

    public boolean isValid() {
        return index>=0;
    }

    public boolean hasFile() {
        // A deleted record has null values and index -1, so it reports no file.
        if (index>=0 && values!=null) {
            File f=fileFor(getFileName());
            if (f==null) return false;
            return f.exists();
        }
        return false;
    }

    public boolean writeBase64(String base64) {
        Analytics.track(75);
        // The decoded bytes go straight into the record's file; a null target, invalid Base64 or a
        // write error returns false.
        File file=fileFor(getFileName());
        if (file==null) return false;
        try {
            byte[] decoded=Base64.decode(base64, Base64.DEFAULT);
            try(FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(decoded);
                fos.close();
            }
        } catch (Exception e) {
            if(TableStore.debug) Logger.errorWithThrowable("foto","write", e);
            Analytics.track(76);
            return false;
        }
        // With photos disabled, payloads over 40000 Base64 characters (about 30000 bytes) are read
        // back, scaled to side 200 and written over the same file.
        if (!FormStore.isPhotosEnabled() && base64.length()>40000) {
            Bitmap bmp=readBitmap();
            if (bmp != null) {
                bmp = scaleForStorage(bmp);
                compressToFile(bmp, file);
            }
        }
        Analytics.track(77);
        return true;
    }


    /**
     * The rotated image goes through saveToProduct, so it is scaled, cropped and stored under the
     * record found by the product's name, which need not be this record.
     */
    public void applyRotationToProduct(Context context, ProductItem element, int grad) {
        Bitmap bmp=readBitmap();
        if (bmp!=null) {
            bmp=rotate(bmp,grad);
            saveToProduct(context,element,bmp);
        }
    }
    public void applyRotationToFeature(Context context, Article feature, int grad) {
        Bitmap bmp=readBitmap();
        if (bmp!=null) {
            bmp=rotate(bmp,grad);
            saveToFeature(context,feature,bmp);
        }

    }

    public void save() {
        // The index returned by saveRow replaces the old one, which is how a new record gets its
        // row.
        if (dirty) {
            index=table.saveRow(index,values);
            dirty=false;
        }
    }

    public void setOwner(String s) {
        // s must not be null. An equal value leaves dirty as it was, so save can skip the write.
        if (!s.equals(values[3])) {
            values[3]=s;
            dirty=true;
        }
    }


    public void setNote(String s) {
        if (!s.equals(values[4])) {
            values[4]=s;
            dirty=true;
        }
    }

    public void setAllValues(String s) {
        // Hands the change to table.setSecondField on values and always marks the record dirty;
        // renameFile uses it with the new file id.
        table.setSecondField(values,s);
        dirty=true;
    }


    public void setName(String s) {
        if (!s.equals(values[0])) {
            values[0]=s;
            dirty=true;
        }
    }

    public void renameFile(String newFile) {
        // Record and references change only after the file rename on disk succeeds. An empty id on
        // either side stops it before anything changes.
        String oldName=getFileName();
        File fileOld=fileFor(oldName);
        if (fileOld==null) return;
        File fileNew=fileFor(newFile);
        if (fileNew==null) return;
        if (fileOld.renameTo(fileNew)) {
            if(TableStore.debug)Logger.debug("foto","rename "+oldName+ " -> "+fileNew.getAbsolutePath());
            setAllValues(newFile);
            save();
            renameReferences(false,oldName,newFile);
        } else {
            if(TableStore.debug)Logger.debug("foto","rename-error "+oldName+ " -> "+fileNew.getAbsolutePath());
        }
    }

    public void delete() {
        // References in all three photo columns are cleared before the file and row are removed.
        // Afterwards values is null and index -1, so only isValid, hasFile and getIndex stay
        // usable.
        String fileName = getFileName();
        if (!fileName.isEmpty()) {
            renameReferences(false,fileName,"");
            deleteFile(fileName);
        }
        table.deleteRow(index);
        values=null;
        index=-1;
    }

    public String getOwner() {
        return values[3]==null?"":values[3];
    }

    public File getFile() {
        return fileFor(getFileName());
    }

    public Photo(int _index) {
        index=_index;
        dirty=false;
        // Loads the five fields of row _index; dirty starts false because they match the table.
        values=table.getFieldsAt(_index,5);
    }

    public Photo(String _photo) {
        dirty=false;
        // Looks the record up by file id in column 2. If nothing matches, index stays negative and
        // values null, so isValid must be checked before other getters.
        index=table.indexOfValue(2,_photo);
        if (index>=0) {
            values = table.getFieldsAt(index, 5);
        }
    }

    public static Photo firstFreePhoto() {
        // Returns the first row owned by VariableStore.identifier with an empty note, or null when
        // no such row exists.
        for (int i=0;;i++) {
            int index=table.indexOfValueFrom(3,VariableStore.identifier,i);
            if (index<0) return null;
            if (!table.hasValueAt(index,4)) return new Photo(index); // " note" leer, ist auch nicht markiert
        }
    }

}
