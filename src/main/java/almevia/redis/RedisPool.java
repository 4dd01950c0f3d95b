/*
 * Turns a RedisConfigBody into one of three Jedis backends and hands out IRedis wrappers whose
 * keys are namespaced by a caller-supplied prefix. The constructor picks the topology once. A true
 * isCluster flag selects CLUSTER and adds the master to the host list; otherwise a configured
 * master selects REPLICATION on one JedisPool, and with neither it shards across the hosts. Host
 * strings may embed a password as "u:pw@host", which getHost and getPassword split when
 * connections are built. Cluster objects are cached per prefix until close shuts everything down.
 */
package almevia.redis;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import almevia.redis.config.RedisConfig;
import almevia.redis.config.RedisConfigBody;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.ShardedJedisPool;

public class RedisPool implements Closeable {
    /**
     * Joins prefix and key, so prefix "user" and key "42" give "user|42".
     */
    private final static String KEY_SEPARATOR = "|";
   
    private final HostAndPort master;
    private final List<HostAndPort> hosts;
  
    private final JedisPool pool;
    private final ShardedJedisPool  shardedPool;

    private final SERVER_TYPE type;
    
    private final GenericObjectPoolConfig poolConfig;
    
    private final int timeout;
    
    /**
     * One JedisCluster per prefix, guarded by synchronizing on the map itself; it is only filled
     * in CLUSTER mode.
     */
    private final Map<String, JedisCluster> jedisClusterMap;

    public RedisPool() {
        this(RedisConfig.get());
    }
    
	@SuppressWarnings("deprecation")
	public RedisPool(RedisConfigBody rcb) {
	    if (rcb == null) {
	        throw new IllegalArgumentException("RedisConfigBody is null");
	    }
	    jedisClusterMap = new HashMap<String, JedisCluster>();
	    
	    hosts = new ArrayList<HostAndPort>();
	    
	    // string2Host cuts at the last ':', so credentials stay inside the host part:
	    // "u:pw@host:6379" gives host "u:pw@host" and port 6379.
	    master = RedisUtil.string2Host(rcb.getMaster());
	    ArrayList<String> strSlaves = rcb.getHosts();
	    if (strSlaves != null) {
	        for (String strSlave: strSlaves) {
                HostAndPort slave = RedisUtil.string2Host(strSlave);
                if (!hosts.contains(slave)) {
                    hosts.add(slave);
                }
	        }
	    }
	    
	    // A configured value of 0 falls back to the Jedis default timeout.
	    int timeout = rcb.getTimeout();
	    if (timeout == 0) {
	        timeout = Protocol.DEFAULT_TIMEOUT;
	    }
	    this.timeout = timeout;
	    
	    poolConfig = RedisUtil.getJedisPoolConfig(rcb);
	    if ((rcb.getIsCluster() != null) && rcb.getIsCluster()) {
		    type = SERVER_TYPE.CLUSTER;
		    if (master != null) {
                hosts.add(master);
            }
		    
		    shardedPool = null;
		    pool = null;
		 } else if (master != null) {
		    type = SERVER_TYPE.REPLICATION;
	        shardedPool = null;
	        String host = master.getHost();
		    pool = new JedisPool(poolConfig, getHost(host),  master.getPort(), timeout, getPassword(host));
		 } else {
		    type = SERVER_TYPE.SHARD;
		    List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
	        for (HostAndPort host: hosts) {
	            String hostString = host.getHost(); 
	            String pwd = getPassword(hostString);
	            JedisShardInfo jsi = new JedisShardInfo(getHost(hostString), host.getPort(), timeout);
	            
	            if (pwd != null && pwd.length() > 0) {
	                jsi.setPassword(pwd);
	            }
	            
	            shards.add(jsi);
	        }
	        
		    shardedPool = new ShardedJedisPool(poolConfig, shards);
	        pool = null;
	    }
	}
	
	public IRedis getClient(String prefix) {
	    // A null or empty prefix leaves keys unprefixed; any other prefix gets the separator
	    // appended.
	    if (prefix == null || prefix.length() <= 0) {
	        prefix = "";
	    }
	    else {
	        prefix += KEY_SEPARATOR;
	    }
	    IRedis ret = null;
	    
		switch (this.type) {
		case CLUSTER:
		        synchronized (jedisClusterMap) {
		            JedisCluster cluster = jedisClusterMap.get(prefix);
		            if (cluster == null) {
		                Set<HostAndPort> nodes = new HashSet<HostAndPort>();
		                // The cluster sends one password to every node, the first one embedded.
		                String password = null;
		                for (HostAndPort host: hosts) {
		                    nodes.add(new HostAndPort(getHost(host.getHost()), host.getPort()));
		                    if (password == null) {
		                        password = getPassword(host.getHost());
		                    }
		                }
		                
		                // 5 is the number of redirections Jedis follows by default.
		                cluster = new JedisCluster(nodes, timeout, timeout, 5, password, poolConfig);
		                jedisClusterMap.put(prefix, cluster);
		            }
		            // Each call returns a new wrapper, but all wrappers for one prefix share the
		            // cached cluster.
		            ret = new ClusterRedis(prefix, cluster);
		        }
			break;
		case SHARD:
		    // A shard resource is borrowed on every call, and the pool is passed alongside it.
		    ret = new ShardedRedis(prefix, shardedPool.getResource(), shardedPool);
			break;
		default:
		    // Covers REPLICATION, the only remaining type, for which pool is always set.
		    ret = new Redis(prefix, pool.getResource());
			break;
		}
		
		return ret;
	}
	
    public IRedis getClient() {
        return getClient("");
    }
	
	public SERVER_TYPE getServerType() {
	    return this.type;
	}
	
	public HostAndPort getMaster() {
	    return master;
	}
	
	public List<HostAndPort> getHosts() {
	    return hosts;
	}
	
    public GenericObjectPoolConfig getPoolConfig() {
        return poolConfig;
    }
	
	public void close() {
	    // A failure while closing one cluster is printed and skipped, so the remaining clusters
	    // and pools are still closed.
	    for (JedisCluster cluster: jedisClusterMap.values()) {
	        if (cluster != null) {
	            try {
	                cluster.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    
	    if (shardedPool != null) {
	        shardedPool.close();
	    }
	    
	    if (pool != null) {
	        pool.close();
	    }   
	}
	
	/**
	 * Drops everything up to the first '@': "u:pw@host" gives "host", and a string without '@' is
	 * returned unchanged.
	 */
	static String getHost(String host) {
	    String ret = null;
	    
	    int pos = host.indexOf('@');
	    if (pos >= 0) {
	        ret = host.substring(pos + 1);
	    }
	    else {
	        ret = host;
	    }
	    
	    return ret;
	}
	
	/**
	 * Takes the text after the first ':' in the part before '@': "u:pw@host" gives "pw", while
	 * "pw@host" and "host" give null.
	 */
	static String getPassword(String host) {
	    String ret = null;
	    
	    int pos = host.indexOf('@');
        if (pos >= 0) {
            String userinfo = host.substring(0, pos);
            pos = userinfo.indexOf(':');
            if (pos >= 0) {
                ret = userinfo.substring(pos + 1);
            }
        }
	    
	    return ret;
	}
}
