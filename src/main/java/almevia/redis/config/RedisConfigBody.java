/*
 * Holds connection and pool settings as a JavaBean with a getter and setter pair per property, the
 * form that bean-based XML decoding fills. Every setting except timeout is an object type, so a
 * setting the XML leaves out stays null and can be told apart from one set to 0 or false. timeout
 * is a primitive and is 0 when absent.
 */
package almevia.redis.config;

import java.util.ArrayList;

/**
 * The settings that RedisConfig reads from XML. A pool setting left null keeps the Jedis default.
 */
public class RedisConfigBody {
	
	/**
	 * One host:port string that may carry credentials before an @, as RedisConfigTest reads from
	 * the password settings.
	 */
	private String master;
	/**
	 * The host:port strings of the shards, kept in the order the XML lists them.
	 */
	private ArrayList<String> hosts;
	/**
	 * Primitive, so 0 when absent; the password settings give 2000.
	 */
	private int timeout;
	/**
	 * Null when the XML leaves it out, which differs from an explicit false.
	 */
	private Boolean isCluster;
	/**
	 * Null leaves the JedisPoolConfig default, as RedisUtilTest checks by comparing with a fresh
	 * JedisPoolConfig.
	 */
	private Integer maxIdle;
	private Integer maxTotal;
	private Integer minIdle;
	private Long maxWaitMillis;
	/**
	 * These flags likewise override the pool default only when not null.
	 */
	private Boolean lifo;
	private Boolean testOnBorrow;
	private Boolean testOnReturn;
	private Boolean testWhileIdle;

	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}

	public ArrayList<String> getHosts() {
		return hosts;
	}

	public void setHosts(ArrayList<String> hosts) {
		this.hosts = hosts;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public Boolean getIsCluster() {
		return isCluster;
	}

	public void setIsCluster(Boolean isCluster) {
		this.isCluster = isCluster;
	}

	public Integer getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(Integer maxIdle) {
		this.maxIdle = maxIdle;
	}

	public Integer getMaxTotal() {
		return maxTotal;
	}

	public void setMaxTotal(Integer maxTotal) {
		this.maxTotal = maxTotal;
	}

	public Integer getMinIdle() {
		return minIdle;
	}

	public void setMinIdle(Integer minIdle) {
		this.minIdle = minIdle;
	}

	public Long getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public void setMaxWaitMillis(Long maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
	}

	public Boolean getLifo() {
		return lifo;
	}

	public void setLifo(Boolean lifo) {
		this.lifo = lifo;
	}

	public Boolean getTestOnBorrow() {
		return testOnBorrow;
	}

	public void setTestOnBorrow(Boolean testOnBorrow) {
		this.testOnBorrow = testOnBorrow;
	}

	public Boolean getTestOnReturn() {
		return testOnReturn;
	}

	public void setTestOnReturn(Boolean testOnReturn) {
		this.testOnReturn = testOnReturn;
	}

	public Boolean getTestWhileIdle() {
		return testWhileIdle;
	}

	public void setTestWhileIdle(Boolean testWhileIdle) {
		this.testWhileIdle = testWhileIdle;
	}
}
