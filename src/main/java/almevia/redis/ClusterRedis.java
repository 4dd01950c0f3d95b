/*
 * Adapts a JedisCluster to the IRedis interface and gives each instance its own key namespace.
 * Every key-taking method adds the stored prefix in front of its key, passes the call on to the
 * cluster client and returns that client's result as is. The prefix is fixed at construction, so
 * all calls on one instance share the same namespace. echo takes no key, so it is passed through
 * without the prefix. No other state is kept between calls.
 */
package almevia.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.SortingParams;
import redis.clients.jedis.Tuple;

public class ClusterRedis implements IRedis {
	
	/**
	 * The cluster client sends each command to the node that owns the key's hash slot. That slot
	 * is computed from the full prefixed key, so a prefix containing a {tag} would put every key
	 * of this instance in one slot.
	 */
	private final JedisCluster client;
	/**
	 * This is never null after construction. With prefix "app:", a call to get("user:1") reads
	 * "app:user:1".
	 */
	private String prefix;
	 
	public ClusterRedis(String prefix, JedisCluster client)
	{
		this.client = client;
		// A null prefix is turned into the empty string because Java string concatenation would
		// otherwise insert the literal text "null", so that get("k") would hit "nullk".
		if (prefix == null) prefix = "";
		this.prefix = prefix;
	}
	public String set(String key, String value) {
		return client.set(prefix + key, value);
	}

