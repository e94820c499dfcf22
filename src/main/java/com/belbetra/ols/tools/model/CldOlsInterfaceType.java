package com.belbetra.ols.tools.model;

/**
 * <p>
 * <b>Title</b>: CldOlsInterfaceType.java
 * </p>
 * 
 * <p>
 * Description:云控接口请求常量类
 * </p>
 */
public class CldOlsInterfaceType {
    /** 搜索接口类型 */
    public static class KSearch {
        /** 地址编码类型 */
        public static final int geoCode = 20001;
        /** 逆地址编码类型 */
        public static final int reverseGeoCode = 20002;
        /** poi-搜索联想类型 */
        public static final int requestPoiSuggestion = 20003;
        /** 公交-搜索联想类型 */
        public static final int requestBusSuggestion = 20004;
        /** poi-矩形区域搜索类型 */
        public static final int searchInBounds = 20005;
        /** poi-市内搜索类型 */
        public static final int searchInCity = 20006;
        /** poi-附近搜索类型 */
        public static final int searchNearby = 20007;
        /** poi-逆编码矩形区域搜索类型 */
        public static final int searchInCityByBounds = 20008;
        /** poi-K码搜索类型 */
        public static final int searchByKCode = 20009;
        /** poi-公交规划线 */
        public static final int searchJourney = 20010;
        /** 公交-公交规划路线 */
        public static final int searchBusLine = 20011;
        
        /** 公交-搜索公交路线 */
        public static final int searchBusLineDetail = 20013;
        /** 公交-搜索公交poi 详情*/
        public static final int searchPoiDetail = 20012;
        /** 热门查询*/
        public static final int requestHotQuery = 20014;
    }
    
    
    /** 账户接口类型 */
    public static class KAccount {
        /**第三方快速登录**/ 
        public static final int FAST_LOGIN = 10001;
    }
    
    
    /** 队伍接口类型 */
    public static class KTeam {
        /**请求队员位置信息**/
        public static final int requestMemberPos = 30001;
    }
    
    
    /** 反馈优化类型 */
    public static class KFeedBack {
        /**用户反馈*/
        public static final int userFeedBack = 40001;
        /**添加标注点*/
        public static final int addPoiMark = 40002;
        /**添加商家信息*/
        public static final int addMerchantClaim = 40003;
        /**更新商家信息*/
        public static final int updateMerchantClaim = 40004;
        /**更新标注点*/
        public static final int updatePoiMark = 40005;
        /**请求标注点列表*/
        public static final int requestPoiMarkList = 40006;
        /**请求商家信息列表*/
        public static final int requestMerchantClaimList = 40007;
        /**请求标注点详情*/
        public static final int requestPoiMarkDetail = 40008;
        /**请求商家信息详情*/
        public static final int requestMerchantClaimDetail = 40009;
        /**撤销标注点*/
        public static final int revokePoiMark = 40010;
        /**撤销商家信息*/
        public static final int revokeMerchantClaim = 40011;
    }
}
