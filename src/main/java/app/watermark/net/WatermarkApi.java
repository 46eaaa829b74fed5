package app.watermark.net;

import com.ft.net.base.BasePageModel;
import com.ft.net.base.BaseResponse;
import com.ft.net.bean.OrderStatusRequest;
import com.ft.net.bean.VipPayResponse;
import com.ft.net.bean.request.LoginPhoneRequest;
import com.ft.net.bean.request.LoginWXRequest;
import com.ft.net.bean.request.RegisterRequest;
import com.ft.net.bean.response.AppInitInfo;
import com.ft.net.bean.response.RecommendApp;
import com.ft.net.bean.response.UserInfo;
import com.ft.net.bean.response.VipProduct;
import com.ft.watermark.model.RecommendAppResponse;
import com.ft.watermark.model.ShareAct;
import com.wangniu.videodownload.api.bean.VideoParseResp;

import h.b.i;

import java.util.List;
import java.util.Map;

import r.w.c;
import r.w.e_2;
import r.w.f_2;
import r.w.j_2;
import r.w.n_2;
import r.w.s;

/**
 * Every call here returns an i, and all but parseVideo wrap their payload in BaseResponse.
 */
public interface WatermarkApi {
    /**
     * 注册
     */
    @n_2("api/watermark/center")
    i<BaseResponse<UserInfo>> register(@r.w.a RegisterRequest request);

    /**
     * 退出登录
     */
    @n_2("api/watermark/logout")
    i<BaseResponse<String>> logout();

    /**
     * 登录，手机号验证码登录
     */
    @n_2("api/watermark/loginphone")
    i<BaseResponse<UserInfo>> loginByPhone(@r.w.a LoginPhoneRequest body);

    /**
     * 登录，第三方登录，微信登录
     */
    @n_2("api/watermark/loginthird")
    i<BaseResponse<UserInfo>> loginByWeChat(@r.w.a LoginWXRequest body);

    /**
     * 发送短信验证码
     */
    @e_2
    @n_2("api/sendphonecode")
    i<BaseResponse<String>> sendPhoneCode(@c("phone") String phone);

    /**
     * 推荐产品列表
     */
    @f_2("api/recommend/list")
    i<BaseResponse<List<RecommendApp>>> getRecommendList(@j_2 Map<String, String> params);

    /**
     * 会员购买创建订单
     */
    @e_2
    @n_2("api/watermark/buy")
    i<BaseResponse<VipPayResponse>> buyVip(
            @c("pay_way_id") int payWayId,
            @c("buy_type") String buyType,
            @c("id") int orderId);

    /**
     * 查询订单状态接口
     */
    @n_2("api/watermark/orderstatus")
    i<BaseResponse<String>> queryOrderStatus(@r.w.a OrderStatusRequest body);

    /**
     * 查询商品
     */
    @f_2("api/watermark/product")
    i<BaseResponse<VipProduct>> getVipProducts();

    /**
     * 取消会员
     */
    @n_2("api/watermark/cancelmember")
    i<BaseResponse<String>> cancelMembership();

    /**
     * 上报分享
     */
    @e_2
    @n_2("api/watermark/sharedo")
    i<BaseResponse<ShareAct.ShareInfo>> submitShare(@c("log_id") int logId);

    /**
     * 分享页面-获取所有分享用户接口
     */
    @f_2("api/watermark/sharepage")
    i<BaseResponse<BasePageModel<ShareAct.ShareUser>>> getSharePage(@s("page") int page);

    /**
     * 激活分享的用户
     */
    @n_2("api/watermark/shareactivate")
    i<BaseResponse<UserInfo>> activateShare();

    /**
     * 设备
     */
    @n_2("api/watermark/device")
    i<BaseResponse<UserInfo>> bindDevice();

    /**
     * 获取视频解析结果
     */
    @e_2
    @n_2("api/market/watermark")
    i<VideoParseResp> parseVideo(@c(value = "url", encoded = true) String url);

    /**
     * 获取应用内推荐数据的接口
     */
    @f_2("api/recommend/applist")
    i<BaseResponse<RecommendAppResponse>> getRecommendAppList(@j_2 Map<String, String> params);

    /**
     * 分享-获取分享信息
     */
    @f_2("api/watermark/share")
    i<BaseResponse<ShareAct>> getShareInfo();

    /**
     * 初始化接口
     */
    @f_2("api/initinfo")
    i<BaseResponse<AppInitInfo>> getInitInfo();
}
