/*
 * Resolves hostnames to ranked IP lists from a local DNS cache, refreshing entries in the
 * background and scoring IPs with periodic speed tests. init stores the application context and
 * drops any existing instance, so the next getInstance builds a fresh manager that wires the
 * cache, query, scorer, provider and speed tester together and starts a repeating timer. resolve
 * reads the cache and, on a miss or a record with id -1, starts a background provider lookup
 * through fetchAsync, whose result is written back into the cache. Each timer run re-fetches every
 * cached domain and queues ScoreRefreshTask, which rewrites the IP scores and counts that resolve
 * later uses to drop and order IPs.
 */
package com.valsaro.dns.dnscache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valsaro.dns.dnscache.cache.DnsCache;
import com.valsaro.dns.dnscache.cache.DnsCacheImpl;
import com.valsaro.dns.dnscache.dnsp.DnsProvider;
import com.valsaro.dns.dnscache.dnsp.DnsProviderImpl;
import com.valsaro.dns.dnscache.model.DnsIpItem;
import com.valsaro.dns.dnscache.model.DnsRawRecord;
import com.valsaro.dns.dnscache.model.DnsRecord;
import com.valsaro.dns.dnscache.net.networktype.NetworkStateReceiver;
import com.valsaro.dns.dnscache.net.networktype.NetworkTypes;
import com.valsaro.dns.dnscache.query.DnsQuery;
import com.valsaro.dns.dnscache.query.DnsQueryImpl;
import com.valsaro.dns.dnscache.score.IpScorer;
import com.valsaro.dns.dnscache.score.IpScorerImpl;
import com.valsaro.dns.dnscache.speedtest.SpeedTester;
import com.valsaro.dns.dnscache.speedtest.SpeedTesterImpl;
import com.valsaro.dns.dnscache.thread.ThreadPool;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("NewApi")
public class HttpDnsManager {
	
    /**
     * Set only by init and read by getInstance to build the instance, so init must run before the
     * first getInstance.
     */
    private static Context appContext;
    /**
     * Global switch read by resolve; when false, resolve returns null without touching the cache.
     */
    public static boolean enabled = true;
    /**
     * Default timer period: 1*60*1000 = 60000 ms, one minute.
     */
    public static int refreshIntervalMs = 1*60 * 1000;

    private static HttpDnsManager instance = null;
    private static Object lock = new Object();

	public DnsCache 			cache           = null;
	public DnsQuery				query           = null;
	public IpScorer				scorer          = null;
	public DnsProvider          dnsProvider     = null;
	public SpeedTester          speedTester     = null;

    // 按域名记录正在进行的解析任务
    private ConcurrentHashMap<String, TimedRunnable> pendingQueries = new ConcurrentHashMap<String, TimedRunnable>();
	// 解析周期
	public final int refreshPeriodMs = refreshIntervalMs;
	/**
	 * Created in startTimer; init cancels it when replacing the instance so the old refresh task
	 * stops.
	 */
	private Timer timer = null;
	/**
	 * Wall-clock time of the last timer run, written even on runs that stop early because of the
	 * network state.
	 */
	public long lastRunTime = 0;

	/**
	 * Time the last speed test was queued; it starts at 0, so the throttle in refreshTask compares
	 * against the epoch on the first run.
	 */
	private long lastRefreshTime;
	
	/**
	 *               创建定时任务
	 */
	private TimerTask refreshTask = new TimerTask() {

		@Override
		public void run() {
            // Set before the network check so it advances even on runs that do nothing else.
            lastRunTime = System.currentTimeMillis();
            // When the current network type is -1 or 0, the run ends here and skips both the
            // re-fetch and the speed test.
            if (NetworkTypes.current.getNetworkType() == -1 ||
                    NetworkTypes.current.getNetworkType() == 0) {
                return;
            }
			// Exceptions are swallowed because one escaping a TimerTask would end the Timer thread
			// and stop all later refreshes.
			try {
                Thread.currentThread().setName("HTTP DNS TimerTask");
                // 遍历缓存中的所有域名
				ArrayList<DnsRecord> dnsRecordList = cache.getAllRecords();
				// Refetches without a speed test; fetchAsync still skips domains that are outside
				// the whitelist or already pending.
				for(DnsRecord dnsRecord : dnsRecordList){
					// 立即解析该域名
					fetchAsync(dnsRecord.domain, false);
				}
			} catch (Exception ex){
			}

			long now = System.currentTimeMillis();
			// Queues a speed test only when more than testInterval - 3 has passed since the last
			// one, so tests run at most about once per testInterval however often the timer fires.
			if(now - lastRefreshTime > SpeedTesterImpl.testInterval - 3){
				// 记录上次测速时间
				lastRefreshTime = now;
				// 测速
				ThreadPool.getInstance().execute(new ScoreRefreshTask());
			}
		}
	};
	
