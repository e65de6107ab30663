/*
 * Handles broadcasts from the push SDK, choosing behaviour by the integer "action" extra.
 * Pass-through payloads are acknowledged to the SDK and appended to the shared messageLog, the
 * client id is saved into AppPrefs, and tag-setting results and online state are only written to
 * the log.
 */
package com.melnoto.gt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.melnoto.util.AppPrefs;
import com.melnoto.util.Logger;

public class PushDemoReceiver extends BroadcastReceiver {

    /**
     * 保存收到的透传消息
     */
    public static StringBuilder messageLog = new StringBuilder();



    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Actions not listed below reach default and are ignored.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                // These ids tell the feedback call which delivered message it reports, with 90001
                // as the feedback code; its outcome is only printed and does not stop the payload
                // from being logged.
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform's default charset.
                    String data = new String(payload);
                    Log.d("GetuiSdkDemo", "receiver payload : " + data);


                    // messageLog is static, so text from every receiver instance collects in one
                    // buffer for the whole process; nothing in this class clears it.
                    messageLog.append(data);
                    messageLog.append("\n");
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // The id, null if the extra is missing, is passed to setCid unchanged.
                AppPrefs.getInstance(context).setCid(cid);
                Logger.logError("CID: " + cid);
                break;

            /*添加tag反馈*/
            case 10009:
                String sn = bundle.getString("sn");
                String code = bundle.getString("code");

                String msg = "设置标签失败, 未知异常";
                // code must be a decimal integer string; a null or non-numeric value makes
                // Integer.valueOf throw NumberFormatException out of onReceive. Unlisted codes
                // keep the default failure text.
                switch (Integer.valueOf(code)) {
                    case 0:
                        msg = "设置标签成功";
                        break;

                    case 20001:
                        msg = "设置标签失败, tag数量过大, 最大不能超过200个";
                        break;

                    case 20002:
                        msg = "设置标签失败, 频率过快, 两次间隔应大于1s";
                        break;

                    case 20003:
                        msg = "设置标签失败, 标签重复";
                        break;

                    case 20004:
                        msg = "设置标签失败, 服务未初始化成功";
                        break;

                    case 20005:
                        msg = "设置标签失败, 未知异常";
                        break;

                    case 20006:
                        msg = "设置标签失败, tag 为空";
                        break;

                    case 20008:
                        msg = "还未登陆成功";
                        break;

                    case 20009:
                        msg = "该应用已经在黑名单中,请联系售后支持!";
                        break;

                    case 20010:
                        msg = "已存 tag 超过限制";
                        break;

                    default:
                        break;
                }

                // Both lines only log; nothing else reacts to the tag result.
                Log.d("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code);
                Log.d("GetuiSdkDemo", "settag result sn = " + msg);

                break;

            case 10007:
                // Bundle.getBoolean gives false when the extra is absent.
                boolean online = bundle.getBoolean("onlineState");
                Log.d("GetuiSdkDemo", "online = " + online);
                break;

            default:
                break;
        }
    }





}
