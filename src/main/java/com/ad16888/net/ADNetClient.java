/*
 * Runs HTTP GET and POST requests asynchronously on a small shared thread pool and passes each
 * outcome to the request's onResponse or onError. The static initializer builds one HttpClient and
 * one client instance. excute wraps a request in a NetRunable and submits it unless more than ten
 * tasks are already waiting. Each NetRunable builds the Apache request, applies headers and
 * timeouts, executes it, and then aborts the request and consumes the entity. On failure the
 * runnable resubmits the same request through excute with one fewer try, so a retry waits in the
 * queue like a new request.
 */
package com.ad16888.net;

import com.ad16888.util.Logger;

import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ADNetClient {

	private static final HttpClient httpClient;
	private static final ADNetClient adnetClient;
	private ThreadPoolExecutor threadPool;
	static {
		// Up to five pool threads share this client, so its connections come from a thread-safe
		// manager.
		DefaultHttpClient client = new DefaultHttpClient();
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(client.getParams(),
				client.getConnectionManager().getSchemeRegistry()), client.getParams());
		adnetClient = new ADNetClient();
	}

	private ADNetClient() {
		// The initial capacity of 15 does not bound this queue, so the limit on waiting work comes
		// from threadPoolIsFull. Because it is a priority queue, each submitted task must be
		// Comparable, and NetRunable is.
		PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(
				15);
		// The queue never rejects work, so the pool never grows past five threads. With core
		// timeout allowed, threads left idle for 180 seconds end, so an idle client holds no
		// threads.
		threadPool = new ThreadPoolExecutor(5, 5, 180, TimeUnit.SECONDS, queue);
		threadPool.allowCoreThreadTimeOut(true);
	}

	protected static HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 内部执行单元
	 */
	static class NetRunable implements Runnable, Comparable<NetRunable> {
		private ADNetRequest request;
		/**
		 * Attempts left, counting the current one; the constructor keeps it within 1..5.
		 */
		private int trytimes;
		public NetRunable(ADNetRequest request) {
			this(request, 1);
		}

		/**
		 * A trytime of zero or below becomes 1 and a trytime above 5 becomes 5; for example, 8
		 * gives 5 attempts and -2 gives 1.
		 */
		public NetRunable(ADNetRequest request, int trytime) {
			this.trytimes = 1;
			if (trytime > 0) {
				this.trytimes = trytime;
			}
			if (this.trytimes > 5) {// 最大容忍5次
				this.trytimes = 5;
			}
			this.request = request;

		}

		/**
		 * Each failure resubmits a new runnable with one fewer attempt, and onError is called only
		 * when none remain: with 3 tries, the first two failures requeue with 2 and then 1, and
		 * the third calls onError. If the queue is full at retry time, excute reports the
		 * queue-full error instead of this exception.
		 */
		private void onException(Exception exception) {
			int times = trytimes - 1;
			if (times > 0) {
				ADNetClient.getInstance().excute(request, times);
			} else {
				request.onError(exception);
			}
		}

		/**
		 * The request's own headers are added first, and then User-Agent is set over them.
		 * Timeouts are applied only when positive, so 0 keeps the client's defaults.
		 */
		private void setHeader(HttpRequestBase request_base) {
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				request_base.addHeader(header.getKey(), header.getValue());
			}
			request_base.setHeader(
					"User-Agent",
					"HAIYOUADNETCLIENT-["
							+ System.getProperty("http.agent") + "]");
			HttpParams params = request_base.getParams();

			if (params == null) {
				params = new BasicHttpParams();
			}
			if (request.getConnectionTimeOut() > 0) {
				HttpConnectionParams
						.setConnectionTimeout(params,request.getConnectionTimeOut());
			}
			if (request.getSocketTimeOut() > 0) {
				HttpConnectionParams.setSoTimeout(params,request.getSocketTimeOut());
			}
			request_base.setParams(params);
		}

		@Override
		public final void run() {
			// The outer catch calls onError only if the failure came before the inner try, whose
			// catch already reports errors, so the same failure is not reported twice.
			boolean started = false;
			try {
				HttpClient client = getHttpClient();
				HttpResponse response = null;
				// A null method throws NullPointerException here, and the outer catch reports it
				// through onError because started is still false.
				switch (request.getMethod()) {
				case POST:
					Logger.i("http post" + request.getUrlWithParas());
					HttpPost post = new HttpPost(request.getUrlWithParas());
					setHeader(post);
					started = true;
					try {
						byte[] post_data = request.getPostData();
						if (post_data != null && post_data.length > 0) {
							post.setEntity(new ByteArrayEntity(post_data));
						}
						// An exception thrown by onResponse is also caught below and counts as a
						// failed attempt, so a callback error can cause the whole request to be
						// sent again.
						response = client.execute(post);
						request.onResponse(response);
					} catch (Exception e) {
						onException(e);
					} finally {
						// These release steps run on success and on failure alike.
						post.abort();
						if (response != null && response.getEntity() != null) {
							try {
								response.getEntity().consumeContent();
							} catch (Exception e) {
								Logger.w("Network Exception,url:"
										+ request.getUrlWithParas(), e);
							}
						}
					}
					break;
				case GET:
					Logger.i("http get" + request.getUrlWithParas());
					HttpGet get = new HttpGet(request.getUrlWithParas());
					setHeader(get);
					started = true;
					try {
						response = client.execute(get);
						request.onResponse(response);
					} catch (Exception e) {
						onException(e);
					} finally {
						get.abort();
						if (response != null && response.getEntity() != null) {
							try {
								response.getEntity().consumeContent();
							} catch (Exception e) {
								Logger.w("Network Exception,url:"
										+ request.getUrlWithParas(), e);
							}
						}
					}
					break;
				// No callback is invoked for a method that is not handled here.
				default:
					Logger.e(String
							.format("Unsupported HTTP method %s for url %s",
									request.getMethod(), request.getUrl()));
					break;
				}
			} catch (Throwable e) {
				Logger.e("Exception while excute ADNetTask", e);
				if (!started) {
					request.onError(e instanceof Exception ? (Exception) e : new Exception(e));
				}

			}
		}

		/**
		 * Every pair of tasks compares equal, so the queue imposes no order between them.
		 */
		@Override
		public int compareTo(NetRunable another) {
			//考虑添加优先级
			return 0;
		}

	}

	/**
	 * 异步执行请求
	 * 
	 * @param request
	 *            请求
	 * @param trytime
	 *            请求尝试次数 1-5次
	 */
	public void excute(final ADNetRequest request, int trytime) {
		// Only waiting tasks are counted, not running ones. When the queue is full, the request
		// fails at once through onError, and a null request is dropped.
		if (threadPoolIsFull()) {
			if (request != null) {
				request.onError(new Exception(
						"Network Queue is full,check network state"));
			}
		} else {
			threadPool.execute(new NetRunable(request, trytime));
		}
	}

	/**
	 * 请求执行 默认并发请求数量为 1-5
	 * 
	 * @param request
	 *            请求
	 */
	public void excute(final ADNetRequest request) {
		if (threadPoolIsFull()) {
			if (request != null) {
				request.onError(new Exception(
						"Network Queue is full,check network state"));
			}
		} else {
			threadPool.execute(new NetRunable(request));
		}
	}

	protected final int getThreadPoolSize() {
		// Returns the number of queued tasks, not the number of threads.
		return threadPool.getQueue().size();
	}

	private boolean threadPoolIsFull() {
		// True from eleven waiting tasks on. The check and the later submit are separate steps, so
		// concurrent callers can each pass it.
		return getThreadPoolSize() > 10;
	}

	public static final ADNetClient getInstance() {
		return adnetClient;
	}

}
