/*
 * Shows a stored patron's library card, with the barcode number, name, expiry and a drawn Code 128
 * barcode, and moves through the stored accounts on a left swipe. onCreate inflates the card
 * layout, binds the views, and shows the first account from accountManager. switchCard advances
 * currentCardIndex with wraparound and redraws the same fields. createBarcodeBitmap renders the
 * barcode image for both paths.
 */
package com.pritetor.ccplmobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.google.android.gms.analytics.HitBuilders;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

public class DigitalLibraryCardActivity extends CTDigitalLibraryCardActivity {
	TextView lblPatronName;
	TextView lblPatronExpiration;
	TextView lblPatronBarcode;
	ImageView imgLibraryCard;
	ImageView imgBarcode;
	RelativeLayout swipeArea;
	/**
	 * Index into accountManager.getAllStoredAccounts(); starts at 0 to match the account onCreate
	 * shows first.
	 */
	int currentCardIndex = 0;
	
    public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		screenName = "DIGITAL LIBRARY CARD";
		ViewStub stub = (ViewStub) findViewById(R.id.includeLayout);
		stub.setLayoutResource(R.layout.layout_digitalcard);
		stub.inflate();
        super.onCreate(savedInstanceState);
        final CTPatronAccount patronAccount;
        gaTracker.setScreenName("Digital Library Card");
        gaTracker.send(new HitBuilders.ScreenViewBuilder().build());        
	        
        lblPatronBarcode = (TextView)this.findViewById(R.id.lblBarcode);
        lblPatronName = (TextView)this.findViewById(R.id.lblName);
        lblPatronExpiration = (TextView)this.findViewById(R.id.lblExpiration);
        imgLibraryCard = (ImageView)this.findViewById(R.id.imgLibraryCard);
        imgBarcode = (ImageView)this.findViewById(R.id.imgBarcode);
        swipeArea = (RelativeLayout)this.findViewById(R.id.swipeArea);
    	Context context = getApplicationContext();
    	swipeArea.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onSwipeRight() {
                Log.e("Swipe", "Swiped Right");
            }
            public void onSwipeLeft() {
            	Log.e("Swipe", "Swiped Left");
            	// Left swipes do nothing with one account or fewer, so switchCard is only reached
            	// when there is another card to show.
            	if(accountManager.numberOfAccounts() > 1){
            		switchCard();
            	}
            }
        });
        // get(0) needs at least one stored account; with none, the list access throws before any
        // label is set.
        patronAccount = accountManager.getAllStoredAccounts().get(0);
        try{
        	lblPatronBarcode.setText(patronAccount.barcode);
        	lblPatronName.setText(patronAccount.name);
        	lblPatronExpiration.setText("Expires: " + patronAccount.expirationDate);
        	imgBarcode.setImageBitmap(this.createBarcodeBitmap(patronAccount.barcode,densityPixelsToPixels(260),densityPixelsToPixels(60)));
        }
        catch(WriterException e){
        	// If the barcode cannot be encoded, the text labels are already filled and only the
        	// barcode image is left unset.
        	e.printStackTrace();
        }
    }
    
    public void switchCard(){
    	CTPatronAccount account;
    	int count = accountManager.numberOfAccounts();
    	Log.e("COUNT",String.valueOf(count));
    	Log.e("CURRENT CARD", String.valueOf(currentCardIndex));
    	// The count is read fresh on each call. With three accounts, index 2 becomes 3, which is
    	// at least 3, so it wraps to 0.
    	currentCardIndex++;
    	if(currentCardIndex >= count){
    		Log.e("RESET","SHOULD BE RESETTING BACK TO FIRST CARD");
    		this.currentCardIndex = 0;
    	}
    	account = accountManager.getAllStoredAccounts().get(currentCardIndex);
    	try{
        	lblPatronBarcode.setText(account.barcode);
        	lblPatronName.setText(account.name);
        	lblPatronExpiration.setText("Expires: " + account.expirationDate);
        	imgBarcode.setImageBitmap(this.createBarcodeBitmap(account.barcode,densityPixelsToPixels(260),densityPixelsToPixels(60)));
        }
        catch(WriterException e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Renders data as a Code 128 barcode bitmap codeHeight pixels tall. The text is first
     * percent-encoded by Uri.encode, so "2 1" is encoded as "2%201". The writer is asked for a
     * single-row matrix with codeWidth as the requested width, and the bitmap takes the matrix's
     * actual width. Each one-pixel column is filled solid black or white from that row.
     * WriterException propagates to the callers, which print it and leave the previous image in
     * place.
     */
    private Bitmap createBarcodeBitmap(String data, int codeWidth, int codeHeight) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        String dataEncoded = Uri.encode(data);
        // encode a single row, then stretch each column to the requested height
        BitMatrix bm = writer.encode(dataEncoded, BarcodeFormat.CODE_128, codeWidth, 1);
        int width = bm.getWidth();
        Bitmap imageBitmap = Bitmap.createBitmap(width, codeHeight, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < width; i++) {
            int[] column = new int[codeHeight];
            // setPixels with stride 1 and width 1 writes the whole column array down x = i,
            // starting at y = 0.
            Arrays.fill(column, bm.get(i, 0) ? Color.BLACK : Color.WHITE);
            imageBitmap.setPixels(column, 0, 1, i, 0, 1, codeHeight);
        }
        return imageBitmap;
    }
}
