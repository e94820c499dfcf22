/*
 * Thin Java front for the native type-code tables in CldTypeCodeJni, with most methods forwarding
 * their arguments unchanged. getTypeName adds a per-process cache of six names, indexed by the
 * code-type constants, which also define its valid range of 0 to 5.
 */
package com.belbetra.typecode;

import android.text.TextUtils;
import android.util.Log;

/**
 * CldTypeCode.java
 * 
 * 类别码翻译器
 */
public class CldTypeCode {
	public static final int eHotCodeType = 0;
	public static final int eShortCutCodeType = 1;	
	public static final int eSearchCodeType = 2;
	public static final int eRoadCodeType = 3;
	public static final int eLevel1CodeType = 4;
	public static final int eLandCodeType = 5;
	
	/**
	 * Slot i holds the name for code type i; an empty or null slot means the name has not been
	 * fetched yet.
	 */
	private static String [] typeNameCache = new String[6];
	
	/**
	 * 获取码表版本
	 * 
	 * @return 返回码表版本
	 */
	public static int getVersion(){
		return CldTypeCodeJni.getVersion();
	}
	
	
	/**
	 * 获取类别名称
	 * 
	 * @param eCodeType
	 *            类别类型
	 * @return 返回类别名称
	 */
	public static String getTypeName(int eCodeType){
		String typeName;
		// The range test depends on the six constants being contiguous from 0 to 5; a new type
		// needs both a new constant and a larger cache array.
		if(eCodeType >= eHotCodeType && eCodeType <= eLandCodeType){
			if(!TextUtils.isEmpty(typeNameCache[eCodeType])){
				typeName = typeNameCache[eCodeType];
			}
			else{
				// An empty native result is logged and returned but not cached, so the next call
				// asks the native side again.
				typeName = CldTypeCodeJni.getTypeName(eCodeType);
				if(TextUtils.isEmpty(typeName)){
					Log.e("CldTypeCode", "getTypeName error! eCodeType: " + eCodeType);
				}
				else{
					typeNameCache[eCodeType] = typeName;
				}
			}
		}
		else{
			Log.e("CldTypeCode", "getTypeName param error ! eCodeType: " + eCodeType);
			// An out-of-range type returns null, whereas a native failure returns whatever the
			// native call gave back.
			typeName = null;
		}
		
		return typeName;
	}
	
	/**
	 * 根据type code获取一级分类名称的颜色
	 * 
	 * @param typeCode type code
	 * @return 返回颜色值（ARGB）
	 */
	public static long getLevel1TextColor(int typeCode){
		return CldTypeCodeJni.getLevel1TextColor(typeCode);
	}
	
	/**
	 * 根据二级分类的index下标id获取二级分类名称
	 * 
	 * @param index 二级分类index下标id
	 * @return 返回分类名字(utf8)
	 */
	public static String getLevel2TypeName(int index) {
		return CldTypeCodeJni.getLevel2TypeName(index);
	}
	
	
	/**
	 * 根据符号名称获取符号码
	 * 
	 * @param symbolName	符号名称
	 * 
	 * @return 返回符号码
	 */
	public static String getCodeName(String symbolName) {
		return CldTypeCodeJni.getCodeName(symbolName);
	}
	
	
	/**
	 * 码表版本信息
	 * 
	 * @return 返回码表版本信息
	 */
	public static String getCodeVersion(){
		return CldTypeCodeJni.getCodeVersion();
	}
	
	
	/**
	 * 符号表版本信息
	 * 
	 * @return 返回符号表版本信息
	 */
	public static String getSymbolVersion(){
		return CldTypeCodeJni.getSymbolVersion();
	}
	
	
	/**
	 * 获取地铁线符号颜色
	 * 
	 * @return 返回颜色值（ARGB）
	 */
	public static long getMetroColor(int scaleLevel){
		return CldTypeCodeJni.getMetroColor(scaleLevel);
	}
	
	
	public static int getHidePOI(int scaleLevel, int [] hidePoiMax){
		return CldTypeCodeJni.getHidePOI(scaleLevel, hidePoiMax);
	}
}