	public static HttpDnsManager getInstance(){
		
	    // The unsynchronized check avoids locking once the instance exists; the second check
	    // inside the lock stops two threads that both saw null from each creating a manager.
	    if(instance == null){
	        
	        synchronized (lock) {
	            
	            if(instance == null){
	                
	                // Uses whatever appContext holds at this moment, which is null before init.
	                instance = new HttpDnsManager(appContext);
	            }
            }
        }
	    
		return instance;
	}

	
	/**
	 * The constructor starts the timer, so every instance begins refreshing as soon as it is
	 * created.
	 */
	public HttpDnsManager(Context context){
		
	    cache           =   new DnsCacheImpl(context);
	    // The query reads from the same cache that fetchAsync and the speed tests write to.
	    query           =   new DnsQueryImpl(cache);
	    scorer          =   new IpScorerImpl();
	    dnsProvider     =   new DnsProviderImpl();
	    speedTester     =   new SpeedTesterImpl();
	    // 启动定时器
	    startTimer();
	}

	/**
	 * 初始化 httpdns
	 *
	 * @param context ApplicationContext
	 */
	public static void init(Context context) {
	    
	    // Throws rather than falling back, since every later step depends on this context.
	    if(context == null){
	        
	        throw new RuntimeException("DNSCache Init; context can not be null!!!");
	    }
	    
	    // Keeps the application context so the static field does not hold on to the caller's
	    // Context, such as an Activity.
	    appContext = context.getApplicationContext();
	    // 初始化配置
	    DnsConfig.init(appContext);
	    // 初始化网络类型
	    NetworkTypes.init(appContext);
	    AppContextHolder.setContext(appContext);
        // 注册网络变化receiver
        NetworkStateReceiver.register(appContext);
        
        // Cancels the old timer and drops the instance under the same lock getInstance uses, so
        // the next getInstance builds a manager with the new context.
        synchronized (lock) {
            if (instance != null && instance.timer != null) {
                instance.timer.cancel();
            }
            instance = null;
        }
	}
	
	/**
     * 域名解析
     * @param hostname 待解析的地址
     * @return 解析结果，无结果时为 null
     */
    public Dated[] resolve(String hostname) {
        // null is the single "no answer" result for every early exit below.
        Dated[] dateds= null;
        // The original string is passed to Dated.create, while the host extracted by
        // DnsUtils.getHost is used for the lookup.
        String originHostname = hostname;
        hostname = DnsUtils.getHost(hostname);
        if (!enabled || TextUtils.isEmpty(hostname)) {
            return dateds;
        }
        if (DnsUtils.shouldSkip(hostname)){
            return dateds;
        }
        // Guards the dereference of getNetworkInfo on the next statement.
        if(NetworkTypes.getNetworkInfo() == null){
            return dateds;
        }
        // Records are looked up by the network's sp type as a string plus the host, so one host
        // can have separate records per network.
        DnsRecord dnsRecord = query.query(String.valueOf(NetworkTypes.getNetworkInfo().getSpType()), hostname);
        // A missing record, or one with id -1, starts a background fetch followed by a speed test;
        // a non-null id -1 record is still served below while that fetch runs.
        if (dnsRecord == null || dnsRecord.id == -1) {
            fetchAsync(hostname, true);
            if(dnsRecord == null){
                return dateds;
            }
        }
        // 选择未禁用的IP
        ArrayList<DnsIpItem> ipList = filterAvailable(dnsRecord.ipList);
        // Without scoring, DnsUtils.reorder orders the list instead; this is skipped when the list
        // is empty.
        if (!IpScorerImpl.scoreEnabled && !ipList.isEmpty()) {
        	DnsUtils.reorder(ipList);
        }
        // 根据评分得到IP列表
        String[] ips = scorer.getSortedIps(ipList);
        if (ips == null || ips.length == 0) {
            return dateds;
        }
        dateds = Dated.create(ips, originHostname, hostname);
        return dateds;
    }

