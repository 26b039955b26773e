package com.norlavex.manager.interfaces;

import android.os.Bundle;

import com.norlavex.manager.bean.AGMCommander;

/**
 * 交互监听器
 *
 */
public interface AGMInteractionListener {
    /**
     * 游戏初始化成功
     */
    public void callbackInitOK();

    /**
     * 退出游戏
     */
    public void exit();

    /**
     * SDK初始化
     */
    public void sdkInit(Bundle savedInstanceState);

    /**
     * SDK用户中心 <br>
     * 解析命令:AGMCommander.UserCenterCmd
     */
    public void sdkUserCenter(AGMCommander.UserCenterCmd cmd);

    /**
     * SDK支付 <br>
     * 解析命令:AGMCommander.PurchaseCmd
     */
    public void sdkPayment(AGMCommander.PurchaseCmd cmd);

    /**
     * SDK登录 <br>
     * 通过监听sdkAuthSuccess或sdkAuthFailed，判断结果 <br>
     * sdkAuthSuccess 成功，返回token <br>
     * sdkAuthFailed 失败，弹出 返回登录窗口 <br>
     * <br>
     * 解析命令:AGMCommander.LoginCmd
     */
    public void sdkLogin(AGMCommander.LoginCmd cmd);

    /**
     * SDK登出 <br>
     * 解析命令: AGMCommander.LogoutCmd
     */
    public void sdkLogout(AGMCommander.LogoutCmd cmd);

    /**
     * SDK退出应用 <br>
     * 解析命令: String[]
     */
    public void sdkExitApp(String[] tokens);

    /**
     * 微信分享 <br>
     * 解析命令: AGMCommander.ShareCmd
     */
    public void sdkWeChatShare(AGMCommander.ShareCmd cmd);

    /**
     * QQ分享 <br>
     * 解析命令: AGMCommander.ShareCmd
     */
    public void sdkQQShare(AGMCommander.ShareCmd cmd);

    /**
     * Line分享 <br>
     * 解析命令: AGMCommander.ShareCmd
     */
    public void sdkLINEShare(AGMCommander.ShareCmd cmd);

    /**
     * 微博分享 <br>
     * 解析命令: AGMCommander.ShareCmd
     */
    public void sdkWeiBoShare(AGMCommander.ShareCmd cmd);

    /**
     * Naver Cafe分享 <br>
     * 解析命令: AGMCommander.ShareCmd
     */
    public void sdkNaverCafeShare(AGMCommander.ShareCmd cmd);

    /**
     * Face Book分享 <br>
     * 解析命令: AGMCommander.ShareCmd
     */
    public void sdkFacebookShare(AGMCommander.ShareCmd cmd);

    /**
     * 玩家进入游戏数据提交 <br>
     * 解析命令: AGMCommander.UserInfoSubmitCmd
     */
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd cmd);

    /**
     * 创建角色时数据提交 <br>
     * 解析命令: AGMCommander.UserInfoSubmitCmd
     */
    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd cmd);

    /**
     * 角色升级时数据提交 <br>
     * 解析命令: AGMCommander.UserInfoSubmitCmd
     */
    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd cmd);

    /**
     * 玩家退出时数据提交 <br>
     * 解析命令: AGMCommander.UserInfoSubmitCmd
     */
    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd cmd);

    /**
     * 玩家注销数据提交 <br>
     * 解析命令: AGMCommander.UserInfoSubmitCmd
     */
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd cmd);

    /**
     * 玩家选择服务器后数据提交 <br>
     * 解析命令: AGMCommander.UserInfoSubmitCmd
     */
    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd cmd);


    /**
     * 设置工具箱 <br>
     * 解析命令: AGMCommander.SetFloatViewCmd
     */
    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd cmd);

    /**
     * 新手任务状态 <br>
     * 解析命令: AGMCommander.BeginnerMissionStatusCmd
     */
    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd cmd);


    /**
     * 玩家切换账号 <br>
     * 解析命令: AGMCommander.SwitchAccountCmd
     */
    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd cmd);

    /**
     * 客服 <br>
     * 解析命令: AGMCommander.CustomerServiceCmd
     */
    public void sdkCustomerService(AGMCommander.CustomerServiceCmd cmd);

    /**
     * 游戏分享 <br>
     * 解析命令: AGMCommander.SDKShareCmd
     */
    public void sdkShare(AGMCommander.SDKShareCmd cmd);

    /**
     * sdk认证失败 <br>
     * 解析命令: String[]
     */
    public void sdkAuthFailed(String[] token);

    /**
     * sdk认证成功 <br>
     * 解析命令: String[]
     */
    public void sdkAuthSuccess(String[] token);

    /**
     * sdk开始
     */
    public void sdkStartApp(String[] token);

    /**
     * sdk返回登录界面
     */
    public void sdkBackLogin(String[] token);

    /**
     * 移动数据和无线局域网连接发生变化
     */
    public void netConnChange(String[] token);

}
