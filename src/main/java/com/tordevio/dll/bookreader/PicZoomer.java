/*
 * Shows one image full screen in a zoomable, draggable view and passes taps to a click handler
 * bound to this page. The image comes from the intent's IMAGE_URL: it is decoded from a file when
 * bundled or downloaded is set, and otherwise handed to helper as a URL.
 */
package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tordevio.wkbase.WkFramework;

public class PicZoomer extends BasePage{
	private LinearLayout buildLayout(){
		LinearLayout ms = new LinearLayout(activity);
		ms.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams ld = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ms.setLayoutParams(ld);
		ScaleView v=buildImageView();
		ms.addView(v);
		return ms;
	}
	
	

	private ScaleView buildImageView(){
		ScaleView iv = new ScaleView(activity);
		// helper finds the view by this id in onCreate, so the two must match.
		iv.setId(2001);
		LinearLayout.LayoutParams ld=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		iv.setLayoutParams(ld);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setOnImageClickListener(new ImageClickHandler(this));
		return iv;
	}
	

	private Bitmap bitmap;
	
	
	@Override
	public void onCreate(WkFramework framework, Activity context) {
		super.onCreate(framework, context);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
			Intent intent = activity.getIntent();
			String imageUrl = intent.getStringExtra("IMAGE_URL");
			// The layout must be set before helper looks up id 2001.
			activity.setContentView(buildLayout());
			// in local or offline mode the image is a file path
			if(bundled||downloaded){
				// decodeFile returns null when the file cannot be decoded.
				bitmap=BitmapFactory.decodeFile(imageUrl);
				helper.id(2001).image(bitmap);
			}else{
				helper.id(2001).image(imageUrl,true,true);
			}
			
	}

	
}
