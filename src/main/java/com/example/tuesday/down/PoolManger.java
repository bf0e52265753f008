/*
 * Runs DownloadThread tasks through ThreadPool, configured with two core and two maximum threads,
 * a 1000-slot queue and a handler that does nothing with rejected tasks. Each task's DownloadFile
 * is kept in taskList by id, so pause and cancel can change the record the thread reported. One
 * instance is shared through getInstance. shutDownNow stops it and clears that instance.
 */
package com.example.tuesday.down;

import android.text.TextUtils;

import cn.com.fentara.common.android.utils.Logs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PoolManger {

	private static final int CORE_POOL_SIZE = 2;
	private static final int MAXIMUM_POOL_SIZE = 2;
	private static final int KEEP_ALIVE_TIME =10;
	private boolean debug=true;
	private static final int WORK_QUEUE_SIZE = 1000;
	
	private final String TAG="PoolManger";
	/**
	 * Entries are added by execute and removed only by delete. Executing the same id again
	 * replaces the stored record.
	 */
	private final Map<String,DownloadFile> taskList=new HashMap<String, DownloadFile>();
	private ArrayBlockingQueue<Runnable> workQueue;
	
	final ThreadPool threadPoolExecutor;
	
	// 拒绝的任务直接丢弃
	private final RejectedExecutionHandler handler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
		}
	};
	
	private  static PoolManger poolManger = null;
	/**
	 * shutDownNow clears this field, so the next call builds a new pool.
	 */
	public  static synchronized PoolManger getInstance(){
		if(poolManger==null)
			poolManger=new PoolManger();
		return poolManger;
	}
	
	
	public PoolManger() {
		workQueue=new ArrayBlockingQueue<Runnable>(WORK_QUEUE_SIZE);
		threadPoolExecutor = new ThreadPool(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME,
				TimeUnit.SECONDS, workQueue, handler);
		
	}
	
	public void clearWorkQueue(){
		workQueue.clear();
	}
	
	
	public void setDebug(boolean pDebug){
		this.debug = pDebug;
	}
	
	public synchronized void execute(Runnable item){
		if(item!=null){
			threadPoolExecutor.execute(item);
			// The item must be a DownloadThread. Any other Runnable throws ClassCastException
			// after it has already been handed to the pool.
			taskList.put(((DownloadThread) item).getDownloadFile().getId(), ((DownloadThread) item).getDownloadFile());
		}
		
	}
	
	/**
	 * Only marks the tracked record as DOWN_PAUSE. An unknown id does nothing.
	 */
	public void pause(String id,int pauseStatus){//暂停下载
		if(taskList.isEmpty()||TextUtils.isEmpty(id)) return;
		DownloadFile df=taskList.get(id);		
		if(df!=null){
			df.setStatus(DownloadParams.DOWN_PAUSE);
			df.setPauseStatus(pauseStatus);
		}
	}
	
	public void cancel(String id){//取消下载
		if(taskList.isEmpty()||TextUtils.isEmpty(id)) return;
		DownloadFile df=taskList.get(id);
		if(df!=null){
			// A downloading record goes back to DOWN_NORMAL. Any other record has its URL cleared.
			if(df.getStatus() == DownloadParams.DOWN_RUNNING)
			df.setStatus(DownloadParams.DOWN_NORMAL);
			else df.setUrl("");
		}
	}
	
	public void delete(String id){
		if(taskList.isEmpty()||TextUtils.isEmpty(id)) return;
		taskList.remove(id);
	}
	
	public void shutDown(){
		// shutdown lets queued and running tasks finish. With debug on, listenShutdown then blocks
		// the caller until the pool ends.
		if(!threadPoolExecutor.isTerminated()){
			threadPoolExecutor.shutdown();
			if(debug)
			listenShutdown();
		}
	}

	public void shutDownNow(){
		if(!threadPoolExecutor.isTerminated()){
		    // shutdownNow interrupts running tasks and drops queued ones. Clearing poolManger
		    // makes the next getInstance build a new pool.
		    threadPoolExecutor.shutdownNow();
		    poolManger=null;
		    if(debug)
		    listenShutdown();
		}
	}
	
	public  void listenShutdown(){
		boolean flag=true;
		try{
			 do
		       {
		        // Polls every millisecond and logs each miss, so the calling thread is blocked
		        // until the pool terminates.
		        flag=!threadPoolExecutor.awaitTermination(1,TimeUnit.MILLISECONDS);
		        if (flag)
		          Logs.d(TAG,"线程池未关闭");
		       }
			 while (flag);
			 Logs.d(TAG,"线程池关闭");
		}catch (Exception e) {
			e.printStackTrace();
		}	
	}


	/**
	 * @return 工作队列中等待的任务数
	 */
	public synchronized int getWorkQueueSize() {
		// Counts only tasks waiting in the queue, not the ones running on the two threads.
		return workQueue.size();
	}
	
}
