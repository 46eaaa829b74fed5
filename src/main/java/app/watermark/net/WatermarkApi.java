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

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every call here returns an Observable, and all but parseVideo wrap their payload in BaseResponse.
 */
public interface WatermarkApi {
    /**
     * 注册
     */
    @POST("api/watermark/center")
    Observable<BaseResponse<UserInfo>> register(@Body RegisterRequest request);

    /**
     * 退出登录
     */
    @POST("api/watermark/logout")
    Observable<BaseResponse<String>> logout();

    /**
     * 登录，手机号验证码登录
     */
    @POST("api/watermark/loginphone")
    Observable<BaseResponse<UserInfo>> loginByPhone(@Body LoginPhoneRequest body);

    /**
     * 登录，第三方登录，微信登录
     */
    @POST("api/watermark/loginthird")
    Observable<BaseResponse<UserInfo>> loginByWeChat(@Body LoginWXRequest body);

    /**
     * 发送短信验证码
     */
    @FormUrlEncoded
    @POST("api/sendphonecode")
    Observable<BaseResponse<String>> sendPhoneCode(@Field("phone") String phone);

    /**
     * 推荐产品列表
     */
    @GET("api/recommend/list")
    Observable<BaseResponse<List<RecommendApp>>> getRecommendList(@HeaderMap Map<String, String> params);

    /**
     * 会员购买创建订单
     */
    @FormUrlEncoded
    @POST("api/watermark/buy")
    Observable<BaseResponse<VipPayResponse>> buyVip(
            @Field("pay_way_id") int payWayId,
            @Field("buy_type") String buyType,
            @Field("id") int orderId);

    /**
     * 查询订单状态接口
     */
    @POST("api/watermark/orderstatus")
    Observable<BaseResponse<String>> queryOrderStatus(@Body OrderStatusRequest body);

    /**
     * 查询商品
     */
    @GET("api/watermark/product")
    Observable<BaseResponse<VipProduct>> getVipProducts();

    /**
     * 取消会员
     */
    @POST("api/watermark/cancelmember")
    Observable<BaseResponse<String>> cancelMembership();

    /**
     * 上报分享
     */
    @FormUrlEncoded
    @POST("api/watermark/sharedo")
    Observable<BaseResponse<ShareAct.ShareInfo>> submitShare(@Field("log_id") int logId);

    /**
     * 分享页面-获取所有分享用户接口
     */
    @GET("api/watermark/sharepage")
    Observable<BaseResponse<BasePageModel<ShareAct.ShareUser>>> getSharePage(@Query("page") int page);

    /**
     * 激活分享的用户
     */
    @POST("api/watermark/shareactivate")
    Observable<BaseResponse<UserInfo>> activateShare();

    /**
     * 设备
     */
    @POST("api/watermark/device")
    Observable<BaseResponse<UserInfo>> bindDevice();

    /**
     * 获取视频解析结果
     */
    @FormUrlEncoded
    @POST("api/market/watermark")
    Observable<VideoParseResp> parseVideo(@Field(value = "url", encoded = true) String url);

    /**
     * 获取应用内推荐数据的接口
     */
    @GET("api/recommend/applist")
    Observable<BaseResponse<RecommendAppResponse>> getRecommendAppList(@HeaderMap Map<String, String> params);

    /**
     * 分享-获取分享信息
     */
    @GET("api/watermark/share")
    Observable<BaseResponse<ShareAct>> getShareInfo();

    /**
     * 初始化接口
     */
    @GET("api/initinfo")
    Observable<BaseResponse<AppInitInfo>> getInitInfo();
}
