/*
 * Chooses between two Redis pools built from separate configuration files, treating one as current
 * and the other as standby. The choice comes from key NUM, read through a third, default pool with
 * prefix DYN. A value of "1" makes pool1 current, and any other value, including null, makes pool2
 * current. That value is cached in poolNumber and re-read at most once every ten seconds.
 * switchPool flips the stored value and then notifies the registered listeners, while the flush
 * methods empty every node of the current or standby configuration.
 */
package almevia.redis;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import almevia.redis.config.RedisConfig;
import almevia.redis.config.RedisConfigBody;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPool;

public class DynamicRedisPool implements Closeable{
    
    private static final String KEY_PREFIX = "DYN";
    private static final String KEY_NUM = "NUM";
    private static final int DEFAULT_TIMEOUT = 600000;
    private static final String CONFIG_FILE1 = "redis.dyn1.config.xml";
    private static final String CONFIG_FILE2 = "redis.dyn2.config.xml";
    
    private RedisPool pool ;
    private RedisPool pool1;
    private RedisPool pool2;
    RedisConfigBody config1;
    RedisConfigBody config2;
    
    private Map<String,ISwitchListener> listenerMap = new HashMap<String, ISwitchListener>();
    
    private String poolNumber;
    /**
     * This starts at zero, so the first getPoolNumber call always goes to Redis.
     */
    private long lastGetPoolNumberTime;
    /**
     * A switch made by another process is seen here only once this many milliseconds have passed
     * since the last successful read.
     */
    private static final long MAX_POOLNUMBER_GET_MILLISECOND = 10 * 1000;
    

