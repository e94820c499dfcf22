/*
 * Draws the overlays on top of the map engine's view: the car icon with its accuracy halo and
 * direction image, route start, destination and via markers with shadows, camera, safety and
 * narrow-road icons, a straight line toward a target, and the scale bar. All state is static and
 * shared across these calls: marker objects, a cached car bitmap, a lazily computed perspective
 * factor, and a per-zoom cache of screen pixels per metre. calScalLen fills that cache, and both
 * the accuracy halo and ScalDrawner read it. Each engine draw follows the same order: set the
 * transform with sameMapToDraw, call drawPng or drawBitmap at a screen point, then reset the
 * transform. The scale bar itself is painted on an Android Canvas by ScalDrawner, while drawScale
 * posts message 1000 to the registered Handler.
 */
package com.belbetra.mapapi.frame;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;

import com.belbetra.mapapi.view.ScaleView.DrawInterface;
import com.belbetra.navisdk.utils.CldDataFromat;
import com.belbetra.navisdk.utils.CldGuideRecord;
import com.belbetra.navisdk.utils.CldGuideUtil;
import com.belbetra.navisdk.utils.CldModeUtils;
import com.belbetra.navisdk.utils.CldNaviSdkUtils;
import com.belbetra.nv.config.CldTestConfig;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.location.CldCoordUtil;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.MapMarker;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.route.util.RoutePlanValidator;
import com.belbetra.nv.state.NaviStateHolder;

import hmi.mapctrls.HPMapAPI.HPMapCarIconInfo;
import hmi.mapctrls.HPMapControl;
import hmi.mapctrls.HPMapView;
import hmi.packages.HPCommonAPI.HPCamera;
import hmi.packages.HPCommonAPI.HPSafety;
import hmi.packages.HPDefine.HPIRect;
import hmi.packages.HPDefine.HPLPoint;
import hmi.packages.HPDefine.HPPoint;
import hmi.packages.HPDefine.HPWPoint;
import hmi.packages.HPGraphicAPI;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPGuidanceAPI.HPCurrentNarrowInfo;
import hmi.packages.HPGuidanceAPI.HPNarrowRoadInfo;
import hmi.packages.HPMathAPI;
import hmi.packages.HPRoutePlanAPI.HPRPPosition;
import hmi.packages.HPSysEnv;

import java.util.ArrayList;

public class CldMapSurround {
    /**
     * Target of drawScale's message; it stays null until setUpdateHandler is called, and while it
     * is null drawScale does nothing.
     */
    private static Handler updateHandler;
	/**
	 * Via-point markers, rebuilt from scratch on every drawRouteSymbol call; null until the first
	 * planned route is drawn.
	 */
	private static ArrayList<MapMarker> passMarkers = null;
	/**
	 * Start and destination markers are created once on first use and afterwards only
	 * repositioned, so the instance the overlay manager holds is the one that remove() later takes
	 * out.
	 */
	private static MapMarker startMarker;
	private static MapMarker destMarker;
	private static MapMarker extraMarker;
	/**
	 * Bitmap loaded lazily from locationIconId in drawCarIcon. While it is null and the id is
	 * non-zero, the next car draw loads it; while the id is zero, the built-in PNG is used
	 * instead.
	 */
	private static BitmapDrawable carIconDrawable;
	public static void setUpdateHandler(Handler updatehandler) {
		updateHandler = updatehandler;
    }
    
	public static boolean isEnableDrawSpecielMark() {
        return enableDrawSpecielMark;
    }
    private static boolean enableDrawSpecielMark = true; 
    public static void setEnableDrawSpecielMark(
            boolean isEnableDrawSpecielMark) {
        enableDrawSpecielMark = isEnableDrawSpecielMark;
    }
    /**
     * Scale for the camera, safety and narrow-road icons. A value below 1e-6 means unset, and the
     * first of those draws copies carIconScale into it, after which it is kept.
     */
    public static float cameraIconScal = 0.0f;
    private static boolean locationIconEnable = true;
    private static boolean showPrecisionCircle = false;
    private static boolean showDirectionPic = false;
    /**
     * Accuracy in metres as used by drawLocCircle. -1 means unknown, values above 600 are clamped
     * there, and values below 10 draw no halo.
     */
    public static int locAccuracy = -1;
    /**
     * Zero means not yet computed. Once computed it equals 1/sqrt(1 - perspectiveRatio²); with a
     * ratio of 0.4 that is 1/sqrt(0.84) ≈ 1.091.
     */
    private static float perspectiveScale = 0.0f;
    private static float perspectiveRatio = 0.4f;
    /**
     * Zero selects the engine's built-in PNG icons in drawCarIcon.
     */
    private static int locationIconId = 0;
    
