/*
 * Wraps a single Jedis connection so that every key-based command runs under a fixed namespace
 * prefix: callers use short keys, and the server stores prefix plus key. Each method puts the
 * prefix in front of its key argument, forwards the call unchanged and returns the Jedis reply as
 * is. Values, hash fields, members, sort patterns and echo text are never prefixed. The only state
 * is the connection and the prefix, so sharing one instance across threads has the same limits as
 * sharing the Jedis object. piplined builds a RedisPipeline on the same connection with the same
 * prefix.
 */
package almevia.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.SortingParams;
import redis.clients.jedis.Tuple;

public class Redis implements IRedis {
    /**
     * Connection that every command goes through; RedisPool.getClient supplies a resource borrowed
     * from its JedisPool.
     */
    private final Jedis client;
    /**
     * Never null after construction, so prefix + key never starts with the text "null"; RedisPool
     * passes it with a trailing separator, so with "user|" the key "42" is stored as "user|42".
     */
    private String  prefix;
    /**
     * A null prefix is replaced by the empty string before it is stored; the parameter itself is
     * reassigned, so the field only ever sees the cleaned value.
     */
    public Redis(String prefix, Jedis client) {
        this.client = client;
        if (prefix == null) {
            prefix = "";
        }
        this.prefix = prefix;
    }
        
    /**
     * A plain SET overwrites any existing value and clears any expiry the key had.
     */
    public String set(String key, String value) {
        return client.set(prefix + key, value);
    }
    
    /**
     * nxxx and expx are sent as raw Redis flags: "NX" with "EX" and time 10 writes only when the
     * key is absent and expires it after 10 seconds; the reply is null when the NX or XX condition
     * blocks the write.
     */
    public String set(String key, String value, String nxxx, String expx, long time){
        return client.set(prefix + key, value,nxxx,expx,time);
    }
	
    public String get(String key) {
    	return client.get(prefix + key);
    }
	
    public Boolean exists(String key) {
        return client.exists(prefix + key);
    }
	
    public Long del(String key) {
        return client.del(prefix + key);
    }
	
    public String type(String key) {
        return client.type(prefix + key);
    }
	
    public Long expire(String key, int seconds) {
        return client.expire(prefix + key, seconds);
    }
	
    /**
     * unixTime is in seconds since the epoch, unlike pexpireAt, which takes milliseconds.
     */
    public Long expireAt(String key, long unixTime) {
        return client.expireAt(prefix + key, unixTime);
    }
	
    /**
     * Redis answers -1 for a key without expiry and -2 for a missing key.
     */
    public Long ttl(String key) {
        return client.ttl(prefix + key);
    }
	
    /**
     * The key keeps its prefixed name in the target database, so only a wrapper with the same
     * prefix finds it there.
     */
    public Long move(String key, int dbIndex) {
        return client.move(prefix + key, dbIndex);		
    }
	
    public String getSet(String key, String value) {
        return client.getSet(prefix + key, value);
    }
	
    /**
     * Returns 1 when the value was written and 0 when prefix + key already existed.
     */
    public Long setnx(String key, String value) {
        return client.setnx(prefix + key, value);		
    }
	
    /**
     * Value and expiry are written in one command, so there is never a moment when the key exists
     * without a TTL.
     */
    public String  setex(String key, int seconds, String value) {
        return client.setex(prefix + key, seconds, value);
    }
	
    /**
     * Counter commands are rejected by the server when the stored value is not an integer, and the
     * error surfaces as a Jedis exception.
     */
    public Long decrBy(String key, long integer) {
        return client.decrBy(prefix + key, integer);
    }
	
    public Long decr(String key) {
        return client.decr(prefix + key);
    }
	
    public Long incrBy(String key, long integer) {
        return client.incrBy(prefix + key, integer);
    }
    
    public Double incrByFloat(String key, double value) {
        return client.incrByFloat(prefix + key, value);
    }
    
    public Long incr(String key) {
        return client.incr(prefix + key);
    }
	
    public Long append(String key, String value) {
        return client.append(prefix + key, value);
    }
	
    /**
     * start and end are inclusive byte offsets, and negative values count from the end of the
     * string.
     */
    public String substr(String key, int start, int end) {
        return client.substr(prefix + key, start, end);
    }
	
    public Long hset(String key, String field, String value) {
        return client.hset(prefix + key, field, value);
    }
    
    public String hget(String key, String field) {
        return client.hget(prefix + key, field);
    }
	
