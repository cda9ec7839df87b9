/*
 * Shows one image from the "img_url" extra and lets the user pan it with one finger and pinch-zoom
 * it with two. onTouch edits a shared Matrix: at the start of each gesture it copies the matrix
 * into savedMatrix, and every move rebuilds from that copy, so changes are measured from the
 * gesture's start rather than added per event. After each event, updateMatrix limits the zoom and
 * fixTranslation re-centers or edge-aligns the image. The touch path reads bitmap and metrics, so
 * bitmap must be set before the first touch. zoomIn and zoomOut are a separate path that swaps in
 * a rescaled copy of the bitmap.
 */
package net.tortavia.app.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zc.molihealth.R;

/** Image zoom dialog. */
public class ImageZoomDialog extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	ImageView imageView;
	Bitmap bitmap;
	private Button zoomInButton;
	private Button zoomOutButton;
	private Bitmap scaledBitmap;
	private float scaleX = 1f;
	private float scaleY = 1f;
	private int zoomFlag = 0;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();  
    PointF startPoint = new PointF();  
    PointF midPoint = new PointF();
    float oldDist = 1f;  
    /**
     * Touch states: NONE between gestures, TOUCHED while one finger pans, and ZOOM while two
     * fingers pinch.
     */
    final static int NONE = 0;  
    final static int TOUCHED = 1;  
    final static int ZOOM = 2;  
    int touchMode = NONE;  
    
    DisplayMetrics metrics;  
    /**
     * Lower zoom bound checked by updateMatrix; it is assigned only in fitImageToScreen.
     */
    float minScale;  
    ViewSwitcher viewSwitcher;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom_dialog);
		initViews();
		loadImage();
	}

	private void initViews() {
		 metrics = new DisplayMetrics();  
         getWindowManager().getDefaultDisplay().getMetrics(metrics);
		imageView = (ImageView) findViewById(R.id.imagezoomdialog_image);
		imageView.setOnTouchListener(this);  
		viewSwitcher = (ViewSwitcher) findViewById(R.id.imagezoomdialog_view_switcher);
	}

	/** load image from url. */
	private void loadImage() {
		String imageUrl = getIntent().getStringExtra("img_url");
		String errorMessage = getString(R.string.msg_load_image_fail);
		final LoadErrorHandler errorHandler = new LoadErrorHandler(this, errorMessage);
		// The activity and an error handler built from the load-failure text are both passed to
		// the thread, which starts once the views exist.
		final ImageLoadThread thread = new ImageLoadThread(this, imageUrl, errorHandler);
		thread.start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {  
		 ImageView view = (ImageView) v;     
		 // ACTION_MASK strips the pointer index, so second-finger down and up events match the
		 // POINTER cases.
		 switch (event.getAction() & MotionEvent.ACTION_MASK) { 
		 case MotionEvent.ACTION_DOWN:    
			 savedMatrix.set(matrix);     
			 startPoint.set(event.getX(), event.getY());     
			 touchMode = TOUCHED;
			 break;
		 case MotionEvent.ACTION_POINTER_DOWN:    
			 oldDist = spacing(event);
			 // Pinching starts only when the fingers are more than 10 px apart, which also keeps
			 // oldDist from being near zero when it later divides newDist.
			 if (oldDist > 10f) {
				 savedMatrix.set(matrix);    
				 midPoint(midPoint, event);
				 touchMode = ZOOM;
			 }
			 break;
		// Lifting either finger ends the gesture, so after a pinch the remaining finger does not
		// pan until a new ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			touchMode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCHED) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);	
			}
			else if (touchMode == ZOOM) {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// Scale is relative to the gesture's start: fingers moving from 100 px to
						// 150 px apart give 1.5, applied about their midpoint.
						float tScale = newDist / oldDist;
						matrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
					}
			}
			break;
		}
		view.setImageMatrix(matrix);
		updateMatrix();
		// Returns true to consume the event so the view keeps receiving the rest of the gesture.
		return true;

	}

	final void updateMatrix() {  
	    float matrixValues[] = new float[9];
	    matrix.getValues(matrixValues);  
	    if (touchMode == ZOOM) {  
		    // Only MSCALE_X is checked since pinching scales both axes alike; below minScale the
		    // whole matrix is reset to that scale, dropping any pan, and above 4 it reverts to the
		    // gesture-start matrix.
		    if (matrixValues[Matrix.MSCALE_X] < minScale) matrix.setScale(minScale,minScale);  
		    if (matrixValues[Matrix.MSCALE_X] > 4f){ 
		    	matrix.set(savedMatrix);  
		    }
	    }  
	    centerImage();
	}
	
	/**
	 * With a 2160 px wide bitmap on a 1080 px screen, minScale is 0.5 and the matrix is halved; a
	 * bitmap no wider than the screen keeps scale 1 and is left unscaled.
	 */
	final void fitImageToScreen() { 
		if (bitmap.getWidth() >= metrics.widthPixels) {  
			minScale = (float) metrics.widthPixels / (float)bitmap.getWidth();  
		}  
		else {  
			minScale = 1f;  
		}
		if (minScale < 1.0)  
			matrix.postScale(minScale, minScale);  
	}

	private void centerImage() {  
		fixTranslation(true, true);
	}
	
	/** Shifts the image matrix so the image is centered or kept against the screen edges. */
	protected void fixTranslation(boolean x, boolean y) {  
	    // Maps the bitmap's bounds through a copy of the matrix to measure it, then adds the
	    // computed offset to the real matrix.
	    Matrix tempMatrix = new Matrix();  
	    tempMatrix.set(matrix);  
	    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());  
	    tempMatrix.mapRect(rect);  
	    float rectHeight = rect.height();  
	    float rectWidth = rect.width();  
	    float height = 0;
	    float width = 0;
	    if (y) {  
	        float screenHeight = metrics.heightPixels;
		    // An image shorter than the screen is centered: height 800 on a 1920 screen with top
		    // 100 moves by (1920 - 800) / 2 - 100 = 460. A taller image is only pulled back so
		    // that no gap shows at its top or bottom.
		    if (rectHeight < screenHeight){
		        height = (screenHeight - rectHeight) /2 - rect.top;  
			}else if (rect.top > 0){  
		        height = -rect.top;  
		    }else if (rect.bottom < screenHeight){  
		        height = imageView.getHeight() - rect.bottom;  
		    }  
	    }  
	    if (x) { 
	    	float screenWidth = metrics.widthPixels;
		    // The same rule applies horizontally, measured against the screen width.
		    if (rectWidth < screenWidth) {  
		        width = (screenWidth - rectWidth) /2 - rect.left;  
			}else if (rect.left > 0){  
		        width = -rect.left;
		    }else if (rect.right < screenWidth) {  
		        width = screenWidth - rect.right;  
		    }  
	    }  
	    matrix.postTranslate(width, height);    
	} 
	
	/**
	 * Distance between the first two pointers; it is called only at ACTION_POINTER_DOWN and in
	 * ZOOM mode, when at least two pointers are down.
	 */
	private float spacing(MotionEvent event) {     
		 float x = event.getX(0) - event.getX(1);    
		 float y = event.getY(0) - event.getY(1);     
		 return (float)Math.sqrt(x * x + y * y);
	} 
	
	private void midPoint(PointF point, MotionEvent event) {     
		 float x = event.getX(0) + event.getX(1);   
		 float y = event.getY(0) + event.getY(1);    
		 point.set(x / 2F, y / 2F);
	} 

	
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View view) {
		// Compares against the button fields by identity.
		if (view == zoomInButton) {
			zoomIn();
		} else if (view == zoomOutButton) {
			zoomOut();
		}
	}

	/** zoom out the image. */
	private void zoomOut() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// setting of scaleX and scaleY
		scaleX = (float) (scaleX * 0.8);
		scaleY = (float) (scaleY * 0.8);

		// matrix zoomout of scale;
		Matrix matrix = new Matrix();
		// This local matrix shadows the touch matrix field, so button zoom leaves the pan and
		// pinch state untouched.
		matrix.postScale(scaleX, scaleY);
		// Each copy is made from the original bitmap rather than the last scaled one, so repeated
		// steps do not compound resampling; true turns on filtering.
		scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		imageView.setImageBitmap(scaledBitmap);
	}

	private void zoomIn() {
		// Any Exception while scaling is swallowed, and the previous image stays shown.
		try {

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// setting of scaleX and scaleY
			scaleX = (float) (scaleX * 1.25);
			scaleY = (float) (scaleY * 1.25);

			// matrix for zoomin of scale;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleX, scaleY);
			scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			imageView.setImageBitmap(scaledBitmap);

		} catch (Exception e) {
		}
	}
}
