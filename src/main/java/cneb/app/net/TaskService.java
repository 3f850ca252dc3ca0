/*
 * Runs each added Task, wrapped in a RequestTask, on one of three daemon worker threads; extra
 * tasks wait in the queue until a thread is free. The public Handler on the main looper is the
 * shared way to post results back to the UI thread.
 */
package cneb.app.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络任务服务：任务在后台线程执行，结果通过 mHandler 回到主线程
 */
public class TaskService {

	/** 主线程的 Handler */
	public static Handler mHandler = new Handler(Looper.getMainLooper());

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "TaskService");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * 添加一个网络任务
	 */
	public static void addTask(Task task) {
		sExecutor.execute(new RequestTask(task));
	}
}
