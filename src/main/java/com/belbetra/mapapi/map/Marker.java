/*
 * Extends MapMarker to hold a position, an image with its rotation and alpha, and bookkeeping for
 * rotate-move steps. A LatLng passed in is converted with
 * SDKInitializer.CoordinateConvert.latLng2Cld and stored as an integer HPWPoint, and getLatLng
 * converts it back through CoordinateConverter.CldConverLatLng. setAlpha and setRotate store one
 * value and then rebuild the shown image from initImage. The rebuild renders the image to a
 * bitmap, rotates it about its centre and redraws it with the alpha. setInitImage must run before
 * either setter, because resetImageDesc dereferences getInitImage() without a null check.
 */
package com.belbetra.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.SDKInitializer;
import com.belbetra.mapapi.util.CoordinateConverter;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.map.overlay.impl.OverlayUtils;
import com.belbetra.nv.map.overlay.impl.RotateMoveStorage;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

public class Marker extends MapMarker {
	
	/**
	 * Degrees handed to Matrix.setRotate. Each rebuild reuses this value, so changing alpha keeps
	 * the current rotation.
	 */
	private float angle;
	/**
	 * Fraction from 0 to 1, not checked here; resetImageDesc scales it by 255 and truncates, so
	 * 0.5 becomes 127.
	 */
	private float alphaValue = 1;	
	private List<RotateMoveStorage> rotateMoveStorages = new ArrayList<RotateMoveStorage>();	
	/**
	 * These three indexes start at -1, outside any list position, and are only stored and read
	 * here.
	 */
	private int currentRotateMoveIndex = -1;
	private int currentRotateIndex = -1;
	private int currentMoveIndex = -1;	
	private long lastRotateTime = 0l;
	
	/**
	 * 设置位置点坐标
	 *
	 * @param position 点的坐标，定按经纬度标注
	 */
	public void setPosition(LatLng position) {
		// A null position is ignored, leaving the previous point in place.
		if (position != null) {
			LatLng latLng = SDKInitializer.CoordinateConvert.latLng2Cld(position);
			HPDefine.HPWPoint point = new HPDefine.HPWPoint();
			// The casts drop any fraction, so the converted coordinates must already be on an
			// integer scale.
			point.x = (long)latLng.longitude;
			point.y = (long)latLng.latitude;
			setPosition(point);
		}
	}
	
	/**
	 * 得到点的坐标
	 * @return 坐标
	 */
	public LatLng getLatLng() {
		// The stored point is converted back to degrees, as setPosition takes them. With no
		// position set, the fresh LatLng is returned unchanged.
		LatLng latlng = new LatLng();
		HPDefine.HPWPoint point = getPosition();
		if(null != point){
			latlng.longitude = point.x;
			latlng.latitude = point.y;
		}
		return CoordinateConverter.CldConverLatLng(latlng);
	}	

    /**
     * 设置点的透明度 
     * @param alpha 
     */
    public void setAlpha(float alpha) {
        // The value is stored first because resetImageDesc reads it back through getAlphaValue.
        setAlphaValue(alpha);
        resetImageDesc(getAlphaValue(), getAngle(), true);
    }

    /**
     * 设置角度旋转
     * @param rotate
     */
    public void setRotate(float rotate) {
        // This overload always asks for a map refresh; use the two-argument form to batch changes.
        setAngle(rotate);
        resetImageDesc(getAlphaValue(), getAngle(), true);
    }
    
