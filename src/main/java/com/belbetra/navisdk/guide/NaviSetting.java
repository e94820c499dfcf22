/*
 * A bottom-anchored settings dialog for the navigation screen that reads the current map
 * orientation, voice, day/night, truck-limit and route-preference settings into its widgets, and
 * writes most changes straight back to the setting APIs as the user toggles them. Route
 * preferences are the exception: they are kept in fields, folded into one bit set when the dialog
 * closes, and saved only if they differ from the value read at start. A replan message is then
 * posted to the mode handler. All views are looked up by name through ReflectResource rather than
 * generated ids.
 */
package com.belbetra.navisdk.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belbetra.mapapi.util.ReflectResource;
import com.belbetra.mapapi.util.ReflectResource.ResourcesType;
import com.belbetra.navisdk.hy.utils.CldTruckUtil;
import com.belbetra.navisdk.utils.CldModeUtils;
import com.belbetra.navisdk.utils.CldRoutePreUtil;
import com.belbetra.navisdk.utils.CldRouteUtil;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.setting.CldNvSetting;
import com.belbetra.nv.setting.CldRenderModeSetting;

import hmi.mapctrls.HPMapAPI;
import hmi.packages.HPGLRenderer;

/**
 * Because the constructor calls show(), onCreate and therefore onInit run before construction
 * returns, so a new instance is already on screen and fully wired.
 */
public class NaviSetting extends Dialog {

	private View rootView;
	private Button completeButton;
	private RadioGroup naviDirectGroup;
	private RadioButton northUpButton, carUpButton, threeDButton;
	private LinearLayout voiceLayout;
	private CheckBox muteCheckBox;
	private RadioGroup playModeGroup;
	private RadioButton conciseButton, detailedButton;
	private RadioGroup dayNightGroup;
	private RadioButton dayButton, nightButton, autoButton;
	private RelativeLayout hudLayout;
	private CheckBox limitDriveCheckBox;
	private RelativeLayout limitDriveLayout;

	/**
	 * Resolves layout, ids, drawables and colour lists by string name; it must exist before any
	 * widget is looked up or any radio id is compared.
	 */
	private ReflectResource resources;

	private LinearLayout planSettingLayout;

	private CheckBox avoidTrafficJamCheckBox;	//躲避拥堵
	private CheckBox minTimeCheckBox;			//时间优堵
	private CheckBox avoidHighCheckBox;

	/**
	 * Route preference with the avoid-traffic bit (64) removed; the check boxes set it to 2 (min
	 * time), 16 (avoid highway) or 1 (neither).
	 */
	protected int planPreference; // 偏好
	protected boolean avoidTrafficJam = false; // 躲避拥堵
	/**
	 * Full preference read when the dialog opened, including bit 64; isNeedPlan compares against
	 * it to decide whether to save and replan.
	 */
	protected int originalPreference; 
	/**
	 * Snapshot of the ignore-limit flag at open, since the check box writes the live flag
	 * immediately and the change can only be detected against this copy.
	 */
	private boolean initIgnoreLimit;
	
	public interface OnEnterHudListener {
		public void OnEnterHud();
	}

	/**
	 * Only read when the HUD row is clicked, so setting it after construction (when the dialog is
	 * already shown) still takes effect.
	 */
	private OnEnterHudListener hudListener;

	public NaviSetting(Context context) {
		super(context);
		show();
	}

	/**
	 * Returns a dialog that is already showing, because the constructor calls show().
	 */
	public static NaviSetting create(Context context) {
		return new NaviSetting(context);
	}

	public void setEnterHudListener(OnEnterHudListener listener) {
		hudListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Requesting the no-title feature here works because setContentView is only called later,
		// inside onInit.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		onInit();
	}