    public static void setLocationIconEnable(boolean bShow) {
        CldMapSurround.locationIconEnable = bShow;
    }
	public static void setShowPrecisionCircle(boolean bShow) {
        CldMapSurround.showPrecisionCircle = bShow;
    }
	public static void setShowDirectionPic(boolean bShow) {
        CldMapSurround.showDirectionPic = bShow;
    }
	public static void setLocationIcon(int drawableId) {
		CldMapSurround.locationIconId = drawableId;
		// The cached drawable belongs to the previous id: the next draw loads the new one.
		carIconDrawable = null;
	}
	/**
	 * Draws the accuracy halo around the car. Its radius in pixels is accuracy in metres times the
	 * cached pixels-per-metre ratio for the current zoom, and the image is scaled by radius / 320.
	 * Example: accuracy 100 at 0.5 px/m gives a 50 px radius and a scale of 0.15625. In angle
	 * views 1 and 2 during guidance, it first draws a rotated image at the car point.
	 */
	public static void drawLocCircle(HPSysEnv sysEnv, int hVSN) {
        if (locationIconEnable == false || !showPrecisionCircle) {
            return;
        }
        HPMapView mapView = sysEnv.getMapView();
        HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
        // The car info is only queried once the map view exists.
        if (CldMapApi.isMapViewCreated || NaviStateHolder.getInstance().isMapViewReady){
            mapView.getCarIconInfo(true, false, carIconInfo);
        }
        // Returns only when both screen coordinates are zero or negative; a point with just one
        // non-positive coordinate still draws.
        if (carIconInfo.getCarPoint().x<=0 && carIconInfo.getCarPoint().y<=0) {
            return ;
        }
        int imageID = 1492000;
        float scal = 1.0f;
        int scaleIdx = CldMapApi.getZoomLevel();
        // The 600 m clamp bounds the halo size. Negative values pass through unchanged and are
        // then filtered out by the >= 10 check below.
        locAccuracy = locAccuracy > 600 ? 600 : locAccuracy;
        float raduis = calCarIconRadius(locAccuracy, scaleIdx);
        // With zero accuracy the scale stays 1.0, but the >= 10 check below skips the halo anyway.
        if (locAccuracy != 0){
            float dia = 320;
            scal = raduis/dia;
        }

        int lookAngle = -1;
        if(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) {
        	lookAngle = -1;
        }
        if((CldMapApi.getMapAngleView() == 1 || CldMapApi.getMapAngleView() == 2)
        		&& CldGuideRecord.getInStance().isNaviStatu()) {
        	float scalt = NaviStateHolder.getInstance().carIconScale; //车标放大
        	// Rotation is (90 - heading + 360) % 360: heading 30 gives 60, and heading 90 gives 0.
        	mapView.sameMapToDraw((90-carIconInfo.iCarDir+360)%360, lookAngle, scalt, scalt, hVSN);
        	CldMapApi.drawPng(sysEnv, 1561000, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y, 32, hVSN, 0, 0);
        	// Resets the transform so later draws in the same pass are not rotated or scaled.
        	mapView.sameMapToDraw(0, 0, 1.0f, 1.0f, hVSN);
        }
        // Accuracies under 10 m, including the unknown value -1, draw no halo.
        if (locAccuracy >= 10) {
        	if (Math.abs(perspectiveScale) <= 1e-6){
        		perspectiveScale = (float) (1.0/Math.sqrt((1.0f-perspectiveRatio*perspectiveRatio)));
        	}
        	
        	if(CldMapApi.getMapAngleView() == 3
        			|| CldMapApi.getMapAngleView() == 2) {
        		float tiltScal = scal * perspectiveScale;
        	}

        	mapView.sameMapToDraw(0, lookAngle, scal, scal, hVSN);
			CldMapApi.drawPng(sysEnv, imageID, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y, 32, hVSN, 0, 0);
			mapView.sameMapToDraw(0, 0, 1.0f, 1.0f, hVSN);
		}
    }
    /**
     * Draws the direction image at the car point, scaled by carIconScale. It needs
     * showDirectionPic and the location icon to be on; angle views 0 and 3 return early.
     */
    public static void drawCarCircle(HPSysEnv sysEnv, int hVSN) {
    	if (!showDirectionPic) {
			return;
		}
        HPMapView mapView = sysEnv.getMapView();
        int angleView = CldMapApi.getMapAngleView();
        if (angleView == 3 || angleView == 0 || locationIconEnable == false) {
			return;
		}
        HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
        if (CldMapApi.isMapViewCreated || NaviStateHolder.getInstance().isMapViewReady){
            mapView.getCarIconInfo(true, false, carIconInfo);
        }
        if (carIconInfo.getCarPoint().x<=0 && carIconInfo.getCarPoint().y<=0) {
            return ;
        }
        int imageID = 1489000;
        float scal = NaviStateHolder.getInstance().carIconScale;
        
        int lookAngle = -1;
        if(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) {
        	lookAngle = -1;
        }
        if (Math.abs(perspectiveScale) <= 1e-6){
    		perspectiveScale = (float) (1.0/Math.sqrt((1.0f-perspectiveRatio*perspectiveRatio)));
    	}
    	if(CldMapApi.getMapAngleView() == 3
    			|| CldMapApi.getMapAngleView() == 2) {
    		float tiltScal = scal * perspectiveScale;
    	}
    	// The +720 keeps the angle non-negative for map rotations up to 720; for example, a
    	// rotation of 45 gives (720 - 45) % 360 = 315.
    	mapView.sameMapToDraw((CldMapApi.getMapAngleView() == 1 || CldMapApi.getMapAngleView() == 2)?
    			(720 - mapView.getRotationAngle())%360:0, lookAngle, scal, scal, hVSN);
    	CldMapApi.drawPng(sysEnv, imageID,
    			carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y, 32, hVSN, 0, 0);
    	mapView.sameMapToDraw(0, 0, 1.0f, 1.0f, hVSN);
    }
	