    /**
     * 设置角度旋转并更新
     * @param rotate
     * @param autoUpdate 是否自动更新地图
     */
    public void setRotate(float rotate, boolean autoUpdate) {
        setAngle(rotate);
        resetImageDesc(getAlphaValue(), getAngle(), autoUpdate);
    }

    
    /**
     * 重置图片
     * @param alpha
     * @param rotate
     */
    private void resetImageDesc(float alpha, float rotate, boolean autoUpdate) {
    	
        // Rebuilding always starts from initImage, not the current icon, so rotations do not add
        // up: setRotate(30) then setRotate(45) leaves a 45 degree image. Integer (ndz id) data
        // matches neither branch, so the image is unchanged, but the map refresh below still runs.
        Object imageData = getInitImage().getImageData();
        if (null != imageData) {
        	if (imageData instanceof BitmapDrawable) {
        		Bitmap oldbmp = drawableToBitmap((Drawable) imageData);
                Bitmap rotatedBmp = rotateBitmap(oldbmp, rotate);
                // alpha 1 gives 255, fully opaque.
                Bitmap newbmp = getTransparentBitmap(rotatedBmp, (int) (alpha * 255));
                // Both intermediates are recycled only after newbmp has been drawn from
                // rotatedBmp.
                if (oldbmp != null) {
                    oldbmp.recycle();
                }
                if (rotatedBmp != null) {
                    rotatedBmp.recycle();
                }
                // 更换Icon
                setIcon(new BitmapDrawable(CldNvBaseEnv.getAppContext().getResources(), newbmp));
			}
        	else if (imageData instanceof View) {
        		View v = (View) imageData;
        		// UNSPECIFIED specs let the view take its wanted size, and layout must follow
        		// before it can be drawn to a bitmap.
        		v.measure(View.MeasureSpec.makeMeasureSpec(0, 
        				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec 
        				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)); 
        		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        		v.buildDrawingCache();
        		Bitmap bitmap = OverlayUtils.loadBitmapFromView(v);
        		// 旋转图片 动作       
                Bitmap rtBitmap = rotateBitmap(bitmap, rotate);
                
                // 创建一个新的和SRC长度宽度一样的位图       
                Bitmap newbmp = getTransparentBitmap(rtBitmap, (int) (alpha * 255));
                BitmapDrawable drawable = new BitmapDrawable(newbmp);
                // The View branch installs a MarkImageDesc directly, whereas the drawable branch
                // goes through setIcon.
                setImageDesc(new MarkImageDesc(drawable));
			}
            // This runs only when imageData is non-null, whichever branch ran.
            if (autoUpdate) CldMapController.getInstatnce().updateMap(true);
        }

    }