	/**
	 * Splits the stored preference, builds and styles the views, attaches listeners, then calls
	 * initData last so that setting widget states from stored values happens with listeners in
	 * place.
	 */
	private void onInit() {
		initIgnoreLimit = CldTruckUtil.isIgnoreLimit();
		originalPreference = CldRoutePreUtil.getPlanPreference();
		// Bit 64 marks avoid-traffic; for example a stored 66 gives avoidTrafficJam true and
		// planPreference 2, while 2 gives false and 2.
		if ((originalPreference & 64) > 0) {	//躲避拥堵 
			avoidTrafficJam = true;
			planPreference = originalPreference - 64;
		}else{
			avoidTrafficJam = false;
			planPreference = originalPreference;
		}
		resources = new ReflectResource(getContext());
		rootView = resources.getResLayoutView(getContext(), "navisdk_setting",
				ReflectResource.ResourcesType.LAYOUT);
		setContentView(rootView);

		Window win = getWindow();
		// 去掉Dialog顶部边距
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		WindowManager wm = getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// In landscape the height of the display is used as the width, so on a 1920x1080 landscape
		// display the dialog is 1080 wide rather than spanning the screen.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.width = display.getWidth();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			lp.width = display.getHeight();
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		// Together with the sizing above, this pins the panel to the bottom-right corner.
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		win.setAttributes(lp);

		// Clicks on the root view that no child consumes close the dialog without saving route
		// preferences or posting a replan.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		completeButton = (Button) resources.getResWidgetView(rootView,
				"complete", ResourcesType.ID);
		completeButton.setBackgroundDrawable(resources.getResDrawable(
				"selector_btn_complete", ResourcesType.DRAWABLE));
		naviDirectGroup = (RadioGroup) resources.getResWidgetView(rootView,
				"rg_navi_direct", ReflectResource.ResourcesType.ID);
		naviDirectGroup.setBackgroundDrawable(resources.getResDrawable(
				"progress_line_bg", ResourcesType.DRAWABLE));
		northUpButton = (RadioButton) resources.getResWidgetView(rootView,
				"radioGroup1", ResourcesType.ID);
		northUpButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_navi_mode_selector", ResourcesType.DRAWABLE));
		Drawable drawable = resources.getResDrawable("img_map_north",
				ResourcesType.DRAWABLE);
		northUpButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		northUpButton.setTextColor(resources.getResColorStateList(
				"navi_textcolor_selector", ReflectResource.ResourcesType.COLOR));

		carUpButton = (RadioButton) resources.getResWidgetView(rootView,
				"radioGroup2", ResourcesType.ID);
		drawable = resources.getResDrawable("img_car_direct_up",
				ResourcesType.DRAWABLE);
		carUpButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		carUpButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_navi_mode_selector", ReflectResource.ResourcesType.DRAWABLE));
		carUpButton.setTextColor(resources.getResColorStateList(
				"navi_textcolor_selector", ReflectResource.ResourcesType.COLOR));