    /**
     * Writes the field only when it is absent from that hash: 1 means written, 0 means left alone.
     */
    public Long hsetnx(String key, String field, String value) {
        return client.hsetnx(prefix + key, field, value);
    }
	
    /**
     * Only the key is prefixed; the field names in the map are sent as given.
     */
    public String hmset(String key, Map<String, String> hash) {
        return client.hmset(prefix + key, hash);
    }
    
    public List<String> hmget(String key, String ... fields) {
        return client.hmget(prefix + key, fields);
    }
    
    public Long hincrBy(String key, String field, long value) {
        return client.hincrBy(prefix + key, field, value);
    }
    
    public Boolean hexists(String key, String field) {
        return client.hexists(prefix + key, field);
    }
	
    public Long hdel(String key, String ... fields) {
        return client.hdel(prefix + key, fields);
    }
	
    public Long hlen(String key) {
        return client.hlen(prefix + key);
    }
	
    public Set<String> hkeys(String key) {
        return client.hkeys(prefix + key);
    }
	
    public List<String> hvals(String key) {
        return client.hvals(prefix + key);
    }
    
    public Map<String, String> hgetAll(String key) {
        return client.hgetAll(prefix + key);
    }
    
    public Long rpush(String key, String ... strings) {
        return client.rpush(prefix + key, strings);
    }
    
    public Long lpush(String key, String ... strings) {
        return client.lpush(prefix + key, strings);
    }
    
    public Long llen(String key) {
        return client.llen(prefix + key);
    }
    
    /**
     * Both bounds are inclusive, so 0 and -1 return the whole list.
     */
    public List<String> lrange(String key, long start, long end) {
        return client.lrange(prefix + key, start, end);
    }
    
    /**
     * Keeps only the inclusive range and deletes the rest; for example 0 and 99 cap the list at
     * 100 elements.
     */
    public String ltrim(String key, long start, long end) {
        return client.ltrim(prefix + key, start, end);
    }
    
    public String lindex(String key, long index) {
        return client.lindex(prefix + key, index);
    }
    
    public String lset(String key, long index, String value) {
        return client.lset(prefix + key, index, value);
    }
    
    /**
     * The sign of count picks the direction: positive removes matches from the head, negative from
     * the tail, and zero removes every match.
     */
    public Long lrem(String key, long count, String value) {
        return client.lrem(prefix + key, count, value);
    }
    
    public String lpop(String key) {
        return client.lpop(prefix + key);
    }
    
    public String rpop(String key) {
        return client.rpop(prefix + key);
    }
    
    public Long sadd(String key, String ... members) {
        return client.sadd(prefix + key, members);
    }
    
    public Set<String> smembers(String key) {
        return client.smembers(prefix + key);
    }
    
    public Long srem(String key, String ... members) {
        return client.srem(prefix + key, members);
    }
    
    public String spop(String key) {
        return client.spop(prefix + key);
    }
    
    /**
     * Removes up to count random members in one call and returns them as a set.
     */
    public Set<String> spop(String key, long count) {
        return client.spop(prefix + key, count);
    }
    
    public Long scard(String key) {
        return client.scard(prefix + key);
    }
    
    public Boolean sismember(String key, String member) {
        return client.sismember(prefix + key, member);
    }
    
    public String srandmember(String key) {
        return client.srandmember(prefix + key);
    }
    
    /**
     * A positive count returns distinct members, while a negative count allows the same member to
     * repeat.
     */
    public List<String> srandmember(String key, int count) {
        return client.srandmember(prefix +key, count);
    }
	
    public Long zadd(String key, double score, String member) {
        return client.zadd(prefix + key, score, member);
    }
	
    /**
     * Map keys are members and values are their scores; members that are already present get their
     * score updated.
     */
    public Long zadd(String key,  Map<String, Double> scoreMembers) {
        return client.zadd(prefix + key, scoreMembers);
    }
	
    public Set<String> zrange(String key, long start, long end) {
        return client.zrange(prefix + key, start, end);
    }
	
    public Long zrem(String key, String ... members) {
        return client.zrem(prefix + key, members);
    }
	
    public Double zincrby(String key, double score, String member) {
        return client.zincrby(prefix + key, score, member);
    }
	
    /**
     * Ranks are zero-based from the lowest score, and the reply is null for a member that is not
     * in the set.
     */
    public Long zrank(String key, String member) {
        return client.zrank(prefix + key, member);
    }
	
    public Long zrevrank(String key, String member) {
        return client.zrevrank(prefix + key, member);
    }
	
    public Set<String> zrevrange(String key, long start, long end) {
        return client.zrevrange(prefix + key, start, end);
    }
	
