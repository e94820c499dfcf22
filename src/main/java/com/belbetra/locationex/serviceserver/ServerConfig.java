/*
 * Shared mutable poll interval in milliseconds, starting at 3000.
 */
package com.belbetra.locationex.serviceserver;

/**
 * ServiceServer 的轮询间隔（毫秒），取各客户端请求的最小值，500～300000
 */
public class ServerConfig {
	public static long minTime = 3000;
}
