/*
 * Parses "host:port" strings into Jedis endpoints and copies optional pool settings from
 * configuration onto a JedisPoolConfig.
 */
package almevia.redis;

import drp.commons.util.NumberUtil;

import almevia.redis.config.RedisConfigBody;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtil {

    /**
     * Returns null for null or empty input, a string with no ':' or only a leading one, an empty
     * host, or a port not above zero; "host:6379" gives ("host", 6379).
     */
    public static HostAndPort string2Host(String str) {
        HostAndPort ret = null;
        if (str != null && str.length() > 0) {
            // The last ':' separates the port, so earlier colons, such as those in embedded
            // credentials, stay in the host.
            int pos = str.lastIndexOf(':');
            if (pos > 0) {
                String host = str.substring(0, pos);
                int port = NumberUtil.toInt(str.substring(pos + 1));
                if (port > 0 && host != null && host.length() > 0) {
                    ret = new HostAndPort(host, port);
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Only non-null settings are copied, so any unset value keeps the JedisPoolConfig default.
     */
    public static JedisPoolConfig getJedisPoolConfig(RedisConfigBody rcb) {
        JedisPoolConfig poolConfig = new JedisPoolConfig();
        if (rcb.getMaxIdle() != null) {
            poolConfig.setMaxIdle(rcb.getMaxIdle());
        }
        
        if (rcb.getMaxTotal() != null) {
            poolConfig.setMaxTotal(rcb.getMaxTotal());
        }
        
        if (rcb.getLifo() != null) {
            poolConfig.setLifo(rcb.getLifo());
        }
        
        if (rcb.getTestOnBorrow() != null) {
            poolConfig.setTestOnBorrow(rcb.getTestOnBorrow());
        }
        
        if (rcb.getTestOnReturn() != null) {
            poolConfig.setTestOnReturn(rcb.getTestOnReturn());
        }
        
        if (rcb.getTestWhileIdle() != null) {
            poolConfig.setTestWhileIdle(rcb.getTestWhileIdle());
        }

        if (rcb.getMinIdle() != null) {
            poolConfig.setMinIdle(rcb.getMinIdle());
        }
        
        if (rcb.getMaxWaitMillis() != null) {
            poolConfig.setMaxWaitMillis(rcb.getMaxWaitMillis());
        }
        
        return poolConfig;
    }
}
