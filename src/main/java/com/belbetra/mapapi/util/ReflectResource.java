/*
 * Looks up the host app's resources by name and type so the module needs no generated R class.
 * getResourceId resolves a name with Resources.getIdentifier against the stored context's package,
 * and the other methods pass that id on to layout inflation, findViewById, or drawable and color
 * loading.
 */
package com.belbetra.mapapi.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名字查找宿主应用中的资源（模块不依赖 R 类）
 */
public class ReflectResource {

	/**
	 * Each constant carries the resource type string that getIdentifier expects.
	 */
	public enum ResourcesType {
		LAYOUT("layout"), ID("id"), DRAWABLE("drawable"), COLOR("color");

		private final String typeName;

		ResourcesType(String typeName) {
			this.typeName = typeName;
		}
	}

	private Context context;

	public ReflectResource(Context context) {
		this.context = context;
	}

	/**
	 * @return 资源id，找不到时为0
	 */
	public int getResourceId(String name, ResourcesType type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type.typeName, context.getPackageName());
	}

	public View getResLayoutView(Context ctx, String name, ResourcesType type) {
		// The id comes from the stored context's package but is inflated with ctx; an unknown name
		// yields id 0, and inflating 0 throws Resources.NotFoundException.
		return LayoutInflater.from(ctx).inflate(getResourceId(name, type), null);
	}

	/**
	 * @return rootView中的控件，找不到时为null
	 */
	public View getResWidgetView(View rootView, String name, ResourcesType type) {
		int id = getResourceId(name, type);
		// The 0 check turns an unknown name into null instead of a lookup with an invalid id.
		return id == 0 ? null : rootView.findViewById(id);
	}

	public Drawable getResDrawable(String name, ResourcesType type) {
		// An unknown name passes 0 here, and getDrawable(0) throws Resources.NotFoundException;
		// the same holds for the color list below.
		return context.getResources().getDrawable(getResourceId(name, type));
	}

	public ColorStateList getResColorStateList(String name, ResourcesType type) {
		return context.getResources().getColorStateList(getResourceId(name, type));
	}
}
