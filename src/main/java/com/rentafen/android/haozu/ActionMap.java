package com.rentafen.android.haozu;

/**
 * Holds only public static final constants and declares no methods, so it keeps no state at run
 * time. Each value is a compile-time constant that the Java compiler copies into every class that
 * reads it, so a changed value reaches callers only after they are recompiled too. The int codes
 * have six digits: the first two group one screen and the last four number an action on it, so
 * 120004 is action 4 of group 12.
 */
public class ActionMap {
	/**
	 * A String tag, not an int code, so it cannot share an int variable with the UA_ values; the
	 * other lowercase tags are grouped further down.
	 */
	public static final String FBWT = "fbwt";//发布完成 不好出租
    //页面编号
    public static final String LOOK_GOOD_HOUSE = "110000";
    /**
     * "120000" has the same leading 12 as the list-search int codes 120001 to 120011, the same
     * two-digit pairing that links most page Strings here to an action group.
     */
    public static final String AUTOCOMPLETE_LIST_HOUSE = "120000";
    public static final String AUTOCOMPLETE_MAP_HOUSE = "130000";
    public static final String NEARBY_LIST_HOUSE = "140000";
    public static final String NEARBY_MAP_HOUSE = "150000";
    public static final String AREA_LIST_HOUSE = "160000";
    public static final String AREA_MAP_HOUSE = "170000";
    public static final String MAP_LIST_HOUSE = "180000";
    public static final String MAP_MAP_HOUSE = "190000";
    public static final String FIND_GOOD_HOUSE = "210000";
    public static final String MY_FAVORITE_HOUSE = "220000";
    public static final String MY_BROWSE_HOUSE = "230000";
    public static final String MY_CALL_HOUSE = "240000";
	// 房源详情
    public static final int UA_PROP_ONVIEW = 100001;	//房源详情进入
    public static final int UA_PROP_OFFVIEW = 100002;	//房源详情离开
    public static final int UA_PROP_RETURN = 100003;	//房源详情返回
    public static final int UA_PROP_SLIDE_IMAGE = 100006;	//房源详情点击图片
    public static final int UA_PROP_IMAGE_TOP = 100007;		//房源详情查看全部图片
    public static final int UA_PROP_CLICK_CALL = 100008;	//房源详情拨打电话
    public static final int UA_PROP_SUBMIT_CALL = 100009;	//房源详情确认拨打电话
    public static final int UA_PROP_CANCEL_CALL = 100010;	//房源详情取消拨打电话
    public static final int UA_PROP_COMMBTN = 100011;	//房源详情点击小区
    public static final int UA_PROP_UNFOLD = 100012;	//房源详情展开
    public static final int UA_PROP_RETRACT = 100013;	//房源详情收起
    public static final int UA_PROP_LOCATION = 100014;		//点击地图定位
    public static final int UA_PROP_SHARE_CLICK = 100015;	//点击分享按钮
    public static final int UA_PROP_SHARE_SMS = 100016;		//点击短信分享按钮
    public static final int UA_PROP_SHARE_WEIXIN = 100017;	//微信好友或者朋友圈
    public static final int UA_PROP_SMS_CLICK_SMS = 100018;	//分享到短信的点击人数统计
    public static final int UA_PROP_SMS_SHARE_CIRCLE = 100019;	//分享到微信的点击次数统计
    public static final int UA_PROP_CALL_BACK = 100020;		//点击页面返回时候按拨打电话
    //添加收藏
    public static final int UA_PROP_FAVORITE = 100004;		//添加收藏
    public static final int UA_PROP_UNFAVORITE = 100005;	//取消收藏
    // 小区详情
    public static final int UA_COMM_ONVIEW = 250001;	//小区详情进入
    public static final int UA_COMM_OFFVIEW = 250002;	//小区详情离开
    public static final int UA_COMM_RETURN = 250003;	//小区详情返回
    public static final int UA_COMM_SLIDE_IMAGE = 250004;	//小区详情点击图片
    public static final int UA_COMM_IMAGE_TOP = 250005;	//小区详情查看全部图片
    // 房源列表
    public static final int UA_LIST_SEARCH_ONVIEW = 120001;		//（房源列表）进入页面
    public static final int UA_LIST_SEARCH_OFFVIEW = 120002;	//（房源列表）离开页面
    public static final int UA_LIST_SEARCH_RETURN = 120003;		//（房源列表）返回
    public static final int UA_LIST_SEARCH_SEARCH = 120004;		//（房源列表）点击搜索框
    /**
     * The sequence skips 120005, so a code's place in the file does not give its number; read the
     * literal.
     */
    public static final int UA_LIST_SEARCH_AREA_FILTER = 120006;	//（房源列表）区域筛选
    public static final int UA_LIST_SEARCH_PRICE_FILTER = 120007;	//（房源列表）租金筛选
    public static final int UA_LIST_SEARCH_MORE_FILTER = 120008;	//（房源列表）更多筛选
    public static final int UA_LIST_SEARCH_PORP = 120009;	//点击房源列表页面的某一个房源
    public static final int UA_LIST_SEARCH_SCROLL_PAGE = 120010;	//房源列表页面的翻页
    /**
     * The _MORE_FILTER_YES suffix recurs in the nearby, area, search-map, nearby-map and area-map
     * groups, ending in 0010 there but 0011 here, so the suffix alone does not fix the last four
     * digits.
     */
    public static final int UA_LIST_SEARCH_MORE_FILTER_YES = 120011;	//房源列表页面更多筛选界面点击确定按钮
    // 小区房源列表
    public static final int UA_LIST_COMM_PROP_ONVIEW = 200001;		//小区房源列表进入页面
    public static final int UA_LIST_COMM_PROP_OFFVIEW = 200002;		//小区房源列表离开页面
    public static final int UA_LIST_COMM_PROP_RETURN = 200003;		//小区房源列表返回
    public static final int UA_LIST_COMM_PROP_COMM = 200004;		//小区房源列表点击小区信息
    public static final int UA_LIST_COMM_PROP_PROP = 200005;		//房源
    public static final int UA_LIST_COMM_SCROLL_PAGE = 200006;	    //小区房源列表翻页
    //房源（附近）
    public static final int UA_LIST_NEARBY_ONVIEW = 140001;	//（附近房源列表）进入页面
    public static final int UA_LIST_NEARBY_OFFVIEW = 140002;//（附近房源列表）离开页面
    public static final int UA_LIST_NEARBY_RETURN = 140003;	//（附近房源列表）返回
    public static final int UA_LIST_NEARBY_POSITION = 140004;	//（附近房源列表）定位请求
    public static final int UA_LIST_NEARBY_DISTANCE_FILTER = 140005;	//（附近房源列表）距离筛选
    public static final int UA_LIST_NEARBY_PRICE_FILTER = 140006;	//（附近房源列表）租金筛选
    public static final int UA_LIST_NEARBY_MORE_FILTER = 140007;	//（附近房源列表）更多筛选
    public static final int UA_LIST_NEARBY_PORP = 140008;	//点击房源列表页面的某一个房源
    public static final int UA_LIST_NEARBY_SCROLL_PAGE = 140009;	//附近房源列表页面的翻页
    public static final int UA_LIST_NEARBY_MORE_FILTER_YES = 140010;	//(附近房源列表)更多筛选中点击确定按钮
    // 商圈房源列表
    public static final int UA_LIST_AREA_ONVIEW = 160001;	//（商圈房源列表）进入页面
    public static final int UA_LIST_AREA_OFFVIEW = 160002;	//（商圈房源列表）离开页面
    public static final int UA_LIST_AREA_RETURN = 160003;	//（商圈房源列表）返回
    public static final int UA_LIST_AREA_AREA_FILTER = 160005;	//（商圈房源列表）区域筛选
    public static final int UA_LIST_AREA_PRICE_FILTER = 160006;	//（商圈房源列表）租金筛选
    public static final int UA_LIST_AREA_MORE_FILTER = 160007;	//（商圈房源列表）更多筛选
    public static final int UA_LIST_AREA_PORP = 160008;	//点击房源列表页面的某一个房源
    public static final int UA_LIST_AREA_SCROLL_PAGE = 160009;	//商圈房源列表页面的翻页
    public static final int UA_LIST_AREA_MORE_FILTER_YES = 160010;	//(商圈房源列表)更多筛选中点击确定按钮
    //(地图)查找房源
    public static final int UA_MAP_MAP_ONVIEW = 180001;	//（地图找房）进入页面
    public static final int UA_MAP_MAP_OFFVIEW = 180002;	//（地图找房）离开页面
    public static final int UA_MAP_MAP_RETURN = 180003;	//（地图找房）返回
    public static final int UA_MAP_MAP_SEARCHBAR = 180004;	//（地图找房）点击搜索框
    public static final int UA_MAP_MAP_MATCHWORD = 180005;	//（地图找房）点击匹配词
    public static final int UA_MAP_MAP_CANCELSEARCH = 180006;	//（地图找房）取消搜索
    public static final int UA_MAP_MAP_AREA_ANNOTATION = 180008;		//(地图)区域标注.
    public static final int UA_MAP_MAP_PLATE_ANNOTATION = 180009;		//(地图)板块标注
    public static final int UA_MAP_MAP_COMM_ANNOTATION = 180010;		//(地图)小区标注
    public static final int UA_MAP_MAP_POSITION = 180011;	//定位点击的次数,
    public static final int UA_MAP_MAP_PROP = 180012;	//地图房源
    public static final int UA_MAP_MAP_AREA_FILTER = 180013;	//(地图)区域筛选
    public static final int UA_MAP_MAP_PRICE_FILTER = 180014;	//(地图)租金筛选
    public static final int UA_MAP_MAP_MORE_FILTER = 180015;	//(地图)更多筛选
   //房源（搜索地图）
    public static final int UA_MAP_SEARCH_ONVIEW = 130001;	//（搜索房源地图）进入页面
    public static final int UA_MAP_SEARCH_OFFVIEW = 130002;	//（搜索房源地图）离开页面
    public static final int UA_MAP_SEARCH_RETURN = 130003;	//（搜索房源地图）返回
    /**
     * The search, nearby and area map groups each use last digits 0004 for switching to the list
     * form: 130004, 150004, 170004.
     */
    public static final int UA_MAP_SEARCH_LIST = 130004;	//（搜索房源地图）切换到列表形式
    public static final int UA_MAP_SEARCH_AREA_FILTER = 130005;	//（搜索房源地图）区域筛选
    public static final int UA_MAP_SEARCH_PRICE_FILTER = 130006;	//（搜索房源地图）租金筛选
    public static final int UA_MAP_SEARCH_MORE_FILTER = 130007;	//（搜索房源地图）更多筛选
    public static final int UA_MAP_SEARCH_ANNOTATION = 130008;		//（地图）搜索标注.
    public static final int UA_MAP_SEARCH_MORE_FILTER_YES = 130010;	//(搜索房源地图)更多筛选中点击确定按钮
    //房源（附近地图）
    public static final int UA_MAP_NEARBY_ONVIEW = 150001;	//（附近房源地图）进入页面
    public static final int UA_MAP_NEARBY_OFFVIEW = 150002;	//（附近房源地图）离开页面
    public static final int UA_MAP_NEARBY_RETURN = 150003;	//（附近房源地图）返回
    public static final int UA_MAP_NEARBY_LIST = 150004;	//（附近房源地图）切换到列表形式
    public static final int UA_MAP_NEARBY_DISTANCE_FILTER = 150005;	//（附近房源地图）距离筛选
    public static final int UA_MAP_NEARBY_PRICE_FILTER = 150006;	//（附近房源地图）租金筛选
    public static final int UA_MAP_NEARBY_MORE_FILTER = 150007;	//（附近房源地图）更多筛选
    public static final int UA_MAP_NEARBY_MORE_FILTER_YES = 150010;	//(附近房源地图)更多筛选中点击确定按钮
    /**
     * Declared after 150010 though its value is 150008; declaration order has no effect on the
     * values.
     */
    public static final int UA_MAP_NEARBY_ANNOTATION = 150008;		//（地图）附近标注
    //房源（商圈地图）
    public static final int UA_MAP_AREA_ONVIEW = 170001;	//（商圈房源地图）进入页面
    public static final int UA_MAP_AREA_OFFVIEW = 170002;	//（商圈房源地图）离开页面
    public static final int UA_MAP_AREA_RETURN = 170003;	//（商圈房源地图）返回
    public static final int UA_MAP_AREA_LIST = 170004;	//（商圈房源地图）切换到列表形式
    public static final int UA_MAP_AREA_AREA_FILTER = 170005;	//（商圈房源地图）区域筛选
    public static final int UA_MAP_AREA_PRICE_FILTER = 170006;	//（商圈房源地图）租金筛选
    public static final int UA_MAP_AREA_MORE_FILTER = 170007;	//（商圈房源地图）更多筛选
    public static final int UA_MAP_AREA_ANNOTATION = 170008;	//(商圈房源地图)商圈标注
    public static final int UA_MAP_AREA_MORE_FILTER_YES = 170010;	//(商圈房源地图)更多筛选中点击确定按钮
    //启动应用的时间
    public static final int UA_TAB_HOME_APP_START = 110020;
	//首页
    public static final int UA_TAB_HOME_ONVIEW = 110001;	//首页进入
    public static final int UA_TAB_HOME_OFFVIEW = 110002;	//首页离开
    public static final int UA_TAB_HOME_CITYCHANGE = 110003;	//首页城市切换
    public static final int UA_TAB_HOME_SEARCH = 110004;	//首页点击搜索框
    public static final int UA_TAB_HOME_NEARBY = 110005;	//首页点击附近
    public static final int UA_TAB_HOME_AREA = 110006;	//首页点击商圈
    public static final int UA_TAB_HOME_MAP = 110007;	//首页点击地图找房
    public static final int UA_TAB_HOME_PROP = 110008;	//首页点击推荐房源
    public static final int UA_TAB_HOME_PULL_REFRESH = 110009;	//首页点击刷新
    public static final int UA_TAB_HOME_TAB_HOME = 110010;	//首页点击首页.
    public static final int UA_TAB_HOME_TAB_MY = 110011;	//首页点击我的
    public static final int UA_TAB_HOME_TAB_MORE = 110013;	//首页点击更多
    
