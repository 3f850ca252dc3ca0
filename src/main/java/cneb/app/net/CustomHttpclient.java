package cneb.app.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 提供 HttpClient：按系统属性配置（含代理设置），并设置超时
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
		return HttpClientBuilder.create()
				.useSystemProperties()
				.setDefaultRequestConfig(config)
				.setMaxConnTotal(40)
				.setMaxConnPerRoute(20)
				.build();
	}
}
