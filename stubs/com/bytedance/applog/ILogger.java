// Plain stand-in for the ad-attribution SDK: the logger that AppLog hands its lines to.
package com.bytedance.applog;

public interface ILogger {

    void log(String msg, Throwable t);
}
