package cn.com.fentara.android.common.config;

/**
 * 类描述：端间跳转-协议字段
 */
public class JumpProtocol {

    //资讯首页
    public static final String INFORMATION_HOME = "information-home/";

    //论坛首页
    public static final String BBS_HOME = "bbs-home/";

    //服务首页
    public static final String STORE_HOME = "store-home/";


    //订阅车系，我的车系
    public static final String SUBSCIBE_HOME = "information-serial/";

    //更多
    public static final String MORE = "more/";

    /* 点评 */
    //评论网友打分，车主口碑，车主点评
    public static final String CAR_OWNER_REVIEW = "pcautobrowser://chezhudianping/";
    //添加对比
    public static final String CAR_SERIAL_ADD_VS = "pcaction://compare/?";
    //取消对比
    public static final String CAR_SERIAL_CANCEL_VS = "pcaction://decompare/?";

    //车型对比
    public static final String CAE_MODEL_COMPARE = "pcautobrowser://compare";

    //评论点评列表，网友评论，车主问答、新手问答、论坛提问
    public static final String CAR_OWNER_REVIEW_LIST = "pcautobrowser://pcauto-owner-review/?";

    //评测文章列表
    public static final String CAR_SERIAL_ARTICLE_LIST = "pcautobrowser://serial-article-list";

    //预约试驾【弹起表单】
    public static final String CAR_MODEL_DRIVE = "pcautobrowser://pcauto-appoint4driving/?";

    //打电话
    public static final String CAR_MODEL_CALL = "pcaction://webview_tel/";

    //优惠列表
    public static final String CAR_MODEL_DISCOUNT = "pcautobrowser://more/?";

    //对比车型列表
    public static final String CAR_SERIAL_MODEL = "pcautobrowser://model/";

    //车型菜单对比
    public static final String CAR_MODEL_ADD_VS = "pcaction://compare/?";
    //车型对比列表添加车型【多车型对比】
    public static final String CAR_MODEL_VS_RESULT_ADD = "pcautobrowser://serial-list-edit/?";
    //车型对比取消对比
    public static final String CAR_MODEL_CANCEL_VS = "pcaction://decompare/?";
    //对比车系取消对比
    public static final String CAR_SERIAL_MODEL_CANCEL_VS = "pcaction://decompare/?";

    //车型图集列表,车型富媒体
    public static final String CAR_MODEL_POHOTS = "pcautobrowser://serial-Photo/";
    //车系图集列表
    public static final String CAR_SERIAL_PHOTOS = "pcautobrowser://serial-Photo/";
    //参数
    public static final String CAR_MODEL_PARAMS = "pcautobrowser://car-parameter/";
    //经销商
    public static final String Car_MODEL_DELEAR = "pcautobrowser://agents-detail/?";
    //其他优惠
    public static final String CAR_MODEL_DISCOUNT_CALL = "tel:";
    /**
     * Like CAR_SUMMIT_RET, this pcaction value ends with neither "/" nor "?".
     */
    public static final String CAR_MODEL_CITY = "pcaction://pcauto-model-choosecity";
    /**
     * Identical to CAR_MODEL_QUERY_PRICE below, so either name yields the same string.
     */
    public static final String PRICE_QUERY_PRICE = "pcautobrowser://auto-ask-price/?";
    public static final String CAR_MODEL_QUERY_PRICE = "pcautobrowser://auto-ask-price/?";
    /**
     * A bare path segment with no scheme, in the same form as the home entries at the top.
     */
    public static final String ALBUM_LIST = "album-list/";
    /**
     * Ends in "?" so query parameters can be appended directly.
     */
    public static final String CAR_MODEL_MAP = "pcautobrowser://abc-map/?";
    /*价格详情询价最后一步，提交-------------------------------------------*/
    public static final String CAR_SUMMIT_RET = "pcaction://pcauto-ask4price-result";

}