    private static Bitmap drawableToBitmap(Drawable drawable) {

        // 取drawable的长宽
        int w = drawable.getIntrinsicWidth();
        // Bitmap.createBitmap throws if either size is not positive, as with a drawable that has
        // no intrinsic size (-1).
        int h = drawable.getIntrinsicHeight();

        // 取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        // 建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        // Without bounds the drawable would draw nothing into the canvas.
        drawable.setBounds(0, 0, w, h);
        // 把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    private static Bitmap rotateBitmap(Bitmap src, float angle) {

        // 旋转图片 动作       
        Matrix rotategMatrix = new Matrix();
        // The pivot is the centre. The filtered result is sized to the rotated bounding box, so a
        // 100x50 bitmap at 90 degrees becomes 50x100, and at 45 degrees about 106x106.
        rotategMatrix.setRotate(angle, src.getWidth() / 2.0f, src.getHeight() / 2.0f);
        // 创建一个新的和SRC长度宽度一样的位图       
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                rotategMatrix, true);
    }

    /**
     * The result is always ARGB_8888, so it can carry the alpha even when the source was RGB_565.
     * alpha runs from 0 (clear) to 255 (opaque).
     */
    private static Bitmap getTransparentBitmap(Bitmap sourceImg, int alpha) {
        // The output keeps the rotated bitmap's size, so the enlarged bounding box carries
        // through.
        Bitmap bitmap = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawBitmap(sourceImg, 0, 0, paint);
        return bitmap;
    }

    public float getAngle() {
        return angle;
    }

    private void setAngle(float angle) {
        this.angle = angle;
    }

    private float getAlphaValue() {
        return alphaValue;
    }

    private void setAlphaValue(float alphaValue) {
        this.alphaValue = alphaValue;
    }
    
	
	/**
	 * 获得图标对象
	 * @return 图标
	 */
	public Object getIcon() {
		// Returns whatever the current description holds: a BitmapDrawable, a View or an Integer
		// id, depending on which setter ran last.
		MarkImageDesc desc = getImageDesc();
		return desc.getImageData();
	}
	
	/**
	 * 设置图标
	 * @param icon  图标代表的对象 
	 */
	 public void setIcon(Drawable icon) {
		 MarkImageDesc desc = new MarkImageDesc();
		 // Any Drawable that is not a BitmapDrawable fails this cast with ClassCastException.
		 desc.setImageData((BitmapDrawable)icon);
		 setImageDesc(desc);
	 }

	 
	/**
	 * 设置点自定义布局样式
	 *
	 * @param layout 布局 
	 */
	 public void setLayout(View layout) {
		 MarkImageDesc desc = new MarkImageDesc();
		 desc.setImageData(layout);
		 setImageDesc(desc);
	 }
	 
	/**
	 * 设置图标ndz
	 * @param resId  图标资源id
	 */
	 public void setImageNdzResouceId(int resId) {
		 MarkImageDesc desc = new MarkImageDesc();
		 desc.setImageData(new Integer(resId));
		 setImageDesc(desc);
	 }
	 	 
	/** 
	 * OverlayOptions参数对应的MarkImageDesc，这里面包括图片、布局、
	 * ndz图片。另外getImageData可以得到支持的3类图片数据(布局、bitmap,ndz图片id)
	 */
    public MarkImageDesc getInitImage() {
        // Source image for rebuilds; it is separate from the displayed image description that
        // setIcon and setLayout replace.
        return initImage;
    }
    
    /** 
     * OverlayOptions参数对应的MarkImageDesc，这里面包括图片、布局、
     * ndz图片。另外getImageData可以得到支持的3类图片数据(布局、bitmap,ndz图片id)
     */
    public void setInitImage(MarkImageDesc initImage) {
        this.initImage = initImage;
    }
    
    private MarkImageDesc initImage;
    
    
    /**
     * The storage is converted in place, so the caller's object is changed, and adding the same
     * object twice converts it twice.
     */
    public void addRotateMoveStorage(RotateMoveStorage storage) {
        if (rotateMoveStorages == null) {
        	rotateMoveStorages = new ArrayList<RotateMoveStorage>();
        }
        if (storage != null) {
            if (storage.fromLocation != null) {
            	storage.fromLocation = SDKInitializer.CoordinateConvert.latLng2Cld(storage.fromLocation);
			}
            if (storage.toLocation != null) {
            	storage.toLocation = SDKInitializer.CoordinateConvert.latLng2Cld(storage.toLocation);
			}
            // A null storage is skipped without error.
            rotateMoveStorages.add(storage);
        }
    }
    public void clearRotateMoveStorages() {
        if (rotateMoveStorages != null) {
            rotateMoveStorages.clear();
        }
    }
    
	public List<RotateMoveStorage> getRotateMoveStorages() {
		// Returns the live list, so callers' edits affect this marker.
		return rotateMoveStorages;
	}
	
	public int getCurrentRotateMoveIndex() {
		return currentRotateMoveIndex;
	}
	
	public void setCurrentRotateMoveIndex(int currentRotateMoveIndex) {
		this.currentRotateMoveIndex = currentRotateMoveIndex;
	}
	
	/**
	 * Entries are appended rather than replacing the list, and unlike addRotateMoveStorage they
	 * get no coordinate conversion, so they must already be in converted form.
	 */
	public void setRotateMoveStorages(List<RotateMoveStorage> rotateMoveStorages) {
        if (this.rotateMoveStorages == null) {
            this.rotateMoveStorages = new ArrayList<RotateMoveStorage>();
        }
		if (rotateMoveStorages != null) {
			this.rotateMoveStorages.addAll(rotateMoveStorages);
		}
	}

	public int getCurrentRotateIndex() {
		return currentRotateIndex;
	}

	public void setCurrentRotateIndex(int currentRotateIndex) {
		this.currentRotateIndex = currentRotateIndex;
	}

	public int getCurrentMoveIndex() {
		return currentMoveIndex;
	}

	public void setCurrentMoveIndex(int currentMoveIndex) {
		this.currentMoveIndex = currentMoveIndex;
	}

	public long getLastRotateTime() {
		return lastRotateTime;
	}

	public void setLastRotateTime(long lastRotateTime) {
		this.lastRotateTime = lastRotateTime;
	}
}
