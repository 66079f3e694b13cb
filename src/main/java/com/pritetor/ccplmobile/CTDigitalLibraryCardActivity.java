/*
 * Shows the first stored patron account as a digital library card. onCreate sets the shared
 * layout, inflates the card layout into its stub and only then calls the base onCreate, which
 * looks up views in that layout. It then fills the barcode, name and expiry labels and draws the
 * barcode as a Code 128 image sized in density-independent pixels.
 */
package com.pritetor.ccplmobile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class CTDigitalLibraryCardActivity extends CTBaseActivity {

    ImageView imgBarcode;
    TextView lblPatronBarcode;
    TextView lblPatronName;
    TextView lblPatronExpiration;
    ImageView imgLibraryCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_main);
        this.screenName = "DIGITAL LIBRARY CARD";
        ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_digitalcard);
        stub.inflate();

        // Called only after the stub is inflated, because the base onCreate finds the toolbar and
        // banner views in the finished layout.
        super.onCreate(savedInstanceState);

        gaTracker.setScreenName("DIGITAL LIBRARY CARD");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());

        this.lblPatronBarcode = (TextView)findViewById(R.id.lblBarcode);
        this.lblPatronName = (TextView)findViewById(R.id.lblName);
        this.lblPatronExpiration = (TextView)findViewById(R.id.lblExpiration);

        this.imgLibraryCard = (ImageView)findViewById(R.id.imgLibraryCard);
        this.imgBarcode = (ImageView)findViewById(R.id.imgBarcode);


        // Uses the first stored account, so at least one must exist; onDigitalLibraryCard in the
        // base class opens the card screen only when there is at least one.
        CTPatronAccount currentAccount = this.accountManager.getAllStoredAccounts().get(0);

        try {
            this.lblPatronBarcode.setText(currentAccount.barcode);
            this.lblPatronName.setText(currentAccount.name);
            this.lblPatronExpiration.setText("Expires: " + currentAccount.expirationDate);

            // Requests a 260 by 60 dp barcode converted to pixels; the final width comes from the
            // encoded matrix.
            Bitmap barcode = createBarcodeBitmap(currentAccount.barcode, densityPixelsToPixels(260), densityPixelsToPixels(60));
            this.imgBarcode.setImageBitmap(barcode);

        } catch (WriterException w) {
            w.printStackTrace();
        }
    }

    private Bitmap createBarcodeBitmap(String data, int width, int height) throws WriterException {
        // Uri.encode percent-escapes any characters outside its unreserved set, so those escapes
        // are what gets encoded, e.g. a space becomes %20.
        String codeString = Uri.encode(data);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        // The matrix is requested one row high; that row is stretched to the full height below,
        // and the requested width is only a hint to the writer.
        BitMatrix bitMatrix = multiFormatWriter.encode(codeString , BarcodeFormat.CODE_128, width, 1);

        // The bitmap width comes from the matrix rather than the requested width, so every column
        // of the encoded row is drawn.
        int bitMatrixWidth = bitMatrix.getWidth();

        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, height, Bitmap.Config.ARGB_8888);

        // Stretch each one-pixel-high barcode column to the full bitmap height.
        for (int x = 0; x < bitMatrixWidth; x++){
            int[] pixels = new int[height];
            // A set bit in the single row becomes a black bar, and an unset bit becomes white
            // space.
            int color = (bitMatrix.get(x, 0)) ? Color.BLACK : Color.WHITE;
            Arrays.fill(pixels, color);
            bitmap.setPixels(pixels, 0, 1, x, 0, 1, height);
        }

        return bitmap;
    }



}