	/**
	 * Draws the car icon rotated by heading and scaled by carIconScale. During guidance one image
	 * id is always used; otherwise views 2 and 3 use a different id from views 0 and 1. A drawable
	 * set through setLocationIcon takes precedence over all these ids.
	 */
	public static void drawCarIcon(HPSysEnv sysEnv, int hVSN) {
	    if (!locationIconEnable) {
            return;
        }

		HPMapCarIconInfo carIconInfo = new HPMapCarIconInfo();
		HPMapView pMapView = sysEnv.getMapView();
        if (CldMapApi.isMapViewCreated || NaviStateHolder.getInstance().isMapViewReady){
            pMapView.getCarIconInfo(true, false, carIconInfo);
        }
        if (carIconInfo.getCarPoint().x<=0 && carIconInfo.getCarPoint().y<=0) {
			return ;
		}
		
		float scal = NaviStateHolder.getInstance().carIconScale; //车标放大
		int lUID = 1490000;
		// 默认图标
		CldLocator.refreshLocation();
		int angleView = CldMapApi.getMapAngleView();
		switch (angleView) {
		case 0:
		case 1:
			if (CldGuideRecord.getInStance().isNaviStatu()) {
				lUID = 1493000;
			}
			break;
		case 2:
		case 3:
			lUID =  1562000;
			if (CldGuideRecord.getInStance().isNaviStatu()) {
				lUID = 1493000;
			}
			break;
		default:
			break;
		}

		// Only cursor modes 0 and 1 draw the icon; mode 2 and any other value draw nothing.
		switch (pMapView.getCursorMode()) {
        case 0:
        case 1:
            int lookAngle = -1;
            if(CldMapApi.getMapAngleView() == 3 || CldMapApi.getMapAngleView() == 2) {
            	lookAngle = -1;
            }
            if (Math.abs(perspectiveScale) <= 1e-6){
        		perspectiveScale = (float) (1.0/Math.sqrt((1.0f-perspectiveRatio*perspectiveRatio)));
        	}
        	
        	// Uses the same heading formula as drawLocCircle, so the icon and the overlay drawn
        	// there turn by the same angle.
        	pMapView.sameMapToDraw((90-carIconInfo.iCarDir+360)%360, lookAngle, scal, scal, hVSN);
        	// Loads once and reuses the result; setLocationIcon clears the cache so a new id is
        	// picked up. The cast throws ClassCastException if the resource is not a
        	// BitmapDrawable.
        	if (locationIconId != 0 && carIconDrawable == null) {
				carIconDrawable = (BitmapDrawable) CldNvBaseEnv.getAppContext().getResources().getDrawable(locationIconId);
			}
        	if (carIconDrawable != null) {
				CldMapApi.drawBitmap(CldNvBaseEnv.getHpSysEnv(), carIconDrawable.getBitmap(), carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y, 32, hVSN);
			}else {
				CldMapApi.drawPng(sysEnv, lUID, carIconInfo.getCarPoint().x, carIconInfo.getCarPoint().y, 32, hVSN, 0, 0);
			}
        	pMapView.sameMapToDraw(0, 0, 1.0f, 1.0f, hVSN);
            break;
        case 2:
        default:
		    break;
        }
	}	


