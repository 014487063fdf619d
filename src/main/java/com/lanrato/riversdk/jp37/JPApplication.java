package com.lanrato.riversdk.jp37;

import com.lanrato.riversdk.core.api.BaseApplication;

/**
 * jp37 渠道的 Application 处理（目前无额外处理）
 */
public class JPApplication extends BaseApplication {
}
