package com.belbetra.typecode;

/**
 * Stand-in for the native category-code table's JNI class: a small table in Java that the
 * answers are computed from.
 */
public class CldTypeCodeJni {
    private static final String[] TYPE_NAMES = { "热门", "快捷", "搜索", "道路", "一级分类", "地物" };
    private static final String[] LEVEL2_NAMES = { "中餐", "西餐", "酒店", "加油站", "停车场", "银行" };
    /** Level-1 text colours by the first two digits of a six-digit type code (01, 02, ...). */
    private static final long[] LEVEL1_COLORS = { 0xFFE67E22L, 0xFF2980B9L, 0xFF27AE60L, 0xFF8E44ADL };
    private static final String[][] SYMBOLS = { { "restaurant", "010100" }, { "hotel", "020100" },
            { "gas", "030100" }, { "parking", "030200" }, { "bank", "040100" } };

    public static int getVersion() {
        return 1;
    }

    public static String getTypeName(int codeType) {
        return codeType >= 0 && codeType < TYPE_NAMES.length ? TYPE_NAMES[codeType] : "";
    }

    public static long getLevel1TextColor(int typeCode) {
        int level1 = typeCode / 10000;
        return level1 >= 1 && level1 <= LEVEL1_COLORS.length ? LEVEL1_COLORS[level1 - 1] : 0xFF000000L;
    }

    public static String getLevel2TypeName(int index) {
        return index >= 0 && index < LEVEL2_NAMES.length ? LEVEL2_NAMES[index] : "";
    }

    public static String getCodeName(String symbolName) {
        for (String[] symbol : SYMBOLS) {
            if (symbol[0].equals(symbolName)) {
                return symbol[1];
            }
        }
        return "";
    }

    public static String getCodeVersion() {
        return "code-" + getVersion();
    }

    public static String getSymbolVersion() {
        return "symbol-" + getVersion();
    }

    /** Metro lines are drawn darker as the map zooms out (higher scale level). */
    public static long getMetroColor(int scaleLevel) {
        return scaleLevel > 5 ? 0xFF7F0000L : 0xFFE60012L;
    }

    /** Fills the POI count limit for the scale level and returns how many entries were filled. */
    public static int getHidePOI(int scaleLevel, int[] hidePoiMax) {
        if (null == hidePoiMax || hidePoiMax.length == 0) {
            return 0;
        }
        hidePoiMax[0] = Math.max(0, 100 - scaleLevel * 10);
        return 1;
    }
}