	/**
	 * Draws a camera marker during real or simulated guidance: a background image at the point,
	 * plus the camera-specific image raised by 37 * carIconScale pixels. That image's id is the
	 * looked-up id times 100, and nothing is drawn when the lookup returns 0.
	 */
	public static void drawRouteCamra(HPCamera camera, HPPoint cameraPoint, int hVSN) {
		float scal = NaviStateHolder.getInstance().carIconScale;
		if (cameraIconScal < 1e-6) {
			cameraIconScal = scal;
		}
		if (CldGuideRecord.getInStance().isNaviStatu()
				|| CldGuideRecord.getInStance().isNaviEmulate()) {
			int imagId = CldGuideUtil.getCameraImageID(camera);
			if(imagId != 0){
				HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
				HPMapView pMapView = sysEnv.getMapView();
				// Icons are scaled by cameraIconScal, while the vertical offset below uses the
				// current carIconScale; at scale 1.5 the offset is (int) 55.5 = 55 px.
				pMapView.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal,hVSN);
				int x = cameraPoint.x;
				int y = cameraPoint.y ;
				CldMapApi.drawPng(sysEnv, 835000, x, y,
						512, hVSN, 0, 0);
				CldMapApi.drawPng(sysEnv, imagId*100, x, y - (int)(37 * scal),
						512, hVSN, 0, 0);
				pMapView.sameMapToDraw(0, 0, -1.0f, -1.0f,hVSN);
			}
			
		}
	}

	/**
	 * Same drawing as drawRouteCamra but for safety items, with the icon raised 47 * carIconScale
	 * pixels instead of 37; at scale 1.0 that is 47 px.
	 */
	public static void drawRouteSafety(HPSafety isSafety,
			HPPoint cameraPoint, int hVSN) {
		float scal = NaviStateHolder.getInstance().carIconScale;
		if (cameraIconScal < 1e-6) {
			cameraIconScal = NaviStateHolder.getInstance().carIconScale;
		}
		if (CldGuideRecord.getInStance().isNaviStatu()
				|| CldGuideRecord.getInStance().isNaviEmulate()) {
			int imagId = CldGuideUtil.getSafetyImageID(isSafety);
			if(imagId != 0){
				HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
				HPMapView pMapView = sysEnv.getMapView();
				pMapView.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal,hVSN);
				int x = cameraPoint.x;
				int y = cameraPoint.y ;
				CldMapApi.drawPng(sysEnv, 835000, x, y,
						512, hVSN, 0, 0);
				CldMapApi.drawPng(sysEnv, imagId*100, x, y - (int)(47 * scal),
						512, hVSN, 0, 0);
				pMapView.sameMapToDraw(0, 0, -1.0f, -1.0f,hVSN);
			}
			
		}

	}
	
	/**
	 * Radius in pixels equals pixels per metre at scalIndex times accuracy in metres. calScalLen
	 * runs first to fill the current zoom's entry, so if scalIndex is another zoom whose entry is
	 * unset, the result is 0.
	 */
	private static float calCarIconRadius( int locAccuracy, int scalIndex){

		calScalLen();
		return (float)(getScaleRatioValue(scalIndex) * locAccuracy);
		
	}
	/**
	 * Pixels per metre cached per zoom index, where 0 means not yet measured. It has 17 entries to
	 * match the 17 scale values and labels. The shown code only ever writes entries in calScalLen
	 * and never resets them, so each zoom is measured once.
	 */
	private static double[] scaleRatioValues = new double[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
	/**
	 * 按当前比例尺计算每米对应的屏幕像素数并缓存
	 * @return 总是返回0
	 */
	public static int calScalLen(){
		int index = CldMapApi.getZoomLevel();
		// Measures only when the entry for the current zoom is still zero.
		if (Math.abs(getScaleRatioValue(index)) < 1e-5) {
			HPWPoint wPoint = CldMapApi.getMapCenter();
             // Projects the map centre to the screen, then converts the screen points 200 px to
             // its left and right back to world points.
             HPPoint carPoint = CldCoordUtil.world2Screen(wPoint.x, wPoint.y);
             if(carPoint != null){
                 wPoint = CldCoordUtil.screen2World(carPoint.x - 200, carPoint.y);
                 HPPoint carPoint2 = new HPPoint();
                 carPoint2.setXY(carPoint.x + 200, carPoint.y);
                 HPWPoint wPoint2 = CldCoordUtil.screen2World(carPoint2.x, carPoint2.y);
                 if (wPoint2 != null){
                     HPMathAPI mathAPI = CldNvBaseEnv.getHpSysEnv().getMathAPI();
                     float distance = (float) mathAPI.getLengthByMeter((int)wPoint.x, (int)wPoint.y, (int)wPoint2.x, (int)wPoint2.y);
                     // 400 px divided by the real distance in metres gives pixels per metre; for
                     // example, 800 m across gives 0.5. If either conversion returns null, the
                     // entry stays zero and is retried on the next call.
                     scaleRatioValues[index] =  400.0 / distance;
                 }
             }
		}

		return 0;
	}
	/**
	 * Posts message 1000 to the handler set by setUpdateHandler; without a handler the call does
	 * nothing.
	 */
	public static void drawScale() {
	    if (updateHandler != null) {
	        updateHandler.sendEmptyMessage(1000);
        }
    }
	
	
	/**
	 * DrawInterface for the scale bar. The bar's pixel width stands for the current zoom's scale
	 * value; it is centred horizontally near the bottom of the view, and its label is centred in
	 * the view.
	 */
	public static class ScalDrawner implements DrawInterface {

	    /**
	     * Last non-zero bar width. It is reused while the current zoom's ratio is unmeasured, so
	     * the bar keeps its previous size; it starts at 0.
	     */
	    private double lastScaleWidth = 0.0;
        public ScalDrawner() {
        }
        @Override
        public boolean onDraw(View v,Canvas canvas) {
            int scaleIdx = CldMapApi.getZoomLevel();
            CldMapSurround.calScalLen();
            double scalRatioValue = CldMapSurround.getScaleRatioValue(scaleIdx);
            // Width in pixels is the scale value in metres times pixels per metre; for example,
            // index 3 is 100 m, which at 0.5 px/m gives a 50 px bar.
            double width = CldMapSurround.getScaleValue(scaleIdx) * scalRatioValue;
            if(Math.abs(width)<1e-5){
                width = lastScaleWidth;
            }else{
                lastScaleWidth = width;
            }

            // Centres the bar: in a 400 px wide view, a 50 px bar starts at x = 175. v.getWidth()
            // / 2 uses integer division.
            double start = v.getWidth() / 2 - width / 2;
            int marginBottom = 4;
            int offset = 2;
            // White rectangles are drawn first, widened by offset on every side, so the black ones
            // drawn over them later keep a 2 px white outline.
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3);
            RectF oval = new RectF();
            oval.left = (float) start - offset;  
            oval.right = (float) start + 2 + offset;
            // Tick marks run from two thirds of the view height (plus 5) down to marginBottom
            // above the bottom edge.
            oval.top = v.getHeight() * 2.0f / 3.0f - marginBottom - offset + 5;
            oval.bottom = v.getHeight() - marginBottom + offset;
            canvas.drawRect(oval, paint);
            oval = new RectF();
            oval.left = (float) (start + width - 2) - offset;  
            oval.right = (float) (start + width) + offset;
            oval.top = v.getHeight() * 2.0f / 3.0f - marginBottom - offset + 5;
            oval.bottom = v.getHeight() - marginBottom + offset;
            canvas.drawRect(oval, paint);
            oval = new RectF();
            oval.left = (float) (start + 2) - offset;  
            oval.right = (float) (start + width - 2) + offset;
            oval.top = v.getHeight() - 2 - marginBottom - offset;
            oval.bottom = v.getHeight() - marginBottom + offset;
            canvas.drawRect(oval, paint);
            
            // The black pass repeats the same three rectangles without the offset.
            paint.setColor(Color.BLACK);
            oval = new RectF();
            oval.left = (float) (start);  
            oval.right = (float) (start + 2);
            
            oval.top = v.getHeight() * 2.0f / 3.0f - marginBottom + 5;
            oval.bottom = v.getHeight() - marginBottom;
            canvas.drawRect(oval, paint);

            oval = new RectF();
            oval.left = (float) (start + width - 2);  
            oval.right = (float) (start + width);
            oval.top = v.getHeight() * 2.0f / 3.0f - marginBottom + 5;
            oval.bottom = v.getHeight() - marginBottom;
            canvas.drawRect(oval, paint);

            // 绘制横线
            oval = new RectF();
            oval.left = (float) (start + 2);  
            oval.right = (float) (start + width - 2);
            oval.top = v.getHeight() - 2.0f - marginBottom;
            oval.bottom = v.getHeight()  - marginBottom;
            canvas.drawRect(oval, paint);
            
	        // The text box spans the whole view with its top at -10, which shifts the centred
	        // label up by 5 px.
	        Rect targetRect = new Rect(0, -10, v.getWidth(), v.getHeight());
	        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        textPaint.setStrokeWidth(3);
	        textPaint.setTextSize(25);
	        String scaleText = CldMapSurround.getScaleText(scaleIdx);
	        // Filling with a transparent colour leaves the canvas visually unchanged.
	        textPaint.setColor(Color.TRANSPARENT);
	        canvas.drawRect(targetRect, textPaint);
	        textPaint.setColor(Color.BLACK);
	        FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
	        // Centres the text vertically: baseline = top + (box height - text height) / 2 -
	        // fontMetrics.top, where text height is bottom - top from the font metrics and top is
	        // negative.
	        int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
	        // 下面这行是实现水平居中，drawText对应改为传入targetRect.centerX()
	        textPaint.setTextAlign(Align.CENTER);
	        canvas.drawText(scaleText, targetRect.centerX(),baseline, textPaint);
	        
            return true;
        }

    }
	/**
	 * Metres shown by the bar at each of the 17 zoom indices. An index outside 0..16 throws
	 * ArrayIndexOutOfBoundsException, here and in getScaleRatioValue and getScaleText.
	 */
	public static int getScaleValue(int index) {
		int[] scaleValues = new int[]{10,25,50,100,200,500,1000,2000,3000,5000,10000,20000,50000,100000,200000,500000,1000000};
		return scaleValues[index];
	}
	public static double getScaleRatioValue(int index) {
		return scaleRatioValues[index];
	}
	/**
	 * Label for the same index as getScaleValue; the two tables must keep the same order and
	 * length.
	 */
	public static String getScaleText(int index) {
		
		String[] scaleTexts = new String[]{"10m","25m","50m","100m",
						"200m","500m","1km","2km","3km",
						"5km","10km","20km","50km",
						"100km","200km","500km","1000km"};
		return scaleTexts[index];
	}
    /**
     * Keeps the route markers in the overlay manager in step with the planned route and draws a
     * shadow image under each shown marker. Start and destination markers are repositioned on
     * every call, and via markers are rebuilt each call. Without a planned route, all three kinds
     * are removed from the manager.
     */
    public static void drawRouteSymbol(HPSysEnv sysEnv, int hVSN) {
		if(CldRoute.isPlannedRoute()){
			
			if(CldRoute.getStart() != null){
				if (startMarker == null) {
					startMarker = new MapMarker();
					MarkImageDesc markDesc = new MarkImageDesc();
					markDesc.setImageData(new Integer(1066000));
					startMarker.setImageDesc(markDesc);
					startMarker.setAlignType(512);
					startMarker.setPosition(CldRoute.getStart().getPoint());
				}
				// Re-adds the marker if the manager no longer holds it, for example after
				// clearRouteMarker removed it.
				if (!CldCustomMarkManager.getInstatnce().contains(startMarker)) {
					CldCustomMarkManager.getInstatnce().addOverlay(startMarker);
				}
				HPWPoint wPoint = CldRoute.getStart().getPoint();
				startMarker.setPosition(wPoint);
				drawMarkShadow(sysEnv, hVSN, 1065000, wPoint);
			}
			
			if(CldRoute.getDestination() != null){
				if (destMarker  == null) {
					destMarker = new MapMarker();
					MarkImageDesc markDesc = new MarkImageDesc();
					markDesc.setImageData(new Integer(1070000));
					destMarker.setImageDesc(markDesc);
					destMarker.setAlignType(512);
					destMarker.setPosition(CldRoute.getDestination().getPoint());
				}
				if (!CldCustomMarkManager.getInstatnce().contains(destMarker)) {
					CldCustomMarkManager.getInstatnce().addOverlay(destMarker);
				}
				HPWPoint wPoint = CldRoute.getDestination().getPoint();
				destMarker.setPosition(wPoint);
				drawMarkShadow(sysEnv, hVSN, 1065000, wPoint);
			}
			
			// Old via markers are removed before the list is reused; on the first call passMarkers
			// is still null at this point.
			CldCustomMarkManager.getInstatnce().removeMapMarker(passMarkers);
			if(passMarkers == null){
				passMarkers = new ArrayList<MapMarker>();
			}
			passMarkers.clear();
			for (int i = 0; i < CldRoute.getNumOfPass(); i++) {
				// Invalid via positions get neither a marker nor a shadow.
				if(RoutePlanValidator.isValidPosition(CldRoute.getPass(i))){
					// During guidance or simulation, via points already passed are hidden: with
					// passedPassCount at 2, indices 0 and 1 are skipped.
					if (GuideRouteInfoManager.passedPassCount >=  i + 1
							&& (GuideRouteInfoManager.isInNavi() || GuideRouteInfoManager.isInEmulate())) {
						continue;
					}
					MapMarker passMarkerTmp = new MapMarker();
					MarkImageDesc markDesc = new MarkImageDesc();
					markDesc.setImageData(new Integer(1067000));
					passMarkerTmp.setAlignType(512);
					passMarkerTmp.setImageDesc(markDesc);
					passMarkers.add(passMarkerTmp);
					HPWPoint wPoint = CldRoute.getPass(i).getPoint();
					passMarkerTmp.setPosition(wPoint);
					drawMarkShadow(sysEnv, hVSN, 1065000, wPoint);
				}
				CldCustomMarkManager.getInstatnce().addMapMarker(passMarkers);
			}
		}else {
			CldCustomMarkManager.getInstatnce().remove(startMarker);
			CldCustomMarkManager.getInstatnce().remove(destMarker);
			CldCustomMarkManager.getInstatnce().removeMapMarker(passMarkers);
		}
	}
	/**
	 * Draws a shadow image at a world point, scaled by carIconScale, only when both of its screen
	 * coordinates are positive. Tilted views 2 and 3 use the transform (-2, -2), and the others
	 * use (0, -1).
	 */
	private static void drawMarkShadow(HPSysEnv sysEnv, int hVSN,
			int imageId, HPWPoint pos) {
		HPMapView mapView = sysEnv.getMapView();
		float scalt = NaviStateHolder.getInstance().carIconScale; //车标放大
		HPPoint p = CldCoordUtil.world2Screen(pos.x, pos.y);
		if (p!=null && p.x>0&&  p.y>0) {
			if (CldMapApi.getMapAngleView() == 3
        			|| CldMapApi.getMapAngleView() == 2) {
				mapView.sameMapToDraw(-2, -2, scalt, scalt, hVSN);
			}else {
				mapView.sameMapToDraw(0, -1, scalt, scalt, hVSN);
			}
			CldMapApi.drawPng(sysEnv, imageId, p.x, p.y, 512, hVSN, 0, 0);
			mapView.sameMapToDraw(0, 0, 1.0f, 1.0f, hVSN);
		}
	}
	
	private static HPRPPosition startPosition;
	public static void setStart(HPRPPosition start) {
		startPosition = start;
	}
	
	/**
	 * Removes the start, destination and extra markers; via markers are not touched here.
	 */
	public static void clearRouteMarker(){
		CldCustomMarkManager.getInstatnce().remove(startMarker);
		CldCustomMarkManager.getInstatnce().remove(destMarker);
		CldCustomMarkManager.getInstatnce().remove(extraMarker);
		
	}
	private static boolean toDestLineEnable = false;
    /**
     * Draws a straight world-space line toward a target. In test mode, with the flag set and a
     * planned route, it joins the getNMapCenter and getBMapCenter points with a 1 dip line and
     * labels the target with the distance. Otherwise, during real or simulated guidance outside
     * whole-route view, it joins the getNMapCenter point to the route destination with a 2 dip
     * line.
     */
    public static void drawToDestLine(HPSysEnv sysEnv, int hVSN) {
        if (toDestLineEnable && CldTestConfig.isTestMode() && CldRoute.isPlannedRoute()) {
            final HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

            HPWPoint start = CldMapApi.getNMapCenter();
            HPWPoint dest = CldMapApi.getBMapCenter();

            HPWPoint[] pt = { new HPWPoint(), new HPWPoint() };
            pt[0].x = start.x;
            pt[0].y = start.y;
            pt[1].x = dest.x;
            pt[1].y = dest.y;

            HPMapControl mapCtrl = CldNvBaseEnv.getHpSysEnv()
                    .getGlobalVars().getMapControl();

            // The callback receives the polyline as an HPLPoint array and draws only when it holds
            // exactly two points.
            mapCtrl.drawWorldPolyline(pt, 2,
                    new HPMapControl.HPDrawWorldPolylineInterface() {

                        @Override
                        public int OnDrawWorldPolyline(Object pParams,
                                Object ptsPoints, int hVSN) {
                            HPLPoint[] lPoints = (HPLPoint[]) ptsPoints;
                            if (lPoints.length == 2) {
                                pGrAPI.drawLine(lPoints[0], lPoints[1],
                                        0xFF0000FF, 0,
                                        CldModeUtils.dip2px(1), 0, hVSN);
                            }
                            return 0;
                        }
                    }, null, hVSN);
            HPMathAPI hpMathAPI = new HPMathAPI();

            // Distance in metres between the two world points, formatted by formateDis for the
            // label.
            double distance = hpMathAPI.getLengthByMeter((int) dest.x,
                    (int) dest.y, (int) start.x, (int) start.y);
            String strDistance = CldDataFromat.formateDis((int) distance);


            HPIRect iRect = new HPIRect();
            float xScale = CldNaviSdkUtils.getDisplayScale();
            float yScale = CldNaviSdkUtils.getDisplayScale();
            float textScale = 0f;
            // Text is sized by the smaller of the two display scales; both come from the same
            // getter here, so textScale equals that value.
            if (xScale > yScale) {
                textScale = yScale;
            } else {
                textScale = xScale;
            }
            HPPoint pos = CldCoordUtil.world2Screen(dest.x, dest.y);
            if (pos != null) {
                iRect.left = pos.x ;
                iRect.top = pos.y ;
                // The label box is 150 x 30 px with its top-left corner at the target's screen
                // point; its right and bottom edges are cast to short.
                iRect.right = (short) (pos.x + 150);
                iRect.bottom = (short) (pos.y + 30);
                pGrAPI.drawTextW(hVSN, strDistance, iRect,
                        524428, 0, 
                                (int)(28*textScale), 0);
            }
        }else if(!CldMapApi.isWholeRoute()
                && (CldGuideRecord.getInStance().isNaviStatu() || CldGuideRecord.getInStance().isNaviEmulate())
                && CldRoute.isPlannedRoute()){
            final HPGraphicAPI pGrAPI = sysEnv.getGraphicAPI();

            HPWPoint start = CldMapApi.getNMapCenter();
            HPWPoint dest = CldRoute.getDestination().getPoint();

            HPWPoint[] pt = { new HPWPoint(), new HPWPoint() };
            pt[0].x = start.x;
            pt[0].y = start.y;
            pt[1].x = dest.x;
            pt[1].y = dest.y;

            HPMapControl mapCtrl = CldNvBaseEnv.getHpSysEnv()
                    .getGlobalVars().getMapControl();

            mapCtrl.drawWorldPolyline(pt, 2,
                    new HPMapControl.HPDrawWorldPolylineInterface() {

                        @Override
                        public int OnDrawWorldPolyline(Object pParams,
                                Object ptsPoints, int hVSN) {
                            HPLPoint[] lPoints = (HPLPoint[]) ptsPoints;
                            if (lPoints.length == 2) {
                                pGrAPI.drawLine(lPoints[0], lPoints[1],
                                        0xFF0000FF, 0,
                                        CldModeUtils.dip2px(2), 0, hVSN);
                            }
                            return 0;
                        }
                    }, null, hVSN);
        }
    }
	/**
	 * 绘制前方窄路提示图标
	 * @param sysEnv
	 * @param hVSN
	 */
	public static void drawSafeNaRoad(HPSysEnv sysEnv, int hVSN) {
		// Draws only when the guidance API returns 0 and lShowNarrowPic is non-zero. The item at
		// lLimitIndex supplies the world point, which is then projected to the screen.
		HPGuidanceAPI guideApi=CldNvBaseEnv.getHpSysEnv().getGuidanceAPI();
		HPCurrentNarrowInfo mInfo = new HPCurrentNarrowInfo();
		int errorCode=guideApi.getCurNarrowInfo(mInfo);
		if(errorCode == 0 && mInfo.lShowNarrowPic != 0){
			HPNarrowRoadInfo mNarInfo=new HPNarrowRoadInfo();
			guideApi.getNarrowItem(mInfo.lLimitIndex, mNarInfo);
			HPWPoint mHPWPoint=mNarInfo.wpoint;
			HPPoint mHPPoint = CldCoordUtil.world2Screen(mHPWPoint.x, mHPWPoint.y);
			// Shares cameraIconScal with the camera and safety icons, so all three use the same
			// size once it is set.
			if (cameraIconScal < 1e-6) {
				cameraIconScal = NaviStateHolder.getInstance().carIconScale;
			}
			// Drawing happens only in real or simulated navigation, although the narrow-road query
			// above still runs either way.
			if (GuideRouteInfoManager.isInEmulate()
					|| GuideRouteInfoManager.isInNavi()) {
				HPMapView pMapView = sysEnv.getMapView();
				pMapView.sameMapToDraw(-2, -2, cameraIconScal, cameraIconScal,
						hVSN);
				int x = mHPPoint.x;
				int y = mHPPoint.y;
				CldMapApi.drawPng(sysEnv, 835000,mHPPoint.x, mHPPoint.y,
				        512,hVSN, cameraIconScal);
				// The icon sits 37 * cameraIconScal px above the background image; at scale 1.5
				// that is (int) 55.5 = 55 px.
				CldMapApi.drawPng(sysEnv, 798000, x, y
						- (int) (37 * cameraIconScal),
						512, hVSN,
						cameraIconScal);
				pMapView.sameMapToDraw(0, 0, 1.0f, 1.0f, hVSN);
			}
		}
	} 
}