	/**
	 * nxxx and expx go straight into SET. For example, "NX" with "EX" and 30 writes only when the
	 * key is absent and expires it after 30 seconds, and Redis replies nil instead of OK when the
	 * key already exists.
	 */
	public String set(String key, String value, String nxxx, String expx, long time) {
		return client.set(prefix + key, value,nxxx, expx, time);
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
	 * Redis answers -1 for a key that has no expiry and -2 for a missing key, and both come back
	 * unchanged.
	 */
	public Long ttl(String key) {
		return client.ttl(prefix + key);
	}

	public Long move(String key, int dbIndex) {
		return client.move(prefix + key, dbIndex);
	}

	public String getSet(String key, String value) {
		return client.getSet(prefix + key, value);
	}

	public Long setnx(String key, String value) {
		return client.setnx(prefix + key, value);
	}

	public String setex(String key, int seconds, String value) {
		return client.setex(prefix + key, seconds, value);
	}

	public Long decrBy(String key, long integer) {
		return client.decrBy(prefix + key, integer);
	}

	public Long decr(String key) {
		return client.decr(prefix + key);
	}

	public Long incrBy(String key, long integer) {
		return client.incrBy(prefix + key, integer);
	}

	public Double incrByFloat(String key, double value)
	{
		return client.incrByFloat(prefix + key, value);
	}
	
	public Long incr(String key) {
		return client.incr(prefix + key);
	}

	public Long append(String key, String value) {
		return client.append(prefix + key, value);
	}

	/**
	 * start and end are inclusive byte offsets and may be negative to count from the end, so (0,
	 * -1) returns the whole value.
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

	public Long hsetnx(String key, String field, String value) {
		return client.hsetnx(prefix + key, field, value);
	}

	public String hmset(String key, Map<String, String> hash) {
		return client.hmset(prefix + key, hash);
	}

	/**
	 * The result list lines up with fields by position and holds null for each field the hash
	 * lacks.
	 */
	public List<String> hmget(String key, String... fields) {
		return client.hmget(prefix + key, fields);
	}

	public Long hincrBy(String key, String field, long value) {
		return client.hincrBy(prefix + key, field, value);
	}

	public Boolean hexists(String key, String field) {
		return client.hexists(prefix + key, field);
	}

	public Long hdel(String key, String... fields) {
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

	public Long rpush(String key, String... strings) {
		return client.rpush(prefix + key, strings);
	}

	public Long lpush(String key, String... strings) {
		return client.lpush(prefix + key, strings);
	}

	public Long llen(String key) {
		return client.llen(prefix + key);
	}

	/**
	 * Both indices are inclusive, and negative ones count from the tail. lrange(k, 0, -1) returns
	 * the whole list, and a missing key gives an empty list.
	 */
	public List<String> lrange(String key, long start, long end) {
		return client.lrange(prefix + key, start, end);
	}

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
	 * A count above 0 removes matches from the head, below 0 from the tail, and 0 removes them
	 * all. For example, count -2 deletes the last two occurrences of value.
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

	public Long sadd(String key, String... members) {
		return client.sadd(prefix + key, members);
	}

	public Set<String> smembers(String key) {
		return client.smembers(prefix + key);
	}

	public Long srem(String key, String... members) {
		return client.srem(prefix + key, members);
	}

	public String spop(String key) {
		return client.spop(prefix + key);
	}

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
	 * A positive count returns up to count distinct members. A negative count allows repeats and
	 * returns exactly its absolute value in members, so -3 on a two-member set still yields three
	 * entries.
	 */
	public List<String> srandmember(String key, int count) {
		return client.srandmember(prefix + key, count);
	}

	public Long zadd(String key, double score, String member) {
		return client.zadd(prefix + key, score, member);
	}

	/**
	 * Adds or updates every entry of the map in one ZADD and returns only the number of newly
	 * added members, not the number of updated ones.
	 */
	public Long zadd(String key, Map<String, Double> scoreMembers)
	{
		return client.zadd(prefix + key, scoreMembers);
	}
	
	public Set<String> zrange(String key, long start, long end) {
		return client.zrange(prefix + key, start, end);
	}

	public Long zrem(String key, String... members) {
		return client.zrem(prefix + key, members);
	}

	public Double zincrby(String key, double score, String member) {
		return client.zincrby(prefix + key, score, member);
	}

	public Long zrank(String key, String member) {
		return client.zrank(prefix + key, member);
	}

	public Long zrevrank(String key, String member) {
		return client.zrevrank(prefix + key, member);
	}

	public Set<String> zrevrange(String key, long start, long end) {
		return client.zrevrange(prefix + key, start, end);
	}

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
	 * bound. For example, zcount(k, "(1", "3") counts scores above 1 up to and including 3.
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

	public Set<Tuple> zrangeByScoreWithScores(String key, String min,
			String max) {
		return client.zrangeByScoreWithScores(prefix + key, min, max);
	}

	public Set<Tuple> zrangeByScoreWithScores(String key, double min,
			double max, int offset, int count) {
		return client.zrangeByScoreWithScores(prefix + key, min, max, offset, count);
	}

	public Set<Tuple> zrangeByScoreWithScores(String key, String min,
			String max, int offset, int count) {
		return client.zrangeByScoreWithScores(prefix + key, min, max, offset, count);
	}

	/**
	 * Bounds are taken max first, then min, as in ZREVRANGEBYSCORE. Passing (1, 10) instead of
	 * (10, 1) yields an empty set.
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

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min,
			int offset, int count) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min,
			int offset, int count) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min, offset, count);
	}
	
	
	public Set<String> zrevrangeByScore(String key, String max, String min,
			int offset, int count) {
		return client.zrevrangeByScore(prefix + key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min);
	}

	@Override
	public Long zremrangeByRank(String key, long start, long end) {
		return client.zremrangeByRank(prefix + key,start,end);
	} 

	@Override
	public Long zremrangeByScore(String key, double start, double end) {
		return client.zremrangeByScore(prefix + key, start, end);
	}

	public Long zremrangeByScore(String key, String start, String end) {
		return client.zremrangeByScore(prefix + key, start, end);
	}

	public Long zlexcount(String key, String min, String max) {
		return client.zlexcount(prefix + key, min, max);
	}

	/**
	 * min and max need a "[" (inclusive) or "(" (exclusive) marker, or "-" and "+" for the open
	 * ends. Members are ordered by their bytes, which gives a meaningful order only when all
	 * scores are equal.
	 */
	public Set<String> zrangeByLex(String key, String min, String max) {
		return client.zrangeByLex(prefix + key, min, max);
	}

	public Set<String> zrangeByLex(String key, String min, String max,
			int offset, int count) {
		return client.zrangeByLex(prefix + key, min, max, offset, count);
	}

	public Set<String> zrevrangeByLex(String key, String max, String min) {
		return client.zrevrangeByLex(prefix + key, max, min);
	}

	public Set<String> zrevrangeByLex(String key, String max, String min,
			int offset, int count) {
		return client.zrevrangeByLex(prefix + key, max, min, offset, count);
	}

	public Long zremrangeByLex(String key, String min, String max) {
		return client.zremrangeByLex(prefix + key, min, max);
	}

	public Long strlen(String key) {
		return client.strlen(prefix + key);
	}

	public Long lpushx(String key, String... string) {
		return client.lpushx(prefix + key, string);
	}

	public Long persist(String key) {
		return client.persist(prefix + key);
	}

	public Long rpushx(String key, String... string) {
		return client.rpushx(prefix + key, string);
	}

	/**
	 * echo has no key, so no prefix is added and the string is sent as given.
	 */
	public String echo(String string) {
		return client.echo(string);
	}

	/**
	 * Inserts before or after the first element equal to pivot. Redis returns -1 when the pivot is
	 * absent and 0 when the list does not exist.
	 */
	public Long linsert(String key, BinaryClient.LIST_POSITION where, String pivot,
			String value) {
		return client.linsert(prefix + key, where, pivot, value);
	}

	public Boolean setbit(String key, long offset, boolean value)
	{
		return client.setbit(prefix + key, offset, value);
	}
	
	/**
	 * value is sent as the bit text, so "1" sets the bit at offset and "0" clears it.
	 */
	public Boolean setbit(String key, long offset, String value) {
		return client.setbit(prefix + key, offset, value);
	}

	public Boolean getbit(String key, long offset) {
		return client.getbit(prefix + key, offset);
	}

	public Long setrange(String key, long offset, String value) {
		return client.setrange(prefix + key, offset, value);
	}

	public String getrange(String key, long startOffset, long endOffset) {
		return client.getrange(prefix + key, startOffset, endOffset);
	}

	@Override
	public Long bitcount(String key) {
		return client.bitcount(prefix + key);
	}

	/**
	 * start and end are byte offsets, not bit offsets. For example, (0, 0) counts the set bits in
	 * the first 8 bits only.
	 */
	@Override
	public Long bitcount(String key, long start, long end) {
		return client.bitcount(prefix + key, start, end);
	}

	@Override
	public Long pexpire(String key, long milliseconds) {
		return client.pexpire(prefix + key, milliseconds);
	}

	@Override
	public Long pexpireAt(String key, long millisecondsTimestamp) {
		return client.pexpireAt(prefix + key, millisecondsTimestamp);
	}

	/**
	 * Start with cursor "0" and pass each returned cursor back in until the result cursor is "0"
	 * again. Only the hash key carries the prefix, while the returned field names are as stored.
	 */
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) {
		return client.hscan(prefix + key, cursor);
	}

	public ScanResult<String> sscan(String key, String cursor) {
		return client.sscan(prefix + key, cursor);
	}

	public ScanResult<Tuple> zscan(String key, String cursor) {
		return client.zscan(prefix + key, cursor);
	}

	public Long pfadd(String key, String... elements) {
		return client.pfadd(prefix + key, elements);
	}

	/**
	 * The HyperLogLog cardinality is an estimate, and a missing key counts as 0.
	 */
	public long pfcount(String key) {
		return client.pfcount(prefix + key);
	}

	/**
	 * timeout is in seconds, and 0 blocks indefinitely. The returned list holds the key name as
	 * Redis reports it, prefix included, followed by the popped value.
	 */
	public List<String> blpop(int timeout, String key) {
		return client.blpop(timeout, prefix + key); 
	}
	@Override
	public List<String> brpop(int timeout, String key) {
		return client.brpop(timeout, prefix + key); 
	}

	@Override
	public void close() {
	}

	@Override
	public IPipeline piplined() {
		return null;
	}
}