    //统计tag
    public static final String XTXX = "xtxx";
    public static final String WGSC = "wgsc";
    public static final String YDQY = "ydqy";
    public static final String TGZT = "tgzt";
    
    // 更多
    public static final int UA_MORE_ONVIEW = 260001;	//更多进入
    public static final int UA_MORE_OFFVIEW = 260002;	//更多离开
    public static final int UA_MORE_FEEDBACK = 260003;	//更多意见反馈
    public static final int UA_MORE_US = 260004;	//更多关于好租
    public static final int UA_MORECITYCHANGE = 260005;	//更多城市切换
    public static final int UA_MORE_BELOW = 260008;	//更多下拉到底
    public static final int UA_MORE_MORE = 260009;	//更多更多应用
    public static final int UA_MORE_CHECK = 260011;	//更多检查更新
    // 注册
    public static final int UA_REGIST_ONVIEW = 300001;	//新用户注册
    public static final int UA_REGIST_OFFVIEW = 300002;	//离开新用户注册
    public static final int UA_REGIST_USERNAME = 300003;	//点击用户名
    public static final int UA_REGIST_PASSWORD = 300004;	//点击密码
    public static final int UA_REGIST_EMAIL = 300005;	//点击邮箱
    public static final int UA_REGIST_REGIST = 300006;	//点击注册
    public static final int UA_REGIST_RETURN = 300007;	//注册返回
    // 发布
    public static final int UA_PUBLISH_ONVIEW = 310001;	//发布房源
    public static final int UA_PUBLISH_OFFVIEW = 310002;	//离开发布房源
    /**
     * 310003 and 310004 are two distinct picture-adding codes, the first carrying the _NEW suffix.
     */
    public static final int UA_PUBLISH_ADD_PIICTURE_NEW = 310003;	//添加图片（新）
    public static final int UA_PUBLISH_ADD_PIICTURE = 310004;	//添加图片
    public static final int UA_PUBLISH_ALBUM = 310005;	//相册选取
    public static final int UA_PUBLISH_PHOTOGRAPH = 310006;	//照相机去照相
    public static final int UA_PUBLISH_TAKEPHOTO_CANCEL = 310007;	//取消添加图片
    public static final int UA_PUBLISH_PICTURE_DETAIL = 310008;	//查看图片详情
    public static final int UA_PUBLISH_SECLECT_CITY = 310009;	//选择城市
    public static final int UA_PUBLISH_SECLECT_COMM = 310010;	//选择小区
    public static final int UA_PUBLISH_FILL_AREA = 310011;	//填写面积
    public static final int UA_PUBLISH_FILL_RENT = 310012;	//填写租金
    public static final int UA_PUBLISH_SECLECT_STRUCTURE = 310013;	//选择户型
    public static final int UA_PUBLISH_SECLECT_FLOOR = 310014;	//选择楼层
    public static final int UA_PUBLISH_SECLECT_DECORATION = 310015;	//选择装修
    public static final int UA_PUBLISH_SECLECT_ORIENTATION = 310016;	//选择朝向
    public static final int UA_PUBLISH_SECLECT_PROPERTY_TYPE = 310017;	//选择房源类型
    public static final int UA_PUBLISH_SECLECT_RENT_WAY = 310018;	//选择出租方式
    public static final int UA_PUBLISH_SECLECT_PROFILE = 310019;	//个人简介
    public static final int UA_PUBLISH_FILL_DESCRIPTION = 310020;	//补充描述
    public static final int UA_PUBLISH_FILL_LINKMAN = 310021;	//填写联系人
    public static final int UA_PUBLISH_FILL_PHONE = 310022;	//填写手机号
    public static final int UA_PUBLISH_IMMEDIATE_PUBLISH = 310023;	//立即发布按钮
    public static final int UA_PUBLISH_RETURN = 310024;	//发布房源退出
    public static final int UA_PUBLISH_SECLECT_PRIVATE = 310025;	//点击设置房源的私密状态
    //发布——选择城市
    public static final int UA_PUBLISH_SECLECT_CITY_ONVIEW = 320001; //选择城市进入
    public static final int UA_PUBLISH_SECLECT_CITY_OFFVIEW = 320002;	//选择城市离开
    public static final int UA_PUBLISH_SECLECT_CITY_LOCATED = 320003;	//选择城市定位城市
    public static final int UA_PUBLISH_SECLECT_CITY_OTHER = 320004;	//选择城市城其他市
    public static final int UA_PUBLISH_SECLECT_CITY_RETURN = 320005;	//选择城市退出
    //发布——选择小区
    public static final int UA_PUBLISH_SECLECT_COMM_ONVIEW = 330001;	//选择小区进入
    public static final int UA_PUBLISH_SECLECT_COMM_OFFVIEW = 330002;	//选择小区离开
    public static final int UA_PUBLISH_SECLECT_COMM_CHECK = 330003;	//选择小区查看全部
    public static final int UA_PUBLISH_SECLECT_COMM_MATCH = 330004;	//选择小区匹配
    public static final int UA_PUBLISH_SECLECT_COMM_CANCEL = 330005;	//选择小区取消
    //发布——发布成功界面
    public static final int UA_PROMOTE_SUCCESS_ONVIEW = 390001;	//发布成功进入
    public static final int UA_PROMOTE_SUCCESS_OFFVIEW = 390002;	//发布成功离开
    public static final int UA_PROMOTE_SUCCESS_CLOSE = 390003;	//发布成功退出
    public static final int UA_PROMOTE_SUCCESS_TAB_MY = 390004;	//发布成功点击我的
    public static final int UA_PROMOTE_SUCCESS_TAB_HOME = 390005;	//发布成功点击首页
    public static final int UA_PROMOTE_SUCCESS_TAB_MORE = 390006;	//发布成功点击更多
    //发布——设置房源私密界面
    public static final int UA_PUBLISH_SECLECT_PRIVATE_ONVIEW = 360001;	//（设为私密）进入
    public static final int UA_PUBLISH_SECLECT_PRIVATE_OFFVIEW = 360002;	//（设为私密）离开
    public static final int UA_PUBLISH_SECLECT_PRIVATE_RETURN = 360003;	//（设为私密）x退出
    public static final int UA_PUBLISH_SECLECT_PRIVATE_SECLECT_PUBLIC = 360004;	//（设为私密）公开
    public static final int UA_PUBLISH_SECLECT_PRIVATE_SECLECT_PRIVATE = 360005;	//（设为私密）私密
    //发布——图片管理
    public static final int UA_PUBLISH_PICTURE_DETAIL_ONVIEW = 350001;	//图片详情进入
    public static final int UA_PUBLISH_PICTURE_DETAIL_OFFVIEW = 350002;	//图片详情离开
    public static final int UA_PUBLISH_PICTURE_DETAIL_DELETE = 350003;	//图片详情点击单个图片删除按钮
    public static final int UA_PUBLISH_PICTURE_DETAIL_DELETE_YES = 350004;	//图片详情点击确定删除按钮
    public static final int UA_PUBLISH_PICTURE_DETAIL_DELETE_NO = 350005;	//图片详情点击取消删除按钮
    public static final int UA_PUBLISH_PICTURE_DETAIL_RETURN = 350006;	//图片详情点击左上角返回
    // 写消息
    public static final int UA_WRITE_MESSAGE_ONVIEW = 370001;	//写消息
    public static final int UA_WRITE_MESSAGE_OFFVIEW = 370002;	//离开写消息
    public static final int UA_WRITE_MESSAGE_PROPERTY = 370004;	//写消息点击房源
    public static final int UA_WRITE_MESSAGE_RETURN = 370003;	//点击取消
    public static final int UA_WRITE_MESSAGE_PHONE = 370006;	//填写手机号
    public static final int UA_WRITE_MESSAGE_SEND = 370007;	//点击发送
    public static final int UA_WRITE_MESSAGE_SMS = 370005;	//勾选短信提醒房主
    //推广指南
    public static final int UA_PROMOTE_ONVIEW = 380001;	//推广指南进入
    public static final int UA_PROMOTE_OFFVIEW = 380002;	//推广指南离开
    public static final int UA_PROMOTE_RETURN = 380003;	//推广指南点击返回
    public static final int UA_PROMOTE_PAY = 380004;	//推广指南点击付费

