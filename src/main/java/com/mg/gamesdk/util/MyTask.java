package com.mg.gamesdk.util;

import android.os.AsyncTask;

import com.mg.gamesdk.MGGameSDK;
import com.mg.gamesdk.NetCallback;
import com.mg.gamesdk.bean.GameParams;
import com.mg.gamesdk.bean.ResponseBean;
import com.mg.gamesdk.config.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册后上报已安装应用列表
 */
public class MyTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        GameParams gameParams = MGGameSDK.getInstance().gameParams;
        Map<String, String> map = new HashMap<>();
        map.put("uid", MGGameSDK.getInstance().userBean.uid);
        map.put("game_id", gameParams.gameId);
        map.put("time", CommonUtils.getCurrentTime());
        map.put("aplst", CommonUtils.getAppsInfo());
        map.put("sign", EncryptUtils.encryptMD5ToString(gameParams.key + Arrays.sort(map)));
        OkHttpUtils.getInstance().post(Api.APLST, map, new NetCallback() {
            @Override
            public void onSuccess(ResponseBean bean) {

            }

            @Override
            public void onFail(int code, String msg) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
        return null;
    }
}
