/*
 * Draws a vertical route-traffic strip with a car marker over an image view that calls back after
 * its own drawing. Traffic segments are read from CldRoute on a single worker thread and posted to
 * a Handler bound to the constructing thread's looper. That Handler copies them into a static
 * cache and repaints. Each draw rebuilds the strip in an offscreen bitmap: it clears it, fills a
 * rounded base, paints segments inside that base with SRC_IN, then adds markers for thin important
 * segments, a grey passed part and the car. refreshData decides when to queue a fetch, and destroy
 * detaches the hook and stops the worker.
 */
package com.belbetra.navisdk.guide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbetra.log.CldLog;
import com.belbetra.mapapi.util.ReflectResource;
import com.belbetra.navisdk.util.view.CldImageView;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.guider.CldGuider;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPGuidanceAPI;
import hmi.packages.HPOSALDefine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CldTrafficLightView {
	/**
	 * Last positive total distance from the guider, with its matching remaining distance. Both
	 * keep their old values while the guider reports a total of zero or less.
	 */
	protected int totalDistance;
	protected int remainDistance;

	protected HPGuidanceAPI.HPGDInfo navInfo;

	protected int tmcWidth;
	protected int tmcHeight;
	protected final int displayRange = 60000;// 交通灯的分段显示距离

	/**
	 * carX is reset to 0 in invalidate, so the car marker sits at the left edge of the background
	 * view.
	 */
	protected int carX = 0;
	protected int carWidth = 0;
	protected int carHeight = 0;

	protected Paint paint;

	protected CldImageView bgView;
	protected BitmapDrawable carMarkDrawable;
	protected ImageView tmcImageView;

	/**
	 * Position of the strip inside the background view, recomputed in invalidate. barTop is lifted
	 * by a quarter of the car height.
	 */
	protected int barLeft;
	protected int barTop;
	/**
	 * Offscreen ARGB bitmap that every draw clears, rebuilds and copies onto the view at 0,0.
	 */
	protected Bitmap barBitmap;
	protected Canvas barCanvas;

	private RectF rect = new RectF();
	private PorterDuffXfermode clearXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.CLEAR);
	private PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);
	private PorterDuffXfermode srcXfermode = new PorterDuffXfermode(
			PorterDuff.Mode.SRC);

	/**
	 * Height in pixels given to an important segment that renders thinner than this.
	 */
	private final int barThickness = 4;

	/**
	 * Number of 1/60 parts of the route passed at the last count-triggered fetch. refreshData
	 * queues a fetch when this number grows.
	 */
	protected int lastTmcCount = 0;
	protected long lastRefreshTime = 0;

	/**
	 * Static, so all instances share one cache. The handler replaces its contents and draw reads
	 * it.
	 */
	private static ArrayList<CldRoadTmcStateItem> tmcItemCache = new ArrayList<CldRoadTmcStateItem>();
	/**
	 * Thin important segments collected during one draw pass and painted after all segments.
	 */
	private static ArrayList<CldImportantTMCSpecialNode> importantTmcNodes = new ArrayList<CldImportantTMCSpecialNode>();
	private final int refreshMsgWhat = 1000;

	/**
	 * Start distance of the previous segment in the current draw loop, used to stretch a connected
	 * segment up to it.
	 */
	private int lastTmcPos = 0;
	// One thread, so fetches finish in the order they were queued and the newest data arrives last.
	private ExecutorService executor = Executors.newFixedThreadPool(1);

	private class CldImageViewDrawAfterListener implements
			CldImageView.ICldImageViewDrawAfterListener {
		@Override
		public boolean onDrawAfter(Canvas canvas) {
			draw(canvas);
			return false;
		}
	}

	private boolean visible = false;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refreshMsgWhat:
				// The worker's list is copied into the shared cache on the handler thread, so draw
				// never iterates a list that is still being filled. A fetch that sent its list after
				// destroy (handler null) is dropped.
				ArrayList<CldRoadTmcStateItem> tempCache = (ArrayList<CldRoadTmcStateItem>) msg.obj;
				if (null == tempCache || null == tmcItemCache || null == handler)
					break;
				// Clearing before adding makes the cache an exact copy, so an empty fetched list
				// empties the strip.
				tmcItemCache.clear();
				if (tempCache.size() > 0) {
					tmcItemCache.addAll(tempCache);
					tempCache.clear();
				}
				tempCache = null;
				msg.obj = tempCache;
				CldLog.d("tl", "tmcCachupdate=" + tmcItemCache.size());
				invalidate();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Views and drawables are looked up by resource name through ReflectResource. The background
	 * image gets an after-draw hook, so draw runs on each of its repaints. Bitmap.createBitmap
	 * needs positive width and height in the background view's layout params.
	 */
	public CldTrafficLightView(View rootView, ReflectResource reflectBuilder) {
		trafficLightLayout = (RelativeLayout) reflectBuilder
				.getResWidgetView(rootView, "trafficlight",
						ReflectResource.ResourcesType.ID);
		Drawable bgDrawable = reflectBuilder.getResDrawable(
				"bg_trafficlight", ReflectResource.ResourcesType.DRAWABLE);
		bgView = (CldImageView) reflectBuilder.getResWidgetView(
				rootView, "bg_trafficlight", ReflectResource.ResourcesType.ID);
		bgView.setBackgroundDrawable(bgDrawable);
		bgView.setOnDrawAfterListener(new CldImageViewDrawAfterListener());

		this.carMarkDrawable = (BitmapDrawable) reflectBuilder.getResDrawable(
				"img_trafficlight_carmark", ReflectResource.ResourcesType.DRAWABLE);

		tmcImageView = (ImageView) reflectBuilder.getResWidgetView(rootView,
				"img_trafficlight_tmc", ReflectResource.ResourcesType.ID);

		barTop = 0;
		barLeft = 0;
		this.barBitmap = Bitmap.createBitmap(bgView.getLayoutParams().width,
				bgView.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		this.barCanvas = new Canvas(this.barBitmap);

		// Reads guidance info and queues a first fetch if the segment count differs from the
		// cache, or once a route total is known.
		refreshData(true);
	}

	/**
	 * Hiding uses GONE. Only showing triggers invalidate, which keeps the layout INVISIBLE while
	 * the strip still has zero height.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (null != this.trafficLightLayout) {
			this.trafficLightLayout.setVisibility(visible ? View.VISIBLE
					: View.GONE);
			if (visible == true)
				invalidate();
		}
	}

	public boolean isShow() {
		return this.trafficLightLayout.getVisibility() == View.VISIBLE ? true
				: false;
	}

	/**
	 * Removing the draw hook first stops further draws. After this, fetch tasks return early
	 * because the handler is null, and a list that a running fetch still sends is dropped.
	 */
	public void destroy() {
		this.bgView.setOnDrawAfterListener(null);
		// Pending cache updates are discarded before the handler field is cleared.
		handler.removeMessages(refreshMsgWhat);

		if (null != executor) {
			try {
				// shutdownNow interrupts a running fetch and drops queued ones. Afterwards
				// addRefreshDataTask sees a null executor and queues nothing.
				this.executor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.executor = null;
		}

		if (null != carMarkDrawable) {
			// The bitmap belongs to the Resources drawable cache; the next navigation screen gets
			// the same one, so it is not recycled here.
			this.carMarkDrawable = null;
		}

		// Both lists are static, so this also empties what any other instance would draw.
		if (null != tmcItemCache)
			this.tmcItemCache.clear();
		if (null != importantTmcNodes)
			this.importantTmcNodes.clear();
		this.paint = null;
		this.rect = null;
		this.clearXfermode = null;
		this.srcInXfermode = null;
		this.srcXfermode = null;
		this.lastTmcPos = 0;
		handler = null;
	}

	private RelativeLayout trafficLightLayout;

	/**
	 * A fetch is queued when the engine's segment count differs from the cache, when forced, when
	 * passed distance crosses another 1/60 of the route, or when more than 10 s have passed since
	 * the last invalidate.
	 */
	public void refreshData(boolean isForceUpdate) {
		CldGuider guider = GuideRouteInfoManager.getGuider();
		if (guider != null)
			this.navInfo = guider.getNavigationInfomation();

		if (null == this.navInfo || bgView == null)
			return;

		int newTmcSize = CldRoute.getRouteTmcStateNum();

		// A changed segment count triggers a fetch even before the route length is known.
		if (null != tmcItemCache && newTmcSize != tmcItemCache.size())
			addRefreshDataTask();
		if (navInfo.lTotalDistance > 0) {
			this.totalDistance = navInfo.lTotalDistance;
			this.remainDistance = navInfo.lRemDistance;
		}
		// Example: total 120000 gives part 2000, and after passing 5000, lastUpdateCount is 2. A
		// total below 60 gives part 0, and then only the count check above can fetch.
		int part = totalDistance / 60;
		if (part == 0) {
			return;
		}
		if (isForceUpdate) {
			addRefreshDataTask();
			CldLog.d("tl", "forceUpdate");
		} else {
			int lastUpdateCount = (this.totalDistance - this.remainDistance)
					/ part;
			if (lastUpdateCount > lastTmcCount) {
				lastTmcCount = lastUpdateCount;
				addRefreshDataTask();
				CldLog.d("tl", "countUpdate");
			} else {
				// 10秒更新一次
				if (System.currentTimeMillis() - lastRefreshTime > 10 * 1000) {
					addRefreshDataTask();
					CldLog.d("tl", "timeUpdate");
				}
			}
		}
	}

	/**
	 * Resetting the count makes the next refreshData call with any passed part queue a fetch.
	 */
	public void forceRefreshTraffic() {
		this.lastTmcCount = 0;
		invalidate();
	}

	/**
	 * Recomputes the car-marker size and the strip's offset and size relative to the background
	 * view, then repaints it. It also restarts the 10-second timer that refreshData checks. Before
	 * the strip view is laid out its height is 0, and the layout is kept INVISIBLE.
	 */
	public void invalidate() {
		lastRefreshTime = System.currentTimeMillis();
		this.carX = 0;
		this.carWidth = this.carMarkDrawable.getBitmap().getWidth();
		this.carHeight = this.carMarkDrawable.getBitmap().getHeight();

		barLeft = tmcImageView.getLeft() - bgView.getLeft();
		barTop = tmcImageView.getTop() - bgView.getTop() - carHeight / 4;
		this.tmcWidth = tmcImageView.getWidth();
		this.tmcHeight = tmcImageView.getHeight();

		if (null != trafficLightLayout) {
			trafficLightLayout.setVisibility(tmcHeight != 0 ? (visible ? View.VISIBLE
					: View.INVISIBLE)
					: View.INVISIBLE);
		}
		bgView.invalidate();

	}

	/**
	 * Maps a segment status code to an opaque ARGB color. Unlisted codes such as 3 and -1 get the
	 * same color as 0. Example: status 2 gives 0xEF2626 | 0xFF000000 = 0xFFEF2626.
	 */
	private int getPaintColor(int color) {
		switch (color) {
		case 0:
			color = 0x79B5DA;
			break;
		case 1:
			color = 0xFFB516;
			break;
		case 2:
			color = 0xEF2626;
			break;
		case 4:
			color = 0x0BDF7D;
			break;
		case 5:
			color = 0x861313;
			break;
		default:
			color = 0x79B5DA;
			break;
		}
		color = 0xFF000000 | color;
		return color;
	}

	private void addRefreshDataTask() {
		// Nothing is queued while a route is being planned or replanned.
		if (CldRoute.isPlanningRoute() || CldRoute.isYawingReplanningRoute())
			return;
		if (null != this.executor) {
			executor.submit(new Runnable() {
				public void run() {
					refreshDataFromEngine();
				}
			});
		}
	}

	/**
	 * Runs on the worker thread and builds a new list rather than touching the shared cache.
	 * Segments are read from the last index down to 0, so the cache holds them in reverse engine
	 * order.
	 */
	private void refreshDataFromEngine() {
		if (null == handler) {
			return;
		}
		int tmcStatusNum = CldRoute.getRouteTmcStateNum();
		List<CldRoadTmcStateItem> tmcData = new ArrayList<CldRoadTmcStateItem>();
		for (int i = tmcStatusNum - 1; i >= 0; i--) {
			CldRoadTmcStateItem tmcItem = new CldRoadTmcStateItem();
			HPOSALDefine.NaviMdRPRoadTmcStateItem nvHpTmcItem = new HPOSALDefine.NaviMdRPRoadTmcStateItem();
			HPDefine.HPLongResult disRet = new HPDefine.HPLongResult();
			// Each call fills the passed distance result and segment record. New objects per index
			// keep items from sharing state.
			CldRoute.getRouteTmcItem(i, disRet, nvHpTmcItem);
			tmcItem.disResult = disRet;
			tmcItem.tmcState = nvHpTmcItem;
			tmcData.add(tmcItem);
		}

		Message msg = handler.obtainMessage();
		msg.obj = tmcData;
		msg.what = refreshMsgWhat;
		handler.sendMessage(msg);
	}

	/**
	 * Distances map to pixels through reflectFactory = tmcHeight / 60000. While more than 60000
	 * remain, the strip shows only the next 60000 ahead of the car. SRC fills the rounded base,
	 * and SRC_IN then colours only pixels already inside it, so segments keep the rounded corners.
	 */
	protected void draw(Canvas canvas) {
		if (null == navInfo)
			return;

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3);
		}
		if (navInfo.lTotalDistance > 0) {
			this.totalDistance = navInfo.lTotalDistance;
			this.remainDistance = navInfo.lRemDistance;
		}
		int passDis = this.totalDistance - this.remainDistance;

		paint.setXfermode(clearXfermode);
		barCanvas.drawPaint(paint);

		paint.setXfermode(srcXfermode);
		paint.setColor(getPaintColor(-1));
		rect.top = barTop;
		rect.left = barLeft;
		rect.right = barLeft + tmcWidth;
		rect.bottom = barTop + tmcHeight;
		barCanvas.drawRoundRect(rect, 10, 10, paint);

		paint.setXfermode(srcInXfermode);

		lastTmcPos = 0;

		// Example: tmcHeight 300 gives 0.005 pixels per unit, so a segment 2000 long is 10 px.
		float reflectFactory = (float) this.tmcHeight
				/ (float) this.displayRange;
		importantTmcNodes.clear();
		int count = 0;
		for (int i = 0; i < tmcItemCache.size(); i++) {
			CldRoadTmcStateItem nvRdTmcItem = tmcItemCache.get(i);
			HPDefine.HPLongResult dis = nvRdTmcItem.disResult;
			HPOSALDefine.NaviMdRPRoadTmcStateItem tmcItem = nvRdTmcItem.tmcState;
			// Segments start at dis.getData() along the route, and toCarDis is that start measured
			// from the car.
			int toCarDis = dis.getData() - passDis;

			if (toCarDis >= this.displayRange) {
				continue;
			}
			if (tmcItem.len == 0) {
				continue;
			}
			// 到车距离和terminal的距离小于0的过滤掉
			if (toCarDis < 0) {
				// Example: toCarDis -300 with len 200 ends behind the car and is skipped. With len
				// 500, 200 lie ahead.
				if (tmcItem.len + toCarDis <= 0) {
					continue;
				}
			}
			count++;

			paint.setColor(getPaintColor(tmcItem.status));

			int realTmcLength = 0;
			int Y_pos = 0;
			int tmcTop = 0;
			float curTmcHeight = 0;
			// Far from the destination the strip starts at the car. A segment's bottom is its
			// distance ahead times reflectFactory, and the part already behind the car is cut from
			// its length.
			if (remainDistance > this.displayRange) {
				if (i == 0) {
					realTmcLength = tmcItem.len;

				} else {

					// A connected segment ending before the previous segment's start is stretched
					// to reach that start, closing the gap between them.
					if (tmcItem.connectedNext > 0
							&& dis.getData() + tmcItem.len < lastTmcPos) {
						realTmcLength = lastTmcPos - dis.getData();
					} else {
						realTmcLength = tmcItem.len;
					}
				}
				if (toCarDis < 0) {
					realTmcLength += toCarDis;
				}

				float bottom_pos = toCarDis * reflectFactory;
				curTmcHeight = realTmcLength * reflectFactory;
				// Example: barTop 10, tmcHeight 300, toCarDis 20000, factor 0.005: bottom_pos 100,
				// Y_pos 210.
				Y_pos = (int) (barTop + tmcHeight - bottom_pos);
			} else {
				if (i == 0) {
					realTmcLength = tmcItem.len;

				} else {

					if (tmcItem.connectedNext > 0
							&& dis.getData() + tmcItem.len < lastTmcPos) {
						realTmcLength = lastTmcPos - dis.getData();
					} else {
						realTmcLength = tmcItem.len;
					}
				}
				float totalTemp = this.totalDistance;
				float bottom_pos = 0;
				if (this.totalDistance > this.displayRange) {
					bottom_pos = (int) ((dis.getData() - (this.totalDistance - this.displayRange)) * reflectFactory);
					totalTemp = this.displayRange;
				} else {
					bottom_pos = ((float) (dis.getData() * tmcHeight))
							/ ((float) this.totalDistance);
				}
				// Example: total 40000, tmcHeight 300, length 4000 gives 30 px.
				curTmcHeight = tmcHeight * realTmcLength / totalTemp;
				Y_pos = (int) (barTop + tmcHeight - bottom_pos);
			}
			// After clamping, a segment lying wholly above the strip gets tmcTop equal to or below
			// Y_pos and is not drawn.
			if (Y_pos > barTop + tmcHeight) {
				Y_pos = barTop + tmcHeight;
			}
			tmcTop = (int) (Y_pos - curTmcHeight);
			if (tmcTop <= barTop) {
				tmcTop = barTop;
			}
			if (tmcTop < Y_pos) {
				rect.top = tmcTop;
				rect.left = barLeft;
				rect.right = barLeft + tmcWidth;
				rect.bottom = Y_pos;
				barCanvas.drawRect(rect, paint);

				// 这里是不要漏掉对于重要tmc的处理
				int tmcStatus = tmcItem.status;
				// Statuses 1, 2, 3 and 5 count as important. If such a segment is thinner than
				// barThickness, its top is kept so a full-thickness marker is drawn after the
				// loop.
				boolean isImportantTmc = tmcStatus == 2
						|| tmcStatus == 3
						|| tmcStatus == 5
						|| tmcStatus == 1;
				if (curTmcHeight < barThickness && isImportantTmc) {
					CldImportantTMCSpecialNode itNode = new CldImportantTMCSpecialNode();
					itNode.status = tmcStatus;
					itNode.top = tmcTop;
					importantTmcNodes.add(itNode);
				}
			}
			// Updated only for segments that passed the filters above.
			lastTmcPos = dis.getData();
		}
		// 最后统一绘制小路段的重要tmc
		CldLog.d("tl", "draw tmc count=" + count);
		// Markers come after every segment, so no later segment paints over them. They still use
		// SRC_IN.
		for (CldImportantTMCSpecialNode itNode : importantTmcNodes) {
			paint.setColor(getPaintColor(itNode.status));
			rect.top = itNode.top;
			rect.left = barLeft;
			rect.right = barLeft + tmcWidth;
			rect.bottom = rect.top + barThickness;
			barCanvas.drawRect(rect, paint);
		}
		CldLog.d("tl", "draw tmc count=" + importantTmcNodes);
		// The Xfermode is cleared so the bitmap and overlays draw normally onto the view's canvas.
		paint.setXfermode(null);
		canvas.drawBitmap(this.barBitmap, 0, 0, paint);

		// Only near the destination does the strip show passed road, as grey from the car's
		// position down. Example: total 100000, remain 30000, tmcHeight 300: passLen = 30000 * 300
		// / 60000 = 150.
		if (remainDistance <= this.displayRange) {
			float totalTemp = this.totalDistance;
			int passLen = 0;
			if (this.totalDistance > this.displayRange) {
				totalTemp = this.displayRange;
				passLen = (int) ((this.displayRange - this.remainDistance)
						* this.tmcHeight / totalTemp);
			} else {
				passLen = (int) (this.tmcHeight * passDis / totalTemp);
			}

			if (passLen > 0) {
				paint.setColor(Color.LTGRAY);
				int topt = barTop + tmcHeight - passLen;
				if (topt <= barTop) {
					topt = barTop;
				}
				rect.top = topt;
				rect.left = barLeft;
				rect.right = barLeft + tmcWidth;
				rect.bottom = bgView.getHeight() - barTop;
				canvas.drawRoundRect(rect, 10, 10, paint);
			}
			if (null != this.carMarkDrawable) {

				int cartopTemp = barTop + tmcHeight - passLen;
				if (cartopTemp < 20) {
					CldLog.e("tl", "cartopTemp=" + cartopTemp);
					CldLog.e("tl", "remainDis=" + this.remainDistance);
					CldLog.e("tl", "totalDis=" + this.totalDistance);
				}
				// A position above the canvas pins the car at 0. Otherwise the car is lifted by a
				// quarter of its height.
				if (cartopTemp < 0)
					cartopTemp = 0;
				else
					cartopTemp = cartopTemp - carHeight / 4;
				this.carMarkDrawable.setBounds(carX, cartopTemp, carX
						+ carWidth, carHeight + cartopTemp);
				this.carMarkDrawable.draw(canvas);
			}
		} else {
			if (null != this.carMarkDrawable) {
				// Since barTop was lifted by the same quarter height, this equals the strip view's
				// bottom edge, and the car is centred on it.
				int lightBottom = barTop + tmcHeight + carHeight / 4;
				this.carMarkDrawable.setBounds(carX, lightBottom - carHeight
						/ 2, carX + carWidth, lightBottom + carHeight / 2);
				this.carMarkDrawable.draw(canvas);
			}
		}
	}

	/**
	 * Pairs one segment's start distance with the engine record whose len, status and
	 * connectedNext draw reads.
	 */
	private static class CldRoadTmcStateItem {
		HPDefine.HPLongResult disResult;
		HPOSALDefine.NaviMdRPRoadTmcStateItem tmcState;
	}

	/**
	 * Top pixel and status of a thin important segment, kept for one draw pass.
	 */
	private static class CldImportantTMCSpecialNode {
		float top;
		int status;
	}

}
