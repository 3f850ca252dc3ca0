/*
 * Builds an HttpClient with a 15-second limit for connecting, for waiting on a pooled connection
 * and for reading. It is backed by a pool of 40 connections with at most 20 per route.
 * getHttpClient creates one shared instance lazily under the class lock, while
 * createCustomHttpClient returns a new client with its own pool on every call.
 */
package cneb.app.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 提供 HttpClient：按系统属性配置（含代理设置），并设置超时。
 * 接口都是 http 的，连接管理只注册 http；不用 httpclient 默认的 SSL 工厂，
 * 因为 Android 自带的旧 org.apache.http.conn.ssl 类与 httpclient 4.5 的不兼容。
 */
public class CustomHttpclient {

	private static final int TIMEOUT = 15 * 1000;

	private static HttpClient sHttpClient;

	/**
	 * 共用的 HttpClient
	 */
	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			sHttpClient = createCustomHttpClient();
		}
		return sHttpClient;
	}

	/**
	 * 新建一个 HttpClient
	 */
	public static HttpClient createCustomHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT)
				.setConnectionRequestTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT)
				.build();
		// Only the http scheme is registered, so a request to an https URL is rejected because no
		// socket factory exists for that scheme.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory())
				.build();
		PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(registry);
		connManager.setMaxTotal(40);
		connManager.setDefaultMaxPerRoute(20);
		return HttpClientBuilder.create()
				.useSystemProperties()
				.setConnectionManager(connManager)
				.setDefaultRequestConfig(config)
				.build();
	}
}
