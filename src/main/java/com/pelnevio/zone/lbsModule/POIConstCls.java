package com.pelnevio.zone.lbsModule;

import com.pelnevio.zone.R;

/**
 * @function POI信息 相关变量与数据结构
 */
public class POIConstCls {
    /**
     * Map key
     */
    public final static String MAP_KEY = "YOUR_MAP_KEY";
    /**
     * 用于显示的数据最大量
     */
    public final static short MAX_SIZE = 100;
    //距离
    public final static int[] DISTANCE = new int[] { 500, 1000, 2000, 3000 };
    //种类
  	public final static String[] POITYPE = new String[] { "99","05","06","07","08","09","10","11","12","14","15" };
 	//趣味发现中的图标数组
 	public final static int[] ICON_ARR = new int[]{R.drawable.lbs_t_food,R.drawable.lbs_t_shop,R.drawable.lbs_t_life,
 		                                           R.drawable.lbs_t_hobby,R.drawable.lbs_t_medical,R.drawable.lbs_t_hotel,
 		                                           R.drawable.lbs_t_sights,R.drawable.lbs_t_dorm,R.drawable.lbs_t_cultural,
 		                                           R.drawable.lbs_t_traffic};
}
