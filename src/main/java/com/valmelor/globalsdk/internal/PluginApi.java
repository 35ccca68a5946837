package com.valmelor.globalsdk.internal;

import java.lang.annotation.Documented;

/**
 * 标记插件可调用的 API.
 */
@Documented
public @interface PluginApi {
}