    public DynamicRedisPool()
    {
    	// A failure at any step is printed and the later fields keep their null defaults, yet the
    	// constructor still returns normally.
    	try{
    		pool = new RedisPool();
    		this.config1 = RedisConfig.load(CONFIG_FILE1);
    		this.config2 = RedisConfig.load(CONFIG_FILE2);
    		this.pool1 = new RedisPool(this.config1);
    		this.pool2 = new RedisPool(this.config2);
    		this.poolNumber = getPoolNumber();
    	}
    	catch(Throwable e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public IRedis getClient(String prefix)
    {
        RedisPool curPool = getPool(true);
        if (prefix == null)
            return curPool.getClient();
        return curPool.getClient(prefix);
    }
    
    public IRedis getAnotherClient(String prefix)
    {
        RedisPool curPool = getPool(false);
        if (prefix == null)
            return curPool.getClient();
        return curPool.getClient(prefix);
    }
    
    public IRedis getClient()
    {
        return this.getClient(null);
    }
    
    public IRedis getAnotherClient()
    {
        return this.getAnotherClient(null);
    }
    
    /**
     * 主备切换
     */
    public void switchPool()
    {
    	switchPoolNumber();
    	// Listeners run in HashMap order, which is unspecified. An exception from one listener is
    	// printed, and the remaining listeners still run.
    	for(ISwitchListener listener:listenerMap.values())
    	{
    		if (listener!=null)
    		{
        		try {
					listener.onSwitched();
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    	}
    }
    
    /**
     * flush当前可用的redis集群
     */
    public void flushCurrentDb()
    {
        RedisConfigBody rcb = null;
        // Uses the same rule as getPool, where "1" means config1, so the flushed configuration
        // matches the pool that getClient hands out.
        String num = getPoolNumber(); 
        if("1".equals(num))
        {
            rcb = config1;
        }
        else
        {
            rcb = config2;
        }        
        flushDb(rcb);
    }
    
    /**
     * flush的是另一个切换过后的即将为可用的redis集群
     */
    public void flushAnotherDb()
    {
        RedisConfigBody rcb = null;
        String num = getPoolNumber(); 
        if("1".equals(num))
        {
            rcb = config2;
        }
        else
        {
            rcb = config1;
        }        
        flushDb(rcb);
    }
    
    /**
     * 注册切换监听者
     */
    public void listen(ISwitchListener listener)
    {
    	// A listener whose name is already registered replaces the earlier one.
    	this.listenerMap.put(listener.getName(), listener);
    }
    
    
    private void flushDb(RedisConfigBody rcb)
    {
        Collection<HostAndPort> hostsList = new ArrayList<HostAndPort>();
        Collection<HostAndPort> slaveHostsList = new ArrayList<HostAndPort>();
        
        ArrayList<String> strHosts = rcb.getHosts();
        
        if (strHosts!=null)
        {
            for(String strHost:strHosts )
            {
                HostAndPort host = RedisUtil.string2Host(strHost);
                slaveHostsList.add(host);
            }            
        }

        // Cluster configs flush every listed host. Otherwise only the master is flushed, falling
        // back to all hosts when string2Host yields null for it.
        if(rcb.getIsCluster() != null && rcb.getIsCluster())
        {
            hostsList = slaveHostsList;
        }
        else
        {
            HostAndPort master = RedisUtil.string2Host(rcb.getMaster());
            if(master != null)
            {
                hostsList.add(master);
            }
            else
            {
                hostsList = slaveHostsList;
            }
        }

        int timeout = rcb.getTimeout();
        // A zero or negative configured timeout becomes 600000.
        if (timeout <= 0) {
            timeout = DEFAULT_TIMEOUT;
        }
        
        for(HostAndPort host:hostsList)
        {
            // A short-lived JedisPool per host runs FLUSHDB on that node's selected database and
            // is closed right after.
            JedisPool jedisPool = new JedisPool(RedisUtil.getJedisPoolConfig(rcb), RedisPool
                    .getHost(host.getHost()), host.getPort(), timeout,
                    RedisPool.getPassword(host.getHost()));
            jedisPool.getResource().flushDB();
            jedisPool.close();
        }
    }
    
    private RedisPool getPool(boolean isCurrent)
    {
    	RedisPool ret = null;
    	String num=getPoolNumber();
    	// With num "1", pool1 is current and pool2 is the other. Any other value, including null
    	// from a missing key, reverses them.
    	if("1".equals(num))
    	{
    		if (isCurrent)
    		{
    			ret = this.pool1;
    		}
    		else
    		{
    			ret = this.pool2;
    		}
    	}
    	else
    	{
    		if (isCurrent)
    		{
    			ret = this.pool2;
    		}
    		else
    		{
    			ret = this.pool1;
    		}
    	}
    	return ret;
    }
    
    private String getPoolNumber()
    {
    	String num = this.poolNumber;
    	long now = System.currentTimeMillis();
    	// re-read the active pool number from redis at most once per interval
    	if ( now- this.lastGetPoolNumberTime > MAX_POOLNUMBER_GET_MILLISECOND)    		
    	{
    		IRedis client = null;
    		try
    		{
    			client = pool.getClient(KEY_PREFIX);
    			// If this read throws, the cached value and timestamp stay unchanged, so the next
    			// call tries Redis again at once.
    			num = client.get(KEY_NUM); 
    			this.poolNumber = num;
    			this.lastGetPoolNumberTime = now;
    		}
    		catch(Throwable e)
    		{
    			e.printStackTrace();
    		}
    		finally
    		{
    			if (client != null)
    				client.close();
    		}
    	}
    	return num;
    }
    
    private String switchPoolNumber()
    {
    	IRedis client = null;
    	String num = null;
    	try
    	{
    		client = pool.getClient(KEY_PREFIX);
    		// Reads the live value rather than the cache, so the flip starts from what Redis holds
    		// now. A value of "1" becomes "2", and null or any other value becomes "1".
    		num  = client.get(KEY_NUM);
    		if("1".equals(num))
    		{
    			num = "2";
    		}
    		else
    		{
    			num = "1";
    		}
    		// The cache is updated before the write, so this instance already uses the new number
    		// even if the write below fails.
    		this.poolNumber = num;
    		try {
				client.set(KEY_NUM, num);
			} catch (Throwable e) {
				// Makes one retry on a fresh client, and a second failure falls through to the
				// outer catch.
				client.close();
				//renew the connection.
				client = pool.getClient(KEY_PREFIX);
				client.set(KEY_NUM, num);
			}
    	}
    	catch(Throwable e)
    	{
    		e.printStackTrace();
    	}
    	finally
    	{
    		if (client != null)
    			client.close();
    	}
    	return num;
    }

	@Override
	public void close() {
		// Each pool is closed in its own try block, so a failure on one does not stop the others
		// from closing.
		if(pool != null)
		{
		    try{
		        pool.close();
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		}
        if(pool1 != null)
        {
            try{
                pool1.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if(pool2 != null)
        {
            try{
                pool2.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
	}
}
