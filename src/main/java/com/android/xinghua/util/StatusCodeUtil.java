/*
 * Shows a short toast message for certain HTTP-style status codes (400 to 404 and 500) through
 * mContext; any other code shows nothing.
 */
package com.android.xinghua.util;

import android.content.Context;
import android.widget.Toast;

public class StatusCodeUtil {

    public Context mContext;

    /**
     * mContext must be assigned before this runs, because every listed code builds its toast from
     * it. The method returns state, which starts as true and is never changed.
     */
    public boolean checkStatusCode(int code){
        boolean state=true;
        switch (code) {
            case 400:
                Toast.makeText(mContext, "参数错误", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                Toast.makeText(mContext, "登录失效，请重新登录", Toast.LENGTH_SHORT).show();
                break;
            case 402:
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                break;
            case 403:
                Toast.makeText(mContext, "服务器拒绝响应", Toast.LENGTH_SHORT).show();
                break;
            case 404:
                Toast.makeText(mContext, "未找到该资源", Toast.LENGTH_SHORT).show();
                break;
            case 500:
                Toast.makeText(mContext, "链接服务器异常", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return state;
    }
}