    /**
     * 选择非禁用的ip
     *
     * @param ipList
     * @return newList
     */
    private ArrayList<DnsIpItem> filterAvailable(ArrayList<DnsIpItem> ipList) {
        // Builds a new list so the cached record's ipList is left unchanged.
        ArrayList<DnsIpItem> newIpList = new ArrayList<DnsIpItem>();
        for (DnsIpItem ipItem : ipList) {
            // "9999" is the score ScoreRefreshTask writes when an IP's speed test fails, so that
            // IP is dropped until a later test succeeds.
            if (!"9999".equals(ipItem.score)) {
                newIpList.add(ipItem);
            }
        }
        return newIpList;
    }
    /**
     * 更新数据
     * @param domain 要解析的域名
     * @param willTestSpeed 解析后是否测速
     */
    private void fetchAsync(final String domain, final boolean willTestSpeed) {
        if(!isAllowed(domain)) {
            return ;
        }
        // pendingQueries removes duplicate lookups per domain: an entry stays from creation until
        // its worker has finished queryCache.
        TimedRunnable task = pendingQueries.get(domain);
        if(task == null) {
            task = new TimedRunnable(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("Get Http Dns Data");
                    queryCache(domain);
                    // Removed only after the cache write, so calls made while the lookup runs find
                    // the pending task and start no other.
                    pendingQueries.remove(domain);
                    if (willTestSpeed) {
                        ThreadPool.getInstance().execute(new ScoreRefreshTask());
                    }

                }
            });
            pendingQueries.put(domain, task);
            try {
                // Runs on a new thread, not the pool; an OutOfMemoryError from starting it is
                // caught and a GC is requested.
                task.execute();
            } catch (OutOfMemoryError ex) {
                System.gc();
            }
        }else {
            long createdTime = task.getCreatedAt();
            // A task pending longer than 30 s has its runnable started again on another thread.
            // createdAt is never reset, so a task created at t=0 is skipped at t=10 s but started
            // again on every call after t=30 s until it finishes and is removed.
            if(System.currentTimeMillis() - createdTime > 30*1000) {
                try {
                    task.execute();
                } catch (OutOfMemoryError ex) {
                    System.gc();
                }
            }
        }

    }

    /**
     * 判断域名是否可以被更新
     * @param domain
     * @return true 允许更新
     */
    private boolean isAllowed(String domain) {
        // An empty whitelist allows every domain; otherwise only exact matches are fetched.
        return DnsConfig.domainWhiteList.size() == 0 || DnsConfig.domainWhiteList.contains(domain);
    }


    /**
     * Returns the cached record, or null when the provider returns nothing or any exception or
     * OutOfMemoryError occurs.
     */
    private final DnsRecord queryCache(String domain) {
        DnsRecord dnsRecord = null;
        try {
            DnsRawRecord dnsRawRecord = dnsProvider.requestDns(domain);
            if (dnsRawRecord != null) {
                dnsRecord = cache.addRecord(dnsRawRecord);
            }
        } catch (Exception ex) {
            ;
        } catch (OutOfMemoryError error) {
            ;
        }
        return dnsRecord;
    }

    /**
     * Inner class, so it uses the manager's cache, speedTester and scorer.
     */
    class ScoreRefreshTask implements Runnable {

        @Override
        public void run() {
            // Any exception ends the whole pass quietly, leaving later records untested.
            try {
                // 测速
                updateScores(cache.getRecordsForSpeedTest());
            } catch (Exception ex) {
                ;
            }
        }

        /**
         * 测速
         * @param records
         */
        private void updateScores(ArrayList<DnsRecord> records) {
            for (DnsRecord record : records) {
                ArrayList<DnsIpItem> items = record.ipList;
                if (items == null || items.size() < 1) {
                    continue;
                }
                // 测试并更新IP的分数
                for (DnsIpItem item : items) {
                    // A score above -1 counts as success. For example, 120 sets score "120" and
                    // raises successCount from "3" to "4", while -1 sets score "9999" and raises
                    // failCount.
                    int score = speedTester.testSpeed(item.ip, record.domain);
                    boolean isUpdateScore = score > -1;
                    if (isUpdateScore) {
                        item.score = String.valueOf(score);// 分数
                        // Counts are stored as strings and parsed with Integer.valueOf, so a
                        // non-numeric count throws and ends the pass through the catch in run.
                        item.successCount = String.valueOf(Integer.valueOf(item.successCount) + 1);// 成功次数
                        item.lastSuccessTime = String.valueOf(System.currentTimeMillis());// 最近成功的时间戳
                    } else {
                        item.score = String.valueOf(9999);
                        item.failCount = String.valueOf(Integer.valueOf(item.failCount) + 1);// 失败次数
                        item.lastFailTime = String.valueOf(System.currentTimeMillis());// 最近失败的时间戳
                    }
                }
                // 重新排序
                scorer.sortIpItems(record);
                // Sorting happens first, so the cache is written with the new order as well as the
                // new scores.
                cache.updateIpItems(items);
            }
        }
    }
    
	/**
	 * 启动定时器
	 */
	private void startTimer() {
		timer = new Timer();
        // A zero delay runs the first refresh at once, then every refreshPeriodMs. refreshPeriodMs
        // is copied from refreshIntervalMs at construction, so later changes affect only new
        // instances.
        timer.schedule(refreshTask, 0, refreshPeriodMs);
	}
	/**
	 * 网络变化时清理缓存
	 * @param info 当前网络信息
	 */
	public void onNetworkChanged(NetworkInfo info) {
		// Dropping the old network's records makes the next resolve miss and start fresh fetches.
		if (cache != null) {
			cache.clear();
		}
	}


    /**
     * 记录创建时间的任务
     */
    static class TimedRunnable {
        public Runnable task;
        public long                     createdAt; // 任务创建的时间

        /**
         * createdAt is set only here; fetchAsync uses it to decide whether a pending lookup is
         * stale.
         */
        public TimedRunnable(Runnable task) {
            this.task = task;
            this.createdAt = System.currentTimeMillis();
        }

        public void execute() {
            try {
                // Every call starts a new Thread running the same runnable, so repeated execute
                // calls run it at the same time.
                new Thread(task).start();
            } catch (InternalError e) {
                e.printStackTrace();
            }
        }

        public long getCreatedAt() {
            return createdAt;
        }
    }
}
