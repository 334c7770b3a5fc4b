/*
 * Routes log entries tagged "DATA-REPORT" or "SDK-REPORT" to report plugs through the plug router.
 * Each entry's first value is a JSON object with plugName, eventKey and eventValue, and entries
 * lacking eventKey or eventValue are dropped with an error log. A game report with no plugName
 * goes to every plug in the event category, which is looked up once and cached. The Shushu plug
 * gets "gameReport" or "sdkReport" and other plugs get "eventReport".
 */
package com.melleria.overseas;

import com.melleria.base.utils.PreCheck;
import com.pellarix.framework.log.Exporter;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;

import java.util.Set;

import org.json.JSONObject;

/**
 * 数据上报
 */
public class DataReportExporter extends Exporter {

  /**
   * Filled lazily on the first DATA-REPORT entry; a null lookup is retried next time, but a
   * non-null set, even an empty one, is kept.
   */
  volatile Set<Plug> mPlugs;

  @Override
  public void log(int level, String tag, String[] keys, String[] values, long timeMillis) {
    try {
      if ("DATA-REPORT".equals(tag)) {
        if (mPlugs == null) {
          mPlugs = PlugRouter.getRouter().getPlugsByCategory("EVENT_CATEGORY");
        }

        // No event plugs means game reports are silently skipped.
        if (mPlugs == null || mPlugs.size() < 1) {
          return;
        }

        MLog.d("游戏传入上报数据：" + values[0]);
        JSONObject jsonObject = new JSONObject(values[0]);
        String plugName = jsonObject.optString("plugName");
        String eventKey = jsonObject.optString("eventKey");
        // optString returns "" rather than null when the key is missing, so the isEmpty check
        // catches absent keys.
        if (eventKey == null || eventKey.isEmpty()) {
          MLog.e("数据上报异常：eventKey 为空！");
          return;
        }
        String eventValue = jsonObject.optString("eventValue");
        if (eventValue == null || eventValue.isEmpty()) {
          MLog.e("数据上报异常：eventValue 为空！");
          return;
        }
        if (PreCheck.isAnyBlankOrNull(plugName)) {
          MLog.d("所有渠道上报");
          // plugName为空的话，多平台上报
          for (Plug plug : mPlugs) {
            // Each plug call has its own catch, so one failing plug does not stop the rest of the
            // fan-out.
            try {
              if (("ShushuReportPlugin").equalsIgnoreCase(plug.getPlugName())) {
                // 暂时只有数数使用了 gameReport
                PlugRouter.getRouter().executeSDKFuncSync(plug.getPlugName(), "gameReport", eventKey, eventValue);
              } else {
                PlugRouter.getRouter().executeSDKFuncSync(plug.getPlugName(), "eventReport", eventKey, eventValue);
              }
            } catch (Exception exception) {
              MLog.e(exception);
            }
          }
        } else {
          try {
            // A named Shushu plug is called asynchronously with no result listener; every other
            // named plug is called synchronously.
            if (("ShushuReportPlugin").equalsIgnoreCase(plugName)) {
              // 暂时只有数数使用了 gameReport
              PlugRouter.getRouter().executeSDKFuncAsync(null, plugName, "gameReport", eventKey, eventValue);
            } else {
              PlugRouter.getRouter().executeSDKFuncSync(plugName, "eventReport", eventKey, eventValue);
            }
          } catch (Exception exception) {
            MLog.e(exception);
          }
        }
      } else if ("SDK-REPORT".equals(tag)) {
        sdkReport(values[0]);
      }
    } catch (Exception exception) {
      MLog.e(exception);
    }

  }

  /**
   * Unlike game reports, this path ignores the cached plug set and never fans out; plugName is
   * passed to the router as given, even when empty.
   */
  private void sdkReport(String data) {
    try {
      MLog.d("SDK传入上报数据：" + data);
      JSONObject jsonObject = new JSONObject(data);
      String plugName = jsonObject.optString("plugName");
      String eventKey = jsonObject.optString("eventKey");
      if (eventKey == null || eventKey.isEmpty()) {
        MLog.e("SDK数据上报异常：eventKey 为空！");
        return;
      }
      String eventValue = jsonObject.optString("eventValue");
      if (eventValue == null || eventValue.isEmpty()) {
        MLog.e("SDK数据上报异常：eventValue 为空！");
        return;
      }

      if (("ShushuReportPlugin").equalsIgnoreCase(plugName)) {
        // 暂时数数使用 sdkReport
        PlugRouter.getRouter().executeSDKFuncAsync(null, plugName, "sdkReport", eventKey, eventValue);
      } else {
        PlugRouter.getRouter().executeSDKFuncSync(plugName, "eventReport", eventKey, eventValue);
      }

    } catch (Exception exception) {
      MLog.e(exception);
    }
  }
}