    /**
     * Each Tuple carries both the member and its score.
     */
    public Set<Tuple> zrangeWithScores(String key, long start, long end) {
        return client.zrangeWithScores(prefix + key, start, end);
    }
	
    public Set<Tuple> zrevrangeWithScores(String key, long start, long end) {
        return client.zrevrangeWithScores(prefix + key, start, end);
    }
	
    public Long zcard(String key) {
        return client.zcard(prefix + key);
    }
	
    public Double zscore(String key, String member) {
        return client.zscore(prefix + key, member);
    }
    
    /**
     * Only the key is prefixed. BY and GET patterns inside SortingParams are sent as written, so
     * they must include the prefix themselves to reach keys stored through this wrapper.
     */
    public List<String> sort(String key) {
        return client.sort(prefix + key);
    }
    
    public List<String> sort(String key, SortingParams sortingParameters) {
        return client.sort(prefix + key, sortingParameters);
    }
	
    public Long zcount(String key, double min, double max) {
        return client.zcount(prefix + key, min, max);
    }
    
    /**
     * String bounds accept Redis score syntax such as "-inf", "+inf" or "(5" for an exclusive
     * bound, which the double overloads cannot express.
     */
    public Long zcount(String key, String min, String max) {
        return client.zcount(prefix + key, min, max);
    }
	
    public Set<String> zrangeByScore(String key, double min, double max) {
        return client.zrangeByScore(prefix + key, min, max);
    }
    
    public Set<String> zrangeByScore(String key, String min, String max) {
        return client.zrangeByScore(prefix + key, min, max);
    }
	
    public Set<String> zrangeByScore(String key, double min, double max,
                    int offset, int count) {
        return client.zrangeByScore(prefix + key, min, max, offset, count);
    }	
	
