package com.renrerex.lawyerestation.receiver;

import cn.jpush.android.service.JCommonService;

/**
 * 推送服务类
 */
public class JPushService extends JCommonService {
}
