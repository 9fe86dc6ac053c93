package com.mg.gamesdk.util;

import java.util.Map;
import java.util.TreeMap;

/**
 * 参数排序工具，用于生成签名串
 */
public class Arrays {

    /**
     * 按key升序拼接成 key1=value1&key2=value2 的形式，null值写为空串
     */
    public static String sort(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=")
                    .append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
