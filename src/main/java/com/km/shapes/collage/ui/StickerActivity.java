/*
 * Runs the collage editor screen, where photos and stickers are laid over a background inside a
 * StickerView and the result is saved as a PNG. A photo goes through a chain of steps: the gallery
 * or camera result is turned into a file path, ShapeDialogFragment picks a shape, CropImage is
 * started, and the crop result is read from temp_img.jpg on external storage, wrapped in an Image
 * with the chosen shape and added to the view. Stickers skip that chain and are decoded straight
 * from drawable resources picked in a two-level category panel. The dialog listener callbacks edit
 * the view or currentObject, so the field must be set by onClickListener before the border dialog
 * reports back. Saving renders the view into an off-screen bitmap on a worker thread and writes a
 * timestamp-named file.
 */
package com.km.shapes.collage.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.shapes.collage.BackgroundDialogFragment;
import com.km.shapes.collage.BorderDialogFragment;
import com.km.shapes.collage.LayerDialogFragment;
import com.km.shapes.collage.R;
import com.km.shapes.collage.ShapeDialogFragment;
import com.km.shapes.collage.crop.CropImage;
import com.km.shapes.collage.crop.IOUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StickerActivity extends FragmentActivity implements View.OnClickListener, StickerView.ClickListener, BorderDialogFragment.BorderDialogListener, LayerDialogFragment.LayerDialogListener, BackgroundDialogFragment.BackgroundChooserDialogListener, ShapeDialogFragment.ShapeDialogListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the two crop
     * codes (3 and 4) share one case there, so they differ only in which flow started the crop.
     */
    public static final int REQUEST_SCAN_FROM_CAMERA = 1;
    public static final int CROP_REQUEST = 3;
    private static final int CROP_REQUEST_GALLERY_IMG = 4;
    public static final int REQUEST_SELECT_SINGLE_IMAGE = 2;

    public ArrayList<Bitmap> mThumbnails = new ArrayList<Bitmap>();
    /**
     * Display size in pixels, filled in onCreate and used by getBitmapFromPath to decide whether a
     * cropped image is decoded at half size.
     */
    private Point point;
    /**
     * Tracks whether the sticker category panel is open, so the add-stickers button alternates
     * between showing and hiding it.
     */
    private boolean notchUp;
    private StickerView view;
    private LinearLayout containerCategory;
    private LinearLayout containerSubCategory;
    private RelativeLayout layoutCategory;
    private RelativeLayout layoutSubCategory;
    /**
     * File path resolved from the MediaStore DATA column for the last gallery pick.
     */
    private String galleryImageFilePath;
    /**
     * Shape index (0 to 4) chosen in the shape dialog; it is stored before the crop activity
     * starts and applied to the Image when the crop result arrives.
     */
    private int shape;
    private int W;
    private int H;
    /**
     * Path the cropped image is decoded from; set just before getBitmapFromPath reads it.
     */
    private String resultPath;
    private Context context;
    private LinearLayout layoutBottomButton;
    private RelativeLayout layoutAddPhoto;
    /**
     * Image last reported by the StickerView; the border dialog callbacks read and change it.
     */
    private Image currentObject;
    /**
     * Index i here matches category_resources[i] and case i in addSubCategories, so all three must
     * stay in the same order; for example "Butterflies" at index 2 opens
     * butterfly_category_resources.
     */
    private String[] category = {"Love", "Balloons", "Butterflies", "Funny", "Emojies", "Flowers", "Holidays"};
    private int[] category_resources = {
            R.drawable.selector_cat_love,
            R.drawable.selector_cat_balloon,
            R.drawable.selector_cat_butterfly,
            R.drawable.selector_cat_funny,
            R.drawable.selector_cat_emoji,
            R.drawable.selector_cat_flower,
            R.drawable.selector_cat_holidays
    };
    private int[] baloons_category_resources = {
            R.drawable.balloons_01,
            R.drawable.balloons_02,
            R.drawable.balloons_03,
            R.drawable.balloons_04,
            R.drawable.balloons_05,
            R.drawable.balloons_06
    };
    private int[] funny_category_resources = {
            R.drawable.funny_01,
            R.drawable.funny_02,
            R.drawable.funny_03,
            R.drawable.funny_04,
            R.drawable.funny_05,
            R.drawable.funny_06
    };
    private int[] butterfly_category_resources = {
            R.drawable.butterfly_1,
            R.drawable.butterfly_2,
            R.drawable.butterfly_3,
            R.drawable.butterfly_4,
            R.drawable.butterfly_5
    };
    private int[] emoji_category_resources = {
            R.drawable.emoji_01,
            R.drawable.emoji_02,
            R.drawable.emoji_03,
            R.drawable.emoji_04,
            R.drawable.emoji_05,
            R.drawable.emoji_06,
            R.drawable.emoji_07
    };
    private int[] flowers_category_resources = {
            R.drawable.flowers1,
            R.drawable.flowers2,
            R.drawable.flowers3,
            R.drawable.flowers4,
            R.drawable.flowers5,
            R.drawable.flowers6,
            R.drawable.flowers7,
            R.drawable.flowers8,
            R.drawable.flowers9,
            R.drawable.flowers10
    };
    private int[] holidays_category_resources = {
            R.drawable.holidays_01,
            R.drawable.holidays_02,
            R.drawable.holidays_03,
            R.drawable.holidays_04,
            R.drawable.holidays_05
    };
    private int[] love_category_resources = {
            R.drawable.love_1,
            R.drawable.love_2,
            R.drawable.love_3,
            R.drawable.love_4,
            R.drawable.love_5,
            R.drawable.love_6,
            R.drawable.love_7
    };
    /**
     * Stays null when the paid layout is used, which is why every lifecycle method checks it
     * before use.
     */
    AdView adView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The paid flag chooses a layout without the banner; only the other layout contains
        // adView, so the ad is looked up and loaded only in that branch.
        if (StarterScreen.paid) {
            setContentView(R.layout.activity_sticker_paid);
        } else {
            setContentView(R.layout.activity_sticker);
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Kept so later callbacks such as onActivityResult can build Images with this activity's
        // resources.
        context = this;
        view = (StickerView) findViewById(R.id.stickerView);

        // Default background, decoded without density scaling in the RGB_565 config used by
        // getBitmap.
        Bitmap bitmap = getBitmap(R.drawable.bkgd1, false);
        view.setBitmap(bitmap);
        // Registers this activity as the view's listener, so the view can hand a chosen Image to
        // onClickListener.
        view.setOnLongClickListener(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        point = getDisplaySize(display);

        layoutCategory = (RelativeLayout) findViewById(R.id.layoutCategory);
        layoutSubCategory = (RelativeLayout) findViewById(R.id.layoutSubCategory);

        containerCategory = (LinearLayout) findViewById(R.id.containerCategory);
        containerSubCategory = (LinearLayout) findViewById(R.id.containerSubCategory);
        layoutBottomButton = (LinearLayout) findViewById(R.id.layoutBottomButton);
        // Must run after the containers and panel layouts above are found, because it hides the
        // panels and fills containerCategory.
        addCategories();
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        // Display.getSize is missing on older API levels; calling it there throws
        // NoSuchMethodError, and the fallback reads the older width and height getters instead.
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            try {
                Uri imageFileUri = intent.getData();
                // The overload below returns a bitmap only for the two crop codes; for gallery and
                // camera codes it starts the next step and returns null, so nothing is added yet.
                Bitmap bitmap = onActivityResult(requestCode, imageFileUri, intent);
                if (bitmap != null) {
                    Resources res = context.getResources();
                    Image img = new Image(bitmap, res);
                    // Applies the shape picked in the shape dialog before this crop was started.
                    img.setShape(shape);

                    // The image is handed to the view first, then the view loads its images and
                    // redraws; the false flag marks this as a photo, unlike the sticker path which
                    // passes true.
                    view.init(img);

                    view.loadImages(context, false);

                    view.invalidate();

                }

            } catch (Exception e) {
                // Any failure while reading or adding the image is only logged, and the collage
                // stays unchanged.
                Log.v("ERROR", e.toString());
            }
        }
    }

    /**
     * Dispatches one step of the photo chain by request code: camera and gallery results lead to
     * the shape dialog, while crop results are decoded and returned.
     */
    public Bitmap onActivityResult(int requestCode, Uri currImageURI, Intent intent) {
        String filePath;

        switch (requestCode) {

            // The camera result is taken from the fixed temp_img.jpg file rather than from the
            // returned URI, and the crop is requested with CROP_REQUEST.
            case REQUEST_SCAN_FROM_CAMERA:
                filePath = Environment.getExternalStorageDirectory() + "";
                filePath = filePath + File.separator + "temp_img.jpg";
                File f = new File(filePath);
                try {
                    currImageURI = Uri.fromFile(f);
                    if (currImageURI != null)
                        startCropImageActivity(currImageURI.getPath(), CROP_REQUEST, 0, intent);
                } catch (Exception e) {
                    startCropImageActivity(currImageURI.getPath(), CROP_REQUEST, 0, intent);
                }

                break;

            case REQUEST_SELECT_SINGLE_IMAGE:
                if (currImageURI != null) {
                    try {

                        // Looks up the real file path behind the gallery content URI through the
                        // MediaStore DATA column; any failure here is printed and the pick is
                        // dropped.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(currImageURI,
                                filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        galleryImageFilePath = cursor.getString(columnIndex);
                        cursor.close();

                        // Gallery images use CROP_REQUEST_GALLERY_IMG so the crop result comes
                        // back through the case below.
                        startCropImageActivity(galleryImageFilePath, CROP_REQUEST_GALLERY_IMG, 0, intent);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Both crop codes decode the same temp_img.jpg path under external storage, so the
            // crop step must leave its output at that exact location.
            case CROP_REQUEST:
            case CROP_REQUEST_GALLERY_IMG:
                filePath = Environment.getExternalStorageDirectory() + "";
                filePath = filePath + File.separator + "temp_img.jpg";
                resultPath = filePath;
                if (resultPath != null)
                    return getBitmapFromPath();
                break;

            default:
                break;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.buttonChangeBackground:
                showBackgroundDialogue();
                break;

            case R.id.buttonAdd:

                // Opens a chooser for any image type; the picked URI comes back through
                // onActivityResult with REQUEST_SELECT_SINGLE_IMAGE.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_SINGLE_IMAGE);
                break;

            case R.id.buttonAddStickers:
                // Flips notchUp and opens or closes the category panel to match.
                if (!notchUp) {
                    notchUp = true;
                    onNotchUpClick(null);
                } else {
                    notchUp = false;
                    onNotchDownClick(null);
                }
                break;

            case R.id.buttonSave:
                onSave();
                break;
            case R.id.buttonLayers:
                // The layer dialog opens only when the view reports more than one layer; it is
                // given the Image at index layers-size minus one, so with three layers it is
                // images.get(2).
                if (view.getLayers().size() > 1)
                    showLayerDialogue(view.getImages().get(view.getLayers().size() - 1));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking progress dialog, renders and writes the file on a new thread so the UI
     * thread is not held during compression, then posts the result toast back to the UI thread
     * with runOnUiThread.
     */
    public void onSave() {
        try {
            final ProgressDialog dialog = ProgressDialog.show(this, "", "Saving. Please wait...", true);
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean saved = save();
                    dialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StickerActivity.this, saved ? "Photo Shape Collage saved. Collages are accessible anytime from the app." : "The collage could not be saved.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean save() {
        // The output bitmap has the view's current on-screen width and height, and onFullDraw
        // paints the whole collage into it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.onFullDraw(canvas);

        // Only an IOException from writing is turned into false; the message shown to the user
        // depends on this result.
        try {
            saveOutput(bitmap);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void saveOutput(Bitmap croppedImage) throws IOException {
        // The image_path string resource is concatenated directly between the storage root and the
        // file name, so it has to supply the path separators itself.
        String filePath = Environment.getExternalStorageDirectory().toString() + getString(R.string.image_path) + getCurrentImageName();
        File file = new File(filePath);
        // Creates any missing folders on the way to the file, so the first save works on a fresh
        // device.
        file.getParentFile().mkdirs();

        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 90 has no effect on the output.
        croppedImage.compress(Bitmap.CompressFormat.PNG, 90, out);
        out.close();

    }

    public static String getCurrentImageName() {
        // The yyyyMMddHHmmss pattern gives 14 digits plus ".png", so names are unique only to the
        // second.
        DateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        return fmt.format(new Date()) + ".png";
    }

    /**
     * Sends the chosen Image's position, the layer count and the serializable layer list to the
     * layer dialog, which reports back through onLayerDialogDoneClick.
     */
    public void showLayerDialogue(Image object) {
        DialogFragment dialogFragment = new LayerDialogFragment();
        Bundle b = new Bundle();
        b.putInt("position", object.getPosition());
        b.putInt("imagecount", view.getLayersCount());
        b.putSerializable("layers", view.getLayers());
        dialogFragment.setArguments(b);
        dialogFragment.show(getSupportFragmentManager(), "Layers");
    }

    /**
     * Seeds the border dialog with the Image's current border size, on/off state, color and alpha,
     * so the dialog opens with its existing settings.
     */
    public void showBorderDialogue(Image object) {
        DialogFragment dialogFragment = new BorderDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("border-size", object.getBorderSize());
        arguments.putBoolean("border", object.isBorder());
        arguments.putInt("border-color", object.getBorderColor());
        arguments.putInt("alpha", object.getAlpha());
        dialogFragment.setArguments(arguments);
        dialogFragment.show(getSupportFragmentManager(), "Borders");
    }

    public void showBackgroundDialogue() {
        DialogFragment dialogFragment = new BackgroundDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "background");
    }

    @Override
    public void onClickListener(Image img, CustomTouch.PointInfo touchPoint) {
        // Remembered so the delete and done callbacks of the border dialog act on the Image that
        // was picked.
        currentObject = img;
        showBorderDialogue(currentObject);
    }

    @Override
    public void onBorderDialogDeleteClick() {
        if (currentObject != null) {
            view.delete(currentObject);
        }
    }

    @Override
    public void onDialogDoneClick(int alpha, int color, int borderWidth, boolean isBorder) {
        if (isBorder) {
            currentObject.setBorderSize(borderWidth);
            currentObject.setBorderColor(color);
            currentObject.addBorder();

        } else {
            currentObject.setBorder(isBorder);
        }
        currentObject.setAlpha(alpha);
        view.invalidate();
    }

    @Override
    public void onDialogDoneClick(int background) {
        Bitmap bitmap = getBitmap(background, false);

        if (bitmap != null)
            view.setBitmap(bitmap);
        view.invalidate();
    }

    @Override
    public void onLayerDialogDoneClick(int position, int newPosition, boolean isRearrange) {
        // The Image is fetched by its old position before rearrange moves it; when isRearrange is
        // false the view is only redrawn.
        Image object = view.getImages().get(position);
        if (isRearrange) {
            view.rearrange(position, newPosition, object);
        }
        view.invalidate();
    }

    /**
     * Decodes the file at resultPath, or returns null if it cannot be opened; point must already be
     * set by onCreate.
     */
    private Bitmap getBitmapFromPath() {
        Bitmap bitmap = null;

        InputStream stream = null;
        try {
            stream = new FileInputStream(resultPath);
            BitmapFactory.Options decodeBoundOptions = new BitmapFactory.Options();

            // First pass reads only the image dimensions, without allocating pixel memory.
            decodeBoundOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, decodeBoundOptions);
            BitmapFactory.Options newImageOptions = new BitmapFactory.Options();

            // If either side exceeds the display, the image is decoded at half width and height;
            // for example a 3000 x 2000 file on a 1080 x 1920 display fails the width test and
            // comes out 1500 x 1000. Only a factor of 2 is ever used.
            if (decodeBoundOptions.outHeight > point.y || decodeBoundOptions.outWidth > point.x) {
                newImageOptions.inSampleSize = 2;
            }
            // The bounds pass has consumed the stream, so it is closed and reopened for the real
            // decode.
            IOUtilities.closeStream(stream);
            stream = new FileInputStream(resultPath);
            bitmap = BitmapFactory.decodeStream(stream, null, newImageOptions);
        } catch (FileNotFoundException notfound) {

        } finally {
            IOUtilities.closeStream(stream);
        }
        return bitmap;
    }

    /**
     * Forwards the path, request code and resource to the shape dialog; the crop activity starts
     * only after a shape is chosen there.
     */
    public void startCropImageActivity(String filePath, int reqCode, int resource, Intent intent) {
        int sub_category_resources[] = {R.drawable.ic_square,
                R.drawable.ic_circle,
                R.drawable.ic_traingle,
                R.drawable.ic_star,
                R.drawable.ic_heart,
        };

        showDialog(filePath, reqCode, resource, intent);


    }

    /**
     * Packs the image path, request code and resource id into the dialog arguments; the dialog
     * hands them back unchanged in onShapeDialogDoneClick.
     */
    public void showDialog(String img, int reqCode, int res, Intent intent) {
        DialogFragment dialogFragment = new ShapeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", img);
        bundle.putInt("reqCode", reqCode);
        bundle.putInt("res", res);

        dialogFragment.setArguments(bundle);
        dialogFragment.show(getSupportFragmentManager(), "shape");
    }

    @Override
    public void onShapeDialogDoneClick (String img, int reqCode, int res, int position)
    {
        // Stored so onActivityResult can apply the same shape to the cropped Image later.
        shape = position ;

        Intent myintent = new Intent();
        myintent.putExtra("shape", position);
        // Positions 0 to 4 add one extra extra named after the shape (square, circle, triangle,
        // star, heart); any other position sends only the numeric "shape" extra.
        switch (position) {
            case 0:
                myintent.putExtra("squareCrop", "squareCrop");

                break;

            case 1:
                myintent.putExtra("circleCrop", "circleCrop");
                break;

            case 2:
                myintent.putExtra("triangleCrop", "triangleCrop");
                break;

            case 3:
                myintent.putExtra("starCrop", "starCrop");
                break;

            case 4:
                myintent.putExtra("heartCrop", "heartCrop");
                break;

            default:
                break;
        }

        myintent.setClass(StickerActivity.this, CropImage.class);
        // A file path takes priority; the resource id is sent only when there is no path.
        if (img != null)
            myintent.putExtra("image-path", img);
        else
            myintent.putExtra("res", res);

        // Reuses the request code of the original flow, so the result lands in one of the crop
        // cases of onActivityResult.
        startActivityForResult(myintent, reqCode);
    }
    private void addCategories() {
        // Both panels start hidden; the add-stickers button opens the category panel.
        layoutSubCategory.setVisibility(View.GONE);
        layoutCategory.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < category.length; i++) {
            RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
            // The view id is the category index, which the click listener passes to
            // addSubCategories to pick the matching sticker array.
            icon.setId(i);
            icon.setTag(category[i]);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addSubCategories(v.getId());
                }
            });

            TextView catName = (TextView) icon.findViewById(R.id.textView_cat_name);
            catName.setText(category[i]);

            ImageView imgIcon = (ImageView) icon.findViewById(R.id.imageViewCategoryIcon);
            imgIcon.setImageResource(category_resources[i]);

            containerCategory.addView(icon);
        }
    }

    private void addSubCategories(int catId) {
        int[] sub_category_resources = null;
        // Clears the previous category's icons so only the chosen category's stickers are shown.
        containerSubCategory.removeAllViews();
        layoutSubCategory.setVisibility(View.VISIBLE);

        switch (catId) {
            case 0:
                sub_category_resources = love_category_resources;
                break;

            case 1:
                sub_category_resources = baloons_category_resources;
                break;
            case 2:
                sub_category_resources = butterfly_category_resources;
                break;
            case 3:
                sub_category_resources = funny_category_resources;
                break;
            case 4:
                sub_category_resources = emoji_category_resources;
                break;
            case 5:
                sub_category_resources = flowers_category_resources;
                break;
            case 6:
                sub_category_resources = holidays_category_resources;
                break;


            default:
                break;
        }
        // Copied into a final local so the click listeners below can read it.
        final int[] array = sub_category_resources;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < array.length; i++) {
            RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_item, null);
            // Ids start at 1000 and the listener subtracts 1000 to get back the array index; the
            // third sticker has id 1002 and loads array[2].
            icon.setId(1000 + i);
            icon.setTag(array[i]);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int resource = array[v.getId() - 1000];
                    Bitmap bitmap = getBitmap(resource, false);
                    Resources res = getResources();

                    Image img = new Image(bitmap, res);
                    // Marks the Image as a sticker, and loadImages is called with true, unlike the
                    // photo path in onActivityResult.
                    img.setSticker(true);

                    view.init(img);

                    view.loadImages(StickerActivity.this, true);

                    view.invalidate();
                }
            });

            ImageView imgicon = (ImageView) icon.findViewById(R.id.imageViewItemIcon);
            imgicon.setImageResource(array[i]);
            containerSubCategory.addView(icon);
        }
    }

    private Bitmap getBitmap(int resourceID, boolean scaled) {
        Bitmap bmp = null;
        try {
            // Prefers the 16-bit RGB_565 config with dithering; inScaled follows the flag, and
            // every call here passes false, so resources decode at their stored pixel size without
            // density scaling.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if (scaled)
                opts.inScaled = true;
            else
                opts.inScaled = false;
            bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);

        } catch (Exception e) {
            // Decode errors are logged and null is returned; onDialogDoneClick checks for null,
            // but the other callers use the result directly.
            Log.v("ERROR", e.toString());
        }
        return bmp;
    }

    /**
     * Closes both sticker panels and shows the bottom button bar again.
     */
    public void onClickDone(View v) {
        layoutBottomButton.setVisibility(View.VISIBLE);
        layoutSubCategory.setVisibility(View.GONE);
        layoutCategory.setVisibility(View.GONE);
    }

    /**
     * Returns from the sticker grid to the category list.
     */
    public void onBackPress(View v) {

        layoutSubCategory.setVisibility(View.GONE);
        layoutCategory.setVisibility(View.VISIBLE);
    }

    public void onNotchUpClick(View v) {
        layoutCategory.setVisibility(View.VISIBLE);
    }

    public void onNotchDownClick(View v) {
        layoutCategory.setVisibility(View.GONE);
        layoutSubCategory.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, and
        // destroyed before super.onDestroy; all three are skipped in the paid layout.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