    //我的模块
    public static final int UA_LIST_FAVORITE_ONVIEW = 220001;	//（收藏列表）进入
    public static final int UA_LIST_FAVORITE_OFFVIEW = 220002;	//（收藏列表）离开
    public static final int UA_LIST_FAVORITE_RETURN = 220003;	//（收藏列表）返回
    public static final int UA_LIST_FAVORITE_PROP = 220004;	//（收藏列表）房源
    public static final int UA_LIST_FAVORITE_CLEAR = 220005;	//（收藏列表）清空
    //（浏览列表）
    public static final int UA_LIST_HISTORY_ONVIEW = 230001;	//（浏览列表）进入
    public static final int UA_LIST_HISTORY_OFFVIEW = 230002;	//（浏览列表）离开
    public static final int UA_LIST_HISTORY_RETURN = 230003;	//（浏览列表）返回
    public static final int UA_LIST_HISTORY_PROP = 230004;	//（浏览列表）房源
    public static final int UA_LIST_HISTORY_CLEAR = 230005;	//（浏览列表）清空
    //（拔打列表）
    public static final int UA_LIST_CALL_ONVIEW = 240001;	//（拔打列表）进入
    public static final int UA_LIST_CALL_OFFVIEW = 240002;	//（拔打列表）离开
    public static final int UA_LIST_CALL_RETURN = 240003;	//（拔打列表）返回
    public static final int UA_LIST_CALL_PROP = 240004;	//（拔打列表）房源
    public static final int UA_LIST_CALL_CLEAR = 240005;	//（拔打列表）清空
    //（更多应用列表）
    public static final int UA_LIST_MORE_APP_ONVIEW = 270001;	//（更多应用列表）进入
    public static final int UA_LIST_MORE_APP_OFFVIEW = 270002;	//（更多应用列表）离开
    public static final int UA_LIST_MORE_APP_RETURN = 270003;	//（更多应用列表）返回
    public static final int UA_LIST_MORE_APP_PROP = 270004;	//（更多应用列表）应用
    //（登录）
    public static final int UA_LOGIN_ONVIEW = 290001;	//（登录）进入
    public static final int UA_LOGIN_OFFVIEW = 290002;	//（登录）离开
    public static final int UA_LOGIN_USERNAME = 290003;	//（登录）用户名
    public static final int UA_LOGIN_PASSWORD = 290004;	//（登录）密码
    public static final int UA_LOGIN_FREE_REGIST = 290005;	//（登录）免费注册
    public static final int UA_LOGIN_RETURN = 290006;	//（登录）返回
    public static final int UA_LOGIN_LOGIN = 290021;	//（登录）登录
    //（我的）
    public static final int UA_TAB_MY_LOGOUT = 280020;	//（我的）登出
    public static final int UA_TAB_MY_LOGIN = 280021;	//（我的）登录
    public static final int UA_TAB_MY_CLICK_PUBLISH = 280022;	//（我的）发布房源
    public static final int UA_TAB_MY_ONVIEW = 280001;	//（我的）进入
    public static final int UA_TAB_MY_OFFVIEW = 280002;	//（我的）离开
    public static final int UA_TAB_MY_FAVORITE = 280005;	//（我的）收藏
    public static final int UA_TAB_MY_HISTORY = 280006;	//（我的）浏览
    public static final int UA_TAB_MY_CALL = 280007;	//（我的）拨打
    public static final int UA_TAB_MY_PROPERTY = 280008;	//（我的）发布的房源
    public static final int UA_TAB_MY_TAB_HOME = 280009;	//（我的）首页
    public static final int UA_TAB_MY_TAB_MORE = 280023;	//（我的）更多
    //（我发布的房源）
    public static final int UA_TAB_MY_PROlIST_ONVIEW = 400001;	//（我发布的房源）进入
    public static final int UA_TAB_MY_PROlIST_OFFVIEW = 400002;	//（我发布的房源）离开
    public static final int UA_TAB_MY_PROlIST_RETURN = 400003;	//（我发布的房源）返回
    public static final int UA_TAB_MY_PROlIST_PROP = 400004;	//（我发布的房源）房源
    //（推广 我的房源发布房源 -- 发布付费房源）
    public static final int UA_MYPROP_DETAIL_ONVIEW = 410001;	//（推广 我的房源发布房源 -- 发布付费房源）进入
    public static final int UA_MYPROP_DETAIL_OFFVIEW = 410002;	//（推广 我的房源发布房源 -- 发布付费房源）离开
    public static final int UA_MYPROP_DETAIL_RETURN = 410003;	//（推广 我的房源发布房源 -- 发布付费房源）返回
    public static final int UA_MYPROP_DETAIL_PROMOTE = 410004;	//（推广 我的房源发布房源 -- 发布付费房源）推广
    public static final int UA_MYPROP_DETAIL_FREE_PROMOTE = 410005;	//（推广 我的房源发布房源 -- 发布付费房源）免费推广
    public static final int UA_MYPROP_DETAIL_MANAGE = 410006;	//（推广 我的房源发布房源 -- 发布付费房源）管理
    public static final int UA_MYPROP_DETAIL_ALTER = 410007;	//（推广 我的房源发布房源 -- 发布付费房源）修改
    public static final int UA_MYPROP_DETAIL_DELETE = 410008;	//（推广 我的房源发布房源 -- 发布付费房源）删除
    public static final int UA_MYPROP_DETAIL_SMS_RECORD = 410010;	//（推广 我的房源发布房源 -- 发布付费房源）短信
    public static final int UA_MYPROP_DETAIL_CANCEL = 410009;	//（推广 我的房源发布房源 -- 发布付费房源）取消
    /**
     * 410011 is the highest code in the class; two constants given the same value could not be
     * told apart by any code comparing them, so a new code needs a value not yet used.
     */
    public static final int UA_MYPROP_DETAIL_DELETE_REASON = 410011;//选择删除原因
}