		threeDButton = (RadioButton) resources.getResWidgetView(rootView,
				"radioGroup3", ResourcesType.ID);
		drawable = resources.getResDrawable("img_3d", ResourcesType.DRAWABLE);
		threeDButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
				null, null);
		threeDButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_navi_mode_selector", ResourcesType.DRAWABLE));
		threeDButton.setTextColor(resources.getResColorStateList(
				"navi_textcolor_selector", ResourcesType.COLOR));

		voiceLayout = (LinearLayout) resources.getResWidgetView(rootView,
				"llt_vidio", ResourcesType.ID);
		voiceLayout.setBackgroundDrawable(resources.getResDrawable(
				"progress_line_bg", ResourcesType.DRAWABLE));
		muteCheckBox = (CheckBox) resources.getResWidgetView(rootView,
				"cb_mute", ResourcesType.ID);
		drawable = resources.getResDrawable("checkbox_selector",
				ResourcesType.DRAWABLE);
		muteCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable, null);
		
		limitDriveLayout = (RelativeLayout) resources.getResWidgetView(rootView, "llt_limit_drive", ResourcesType.ID);
		limitDriveCheckBox = (CheckBox) resources.getResWidgetView(rootView,"cb_limit_drive", ResourcesType.ID);
		drawable = resources.getResDrawable("checkbox_selector",ResourcesType.DRAWABLE);
		limitDriveCheckBox.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		// The limit-drive row is shown only when the route plan type is 1; otherwise it takes no
		// space.
		limitDriveLayout.setVisibility(CldRouteUtil.getRoutePlanType() == 1 ? View.VISIBLE : View.GONE);
		boolean isIgnoreLimit = CldTruckUtil.isIgnoreLimit();
		// Checked before its listener is attached at the later step, so this initial state does
		// not call setIgnoreLimit.
		limitDriveCheckBox.setChecked(isIgnoreLimit);
		

		dayNightGroup = (RadioGroup) resources.getResWidgetView(rootView,
				"rg_day_night_mode", ReflectResource.ResourcesType.ID);
		dayButton = (RadioButton) resources.getResWidgetView(rootView, "day",
				ResourcesType.ID);
		dayButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_left_selector", ReflectResource.ResourcesType.DRAWABLE));
		dayButton.setTextColor(resources.getResColorStateList(
				"mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
		nightButton = (RadioButton) resources.getResWidgetView(rootView,
				"night", ReflectResource.ResourcesType.ID);
		nightButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_middle_selector", ReflectResource.ResourcesType.DRAWABLE));
		nightButton.setTextColor(resources.getResColorStateList(
				"mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
		autoButton = (RadioButton) resources.getResWidgetView(rootView, "auto",
				ReflectResource.ResourcesType.ID);
		autoButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_right_selector", ReflectResource.ResourcesType.DRAWABLE));
		autoButton.setTextColor(resources.getResColorStateList(
				"mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
		playModeGroup = (RadioGroup) resources.getResWidgetView(rootView,
				"rg_play_mode", ReflectResource.ResourcesType.ID);
		conciseButton = (RadioButton) resources.getResWidgetView(rootView,
				"rb_concise", ReflectResource.ResourcesType.ID);
		conciseButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_left_selector", ReflectResource.ResourcesType.DRAWABLE));
		conciseButton.setTextColor(resources.getResColorStateList(
				"mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
		detailedButton = (RadioButton) resources.getResWidgetView(rootView,
				"rb_detaild", ReflectResource.ResourcesType.ID);
		detailedButton.setBackgroundDrawable(resources.getResDrawable(
				"checkbox_right_selector", ReflectResource.ResourcesType.DRAWABLE));
		detailedButton.setTextColor(resources.getResColorStateList(
				"mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
		hudLayout = (RelativeLayout) resources.getResWidgetView(rootView,
				"rlt_hud", ReflectResource.ResourcesType.ID);
		hudLayout.setBackgroundDrawable(resources.getResDrawable(
				"selector_btn_click", ResourcesType.DRAWABLE));

		naviDirectGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Radio ids are looked up by name at each change; north-up, car-up and 3D
						// map to angle views 0, 1 and 2, and any other id leaves the angle
						// unchanged.
						if (checkedId == resources.getResourceId("radioGroup1",
								ReflectResource.ResourcesType.ID)) {
							CldMapApi.setMapAngleView(0);
						} else if (checkedId == resources.getResourceId(
								"radioGroup2", ReflectResource.ResourcesType.ID)) {
							CldMapApi.setMapAngleView(1);
						} else if (checkedId == resources.getResourceId(
								"radioGroup3", ReflectResource.ResourcesType.ID)) {
							CldMapApi.setMapAngleView(2);
						}
						// After any change the GL renderer and map updates are switched on and the
						// map is redrawn, even when no branch above matched.
						HPGLRenderer.setMapGLRenderer(true);
						HPGLRenderer.setMapUpdateEnable(true);
						HPMapAPI.setContainMapView(true);
						CldMapController.getInstatnce().updateMap(true);
					}
				});

		// Muting disables both play-mode buttons and swaps in the greyed selectors; unmuting
		// restores the normal selectors and re-enables them. initData repeats this styling because
		// setChecked(false) on an unchecked box does not fire this listener.
		muteCheckBox
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CldNvSetting.setMute(isChecked);
						conciseButton.setEnabled(!isChecked);
						detailedButton.setEnabled(!isChecked);
						if (isChecked) {
							conciseButton.setBackgroundDrawable(resources
									.getResDrawable("ck_left_selector", ReflectResource.ResourcesType.DRAWABLE));
							conciseButton
									.setTextColor(resources.getResColorStateList(
											"radiobutton_disenable_textcolor_selector", ReflectResource.ResourcesType.COLOR));
							detailedButton.setBackgroundDrawable(resources
									.getResDrawable("ck_right_selector", ReflectResource.ResourcesType.DRAWABLE));
							detailedButton
									.setTextColor(resources.getResColorStateList(
											"radiobutton_disenable_textcolor_selector", ReflectResource.ResourcesType.COLOR));
						} else {
							conciseButton.setBackgroundDrawable(resources
									.getResDrawable("checkbox_left_selector", ReflectResource.ResourcesType.DRAWABLE));
							conciseButton.setTextColor(resources.getResColorStateList("mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
							detailedButton.setBackgroundDrawable(resources
									.getResDrawable("checkbox_right_selector", ReflectResource.ResourcesType.DRAWABLE));
							detailedButton.setTextColor(resources
									.getResColorStateList("mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
						}
					}
						
				});
		
		// Writes the flag at once; whether a replan is needed is decided later by comparing with
		// initIgnoreLimit.
		limitDriveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CldTruckUtil.setIgnoreLimit(isChecked);
				
			}
		});

		dayNightGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Render mode and navi day/night mode use opposite numbers: day sets
						// render 1 and navi mode 2, night sets render 2 and navi mode 1, auto sets
						// navi mode 0 and asks CldModeUtils to pick by time.
						if (checkedId == resources.getResourceId("day",
								ReflectResource.ResourcesType.ID)) {
							CldRenderModeSetting.setRenderMode(1);
							CldNvSetting.setNaviDayNightMode(2);
						} else if (checkedId == resources.getResourceId(
								"night", ReflectResource.ResourcesType.ID)) {
							CldRenderModeSetting.setRenderMode(2);
							CldNvSetting.setNaviDayNightMode(1);
						} else if (checkedId == resources.getResourceId("auto",
								ReflectResource.ResourcesType.ID)) {
							CldModeUtils.checkDayNight(true); // 手动设置自动切换模式
							CldNvSetting.setNaviDayNightMode(0);
						}
						CldMapController.getInstatnce().updateMap(true);
					}
				});

		playModeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == resources.getResourceId("rb_concise",
								ReflectResource.ResourcesType.ID)) {
							CldNvSetting
									.setNaviVoicePlayMod(0);
						} else {
							// Every id other than the concise button, including -1 when the group
							// is cleared, selects play mode 1.
							CldNvSetting
									.setNaviVoicePlayMod(1);
						}
					}
				});

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isNeedPlan also saves the new preference when it changed, so it must run before
				// the dialog goes away.
				if (isNeedPlan()) {
					CldModeUtils.getHandler().sendEmptyMessage(CldModeUtils.MSG_REPLAN_BY_PREFERENCE);
				}
				dismiss();
			}
		});

		hudLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, clicking the HUD row neither enters HUD nor closes the
				// dialog.
				if (hudListener != null) {
					hudListener.OnEnterHud();
					NaviSetting.this.dismiss();
				}

			}
		});

		// 路线规划设置
		planSettingLayout = (LinearLayout) resources.getResWidgetView(rootView, "llt_planSetting", ResourcesType.ID);
		// The route-plan section is optional in the layout; when it is absent the three check
		// boxes stay null, initData skips them, and isNeedPlan sees only the preference read at
		// open.
		if(planSettingLayout != null){
			planSettingLayout.setBackgroundDrawable(resources.getResDrawable("progress_line_bg", ResourcesType.DRAWABLE));

			avoidTrafficJamCheckBox = (CheckBox) resources.getResWidgetView(rootView,"cb_avoid_tafficjam", ResourcesType.ID);
			if(avoidTrafficJamCheckBox != null){
				avoidTrafficJamCheckBox.setBackgroundDrawable(resources.getResDrawable("checkbox_navi_mode_selector", ResourcesType.DRAWABLE));
				avoidTrafficJamCheckBox.setTextColor(resources.getResColorStateList("navi_textcolor_selector", ResourcesType.COLOR));
				// Only updates the field; bit 64 is added back in isNeedPlan.
				avoidTrafficJamCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						avoidTrafficJam = isChecked;
					}
				});
			}

			minTimeCheckBox = (CheckBox) resources.getResWidgetView(rootView,"cb_min_time", ResourcesType.ID);
			if(minTimeCheckBox != null){
				minTimeCheckBox.setBackgroundDrawable(resources.getResDrawable("checkbox_navi_mode_selector", ResourcesType.DRAWABLE));
				minTimeCheckBox.setTextColor(resources.getResColorStateList("navi_textcolor_selector", ResourcesType.COLOR));
				// Min-time and avoid-highway are mutually exclusive. Checking this one sets 2 and
				// unchecks the other; that uncheck fires the other's listener, which leaves 2
				// because this box is already checked. Unchecking both resets to 1.
				minTimeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						if (isChecked) {
							planPreference = 2; //时间优堵
							// planPreference is set before unchecking the other box so the nested
							// listener sees the new state and does not overwrite it.
							avoidHighCheckBox.setChecked(false);
						} else {
							// Keeps 16 when the uncheck came from avoid-highway being chosen.
							if(!avoidHighCheckBox.isChecked()){
								planPreference = 1;
							}
						}
					}
				});
			}

			avoidHighCheckBox = (CheckBox) resources.getResWidgetView(rootView, "cb_avoid_high", ResourcesType.ID);
			if(avoidHighCheckBox != null){
				avoidHighCheckBox.setBackgroundDrawable(resources.getResDrawable("checkbox_navi_mode_selector", ResourcesType.DRAWABLE));
				avoidHighCheckBox.setTextColor(resources.getResColorStateList("navi_textcolor_selector", ResourcesType.COLOR));
				// Mirror of the min-time listener with value 16; for example, checking it while
				// min-time is checked gives 16, and min-time's nested callback leaves 16 because
				// this box is checked.
				avoidHighCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						if (isChecked) {
							planPreference = 16;
							minTimeCheckBox.setChecked(false);
						} else {
							if(!minTimeCheckBox.isChecked()){
								planPreference = 1;
							}
						}
					}
				});
			}
		}

		// Must follow listener setup so restored selections drive the same handlers a user tap
		// would.
		initData();
	}

	/**
	 * Copies stored settings into the widgets. Each setChecked that changes a state fires the
	 * listener attached in onInit, so the matching setting is written back with the same value.
	 */
	private void initData() {
		// An angle outside 0 to 2 leaves all three orientation buttons unchecked.
		int currentViewMode = CldMapApi.getMapAngleView();
		switch (currentViewMode) {
		case 0:
			northUpButton.setChecked(true);
			break;
		case 1:
			carUpButton.setChecked(true);
			break;
		case 2:
			threeDButton.setChecked(true);
			break;
		default:
			break;
		}
		boolean isMute = CldNvSetting.isMute();
		int playMode = CldNvSetting.getNaviVoicePlayMod();
		// The mute listener fires only if this changes the state, so the play-mode styling below
		// is applied explicitly either way.
		muteCheckBox.setChecked(isMute);
		if (playMode == 0) {
			conciseButton.setChecked(true);
		} else {
			detailedButton.setChecked(true);
		}
		if (isMute) {
			conciseButton.setBackgroundDrawable(resources.getResDrawable(
					"ck_left_selector", ReflectResource.ResourcesType.DRAWABLE));
			detailedButton.setBackgroundDrawable(resources.getResDrawable(
					"ck_right_selector", ReflectResource.ResourcesType.DRAWABLE));
			conciseButton.setTextColor(resources.getResColorStateList(
					"radiobutton_disenable_textcolor_selector", ReflectResource.ResourcesType.COLOR));
			detailedButton.setTextColor(resources.getResColorStateList(
					"radiobutton_disenable_textcolor_selector", ReflectResource.ResourcesType.COLOR));
		} else {
			conciseButton.setBackgroundDrawable(resources.getResDrawable(
					"checkbox_left_selector", ReflectResource.ResourcesType.DRAWABLE));
			detailedButton.setBackgroundDrawable(resources.getResDrawable(
					"checkbox_right_selector", ReflectResource.ResourcesType.DRAWABLE));
			conciseButton.setTextColor(resources.getResColorStateList(
					"mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
			detailedButton.setTextColor(resources.getResColorStateList(
					"mode_textcolor_selector", ReflectResource.ResourcesType.COLOR));
		}
		conciseButton.setEnabled(!isMute);
		detailedButton.setEnabled(!isMute);
		// Navi mode 2 selects day, 1 selects night, and any other value selects auto, matching the
		// values the day/night listener writes.
		int renderMode = CldNvSetting.getNaviDayNightMode();
		if (renderMode == 2) {
			dayButton.setChecked(true);
		} else if (renderMode == 1) {
			nightButton.setChecked(true);
		} else {
			autoButton.setChecked(true);
		}

		//设置是否选中
		if(avoidTrafficJamCheckBox != null){
			// Checking this box only re-sets avoidTrafficJam to the value already held.
			avoidTrafficJamCheckBox.setChecked(avoidTrafficJam);
		}
		// A preference other than 2 or 16 leaves both boxes unchecked and does not change
		// planPreference, since an unchanged state fires no listener.
		if(minTimeCheckBox != null){
			minTimeCheckBox.setChecked(planPreference == 2);
		}
		if(avoidHighCheckBox != null){
			avoidHighCheckBox.setChecked(planPreference == 16);
		}
	}

	/**
	 * Back is consumed here and in onKeyUp: a replan is posted if needed, the dialog is dismissed,
	 * and true is returned so the default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isNeedPlan()) {
				CldModeUtils.getHandler().sendEmptyMessage(CldModeUtils.MSG_REPLAN_BY_PREFERENCE);
			}
			dismiss();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (isNeedPlan()) {
				CldModeUtils.getHandler().sendEmptyMessage(CldModeUtils.MSG_REPLAN_BY_PREFERENCE);
			}
			dismiss();
			ret = true;
			break;
		default:
			ret = super.onKeyUp(keyCode, event);
			break;
		}
		return ret;
	}
	
	/**
	 * 是否需要偏好重新算路
	 */
	private boolean isNeedPlan() {
		// Returns true when the ignore-limit flag or the route preference changed since the dialog
		// opened, and saves a changed preference as a side effect.
		boolean ret = false;
		if (initIgnoreLimit != CldTruckUtil.isIgnoreLimit()) {
			ret = true;
		}
		// Works on a copy so planPreference keeps excluding bit 64.
		int preference = planPreference;
		if(avoidTrafficJam){
			preference |= 64;
		}
		// For example, opening with 66 and unchecking avoid-traffic gives 2, which differs, so 2
		// is saved and a replan is requested; re-checking it gives 66 and nothing is saved.
		if(preference != originalPreference){
			ret = true;
			CldRoutePreUtil.setPlanPreference(preference);
		}
		return ret;
	}
}
