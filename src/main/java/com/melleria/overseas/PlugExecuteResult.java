/*
 * Listens for plug execution results, showing an email tips dialog when the customer service
 * center is requested but its plug is missing.
 */
package com.melleria.overseas;

import com.melleria.base.BaseManager;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pellarix.framework.plug.PlugExecuteResultListener;

public class PlugExecuteResult implements PlugExecuteResultListener {

  @Override
  public void executeResult(String status, String plugName, String action, Object data, Throwable throwable) {
    // Only this one status, plug and action combination triggers the dialog; other results are
    // ignored.
    if ("no_found_plug".equals(status) && "CSPlugin".equals(plugName) && "showServiceCenter".equals(action)) {
      // 找不到 CSPlugin 插件，显示邮箱提示弹窗
      OverseaShowTipDialogManager.getInstance().showEmailTipsDialog(BaseManager.getInstance().getMainActivity());
    }
  }
}