    public Set<String> zrangeByScore(String key, String min, String max,
            int offset, int count) {
        return client.zrangeByScore(prefix + key, min, max, offset, count);
    }
	
    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
        return client.zrangeByScoreWithScores(prefix + key, min, max);
    }
	
    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max) {
        return client.zrangeByScoreWithScores(prefix + key, min, max);
    }
	
    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max,
                    int offset, int count) {
        return client.zrangeByScoreWithScores(prefix + key, min, max, offset, count);
    }
	
    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max,
                                    int offset, int count) {
        return client.zrangeByScoreWithScores(prefix + key, min, max, offset, count);
    }
	
    /**
     * The reverse variants take max before min, the opposite order from zrangeByScore.
     */
    public Set<String> zrevrangeByScore(String key, double max, double min) {
        return client.zrevrangeByScore(prefix + key, max, min);
    }
	
    public Set<String> zrevrangeByScore(String key, String max, String min) {
        return client.zrevrangeByScore(prefix + key, max, min);
    }
	
    public Set<String> zrevrangeByScore(String key, double max, double min,
                    int offset, int count) {
        return client.zrevrangeByScore(prefix + key, max, min, offset, count);
    }
	
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min) {
        return client.zrevrangeByScoreWithScores(prefix + key, max, min);
    }
	
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double max,
                    double min, int offset, int count) {
        return client.zrevrangeByScoreWithScores(prefix + key, max, min, offset, count);
    } 
	
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String max,
                    String min, int offset, int count) {
        return client.zrevrangeByScoreWithScores(prefix + key, max, min, offset, count);
    }
	
    public Set<String> zrevrangeByScore(String key, String max, String min,
            int offset, int count) {
        return client.zrevrangeByScore(prefix + key, max, min, offset, count);
    }
	
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min) {
        return client.zrevrangeByScoreWithScores(prefix + key, max, min);
    }
	
    /**
     * Ranks are zero-based and inclusive, and negative ranks count from the highest score.
     */
    public Long zremrangeByRank(String key, long start, long end) {
        return client.zremrangeByRank(prefix + key, start, end);
    }
	
    public Long zremrangeByScore(String key, double start, double end) {
        return client.zremrangeByScore(prefix + key, start, end);
    }
    
    public Long zremrangeByScore(String key, String start, String end) {
        return client.zremrangeByScore(prefix + key, start, end);
    }
    
    /**
     * min and max use lexicographic syntax: "[a" is inclusive, "(a" is exclusive, and "-" and "+"
     * are the open ends; the results are only meaningful when all members share one score.
     */
    public Long zlexcount(final String key, final String min, final String max) {
        return client.zlexcount(prefix + key, min, max);
    }

    @Override
    public Set<String> zrangeByLex(final String key, final String min, final String max) {
        return client.zrangeByLex(prefix + key, min, max);
    }

    @Override
    public Set<String> zrangeByLex(final String key, final String min, final String max, final int offset,
                                   final int count) {
        return client.zrangeByLex(prefix + key, min, max, offset, count);
    }
    
    @Override
    public Set<String> zrevrangeByLex(final String key, final String max, final String min) {
        return client.zrevrangeByLex(prefix + key, max, min);
    }

    @Override
    public Set<String> zrevrangeByLex(final String key, final String max, final String min, final int offset,
                                      final int count) {
        return client.zrevrangeByLex(prefix + key, max, min, offset, count);
    }

    public Long zremrangeByLex(final String key, final String min, final String max) {
        return client.zremrangeByLex(prefix + key, min, max);
    }
    
    public Long strlen(final String key) {
        return client.strlen(prefix + key);
    }
    
    /**
     * Pushes only when the list already exists; otherwise nothing is created and 0 is returned.
     */
    public Long lpushx(String key, String ... string) {
        return client.lpushx(prefix + key, string);
    }
    
    public Long persist(final String key) {
        return client.persist(prefix + key);
    }
    
    public Long rpushx(String key, String ... string) {
        return client.rpushx(prefix + key, string);
    }
    
    /**
     * Not key-based, so the prefix is not applied.
     */
    public String echo(String string) {
        return client.echo(string);
    }
    
    /**
     * where selects BEFORE or AFTER the first element equal to pivot; Redis returns -1 when pivot
     * is absent.
     */
    public Long linsert(final String key, final BinaryClient.LIST_POSITION where,
                        final String pivot, final String value) {
        return client.linsert(prefix + key, where, pivot, value);
    }
    
    public Boolean setbit(String key, long offset, boolean value) {
        return client.setbit(prefix + key, offset, value);
    }

    public Boolean setbit(String key, long offset, String value) {
        return client.setbit(prefix + key, offset, value);
    }

    public Boolean getbit(String key, long offset) {
        return client.getbit(prefix + key, offset);
    }
    
    /**
     * Overwrites from offset onward, padding a shorter string with zero bytes, and returns the new
     * length.
     */
    public Long setrange(String key, long offset, String value) {
        return client.setrange(prefix + key, offset, value);
    }
    
    @Override
    public String getrange(String key, long startOffset, long endOffset) {
        return client.getrange(prefix + key, startOffset, endOffset);
      }
    
    public Long bitcount(final String key) {
        return client.bitcount(prefix + key);
    }
    
    /**
     * start and end are inclusive byte offsets, not bit offsets.
     */
    public Long bitcount(final String key, long start, long end) {
        return client.bitcount(prefix + key, start, end);
    }
    
    /**
     * Millisecond counterpart of expire.
     */
    public Long pexpire(String key, long milliseconds) {
    	return client.pexpire(prefix + key, milliseconds);
    }
    
	  public Long pexpireAt(final String key, final long millisecondsTimestamp) {
		  return client.pexpireAt(prefix + key, millisecondsTimestamp);
	  }
	  
	  /**
	   * Iterate by starting with cursor "0" and passing each returned cursor back until the server
	   * returns "0" again; elements may repeat across calls.
	   */
	  public ScanResult<Map.Entry<String, String>> hscan(final String key, final String cursor) {
		  return client.hscan(prefix + key, cursor);
	  }
	  
	  public ScanResult<String> sscan(final String key, final String cursor) {
		  return client.sscan(prefix + key, cursor);
	  } 
	  
	  public ScanResult<Tuple> zscan(String key, String cursor) {
		  return client.zscan(prefix + key, cursor);
	  }
	  
	  public Long pfadd(final String key, final String... elements) {
		  return client.pfadd(prefix + key, elements);
	  }
	  
	  /**
	   * Returns the approximate number of distinct elements added to the HyperLogLog at prefix +
	   * key.
	   */
	  public long pfcount(final String key) {
		  return client.pfcount(prefix + key);
	  }
	  
	  /**
	   * timeout is in seconds and 0 blocks indefinitely; a reply pairs the key, still carrying its
	   * prefix, with the popped value.
	   */
	  public List<String> blpop(int timeout, String key) {
		  return client.blpop(timeout, prefix + key);
	  }
	  
	  public List<String> brpop(int timeout, String key) {
		  return client.brpop(timeout, prefix + key);
	  }
    
       /**
     * Close connection.
     */
    public void close() {
        client.close();
    }
    
    @SuppressWarnings("deprecation")
    public IPipeline piplined() {
        return new RedisPipeline(prefix, client.pipelined());
    }
}
