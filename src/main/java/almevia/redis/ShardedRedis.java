/*
 * Wraps a sharded Jedis client so that every Redis call made through the IRedis interface works
 * inside one key namespace. Each key-taking method puts the stored prefix in front of the caller's
 * key and forwards the call with all other arguments unchanged, returning the client's reply as
 * is. The sharded client picks a shard from the key it receives, so the shard depends on the
 * prefixed key, not on the caller's bare key. The client and prefix are fixed at construction and
 * used by every method and by the pipeline that piplined creates.
 */
package almevia.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.BinaryClient;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.SortingParams;
import redis.clients.jedis.Tuple;
import redis.clients.util.Pool;

/**
 * Keeps no state beyond the client and the prefix, so each method is a single forwarded call. Only
 * key names are prefixed; values, hash fields, and set and sorted-set members are passed as given.
 */
public class ShardedRedis implements IRedis {
	/**
	 * Sharded connection that routes each command to one shard; close hands off to it.
	 */
	private final ShardedJedis client;
	/**
	 * Namespace placed before each key. It is never null after construction, so the concatenation
	 * in every method never writes the text null in front of a key.
	 */
	private final String prefix;

	/**
	 * Takes the sharded client used for all calls and the key prefix, and normalises a null prefix
	 * before storing it.
	 */
	public ShardedRedis(String prefix, ShardedJedis client, Pool<ShardedJedis> pool) {
		this.client = client;
		// Java string concatenation would turn a null prefix into the letters null, so key user
		// would become nulluser; mapping null to an empty prefix makes keys pass through unchanged
		// instead.
		if( prefix == null) {
			prefix = "";
		}
		this.prefix = prefix;
	}
	public JedisShardInfo getShardInfo(String key) {
    	// The prefix is added as every command does, so this names the shard that holds the key.
    	return client.getShardInfo(prefix + key);
    }

	@Override
	public String set(String key, String value) {
		// With prefix app: and key user, the value is stored under app:user. Calling get, del or
		// exists with key user reaches the same entry because they add the prefix the same way.
		return client.set(prefix + key, value);
	}

	@Override
	public String set(String key, String value, String nxxx, String expx,
			long time) {
		// nxxx and expx are handed over verbatim, so the condition (NX or XX) and the expiry unit
		// (EX seconds or PX milliseconds) follow the Redis SET options, and time is counted in the
		// unit that expx picks.
		return client.set(prefix + key, value, nxxx, expx, time);
	}

	@Override
	public String get(String key) {
		return client.get(prefix + key);
	}

	@Override
	public Boolean exists(String key) {
		return client.exists(prefix + key);
	}

	@Override
	public Long del(String key) {
		return client.del(prefix + key);
	}

	@Override
	public String type(String key) {
		return client.type(prefix + key);
	}

	/**
	 * Timeout is in whole seconds; pexpire further down takes milliseconds for the same key.
	 */
	@Override
	public Long expire(String key, int seconds) {
		return client.expire(prefix + key, seconds);
	}

	@Override
	public Long expireAt(String key, long unixTime) {
		// unixTime is an absolute time in seconds since the epoch, unlike the relative count taken
		// by expire.
		return client.expireAt(prefix + key, unixTime);
	}

	@Override
	public Long ttl(String key) {
		return client.ttl(prefix + key);
	}

	@Override
	public Long move(String key, int dbIndex) {
		// dbIndex names a database on the shard that owns the prefixed key, and the key keeps its
		// prefix there.
		return client.move(prefix + key, dbIndex);
	}

	@Override
	public String getSet(String key, String value) {
		return client.getSet(prefix + key, value);
	}

	@Override
	public Long setnx(String key, String value) {
		return client.setnx(prefix + key, value);
	}

	@Override
	public String setex(String key, int seconds, String value) {
		return client.setex(prefix + key, seconds, value);
	}

	/**
	 * A key that does not yet exist counts as zero in Redis, so decrBy with key k and amount 5 on
	 * a new key yields -5; incrBy below works the same way upward.
	 */
	@Override
	public Long decrBy(String key, long integer) {
		return client.decrBy(prefix + key, integer);
	}

	@Override
	public Long decr(String key) {
		return client.decr(prefix + key);
	}

	@Override
	public Long incrBy(String key, long integer) {
		return client.incrBy(prefix + key, integer);
	}
	@Override
	public Double incrByFloat(String key, double value) {
		return client.incrByFloat(prefix + key, value);
	}
	@Override
	public Long incr(String key) {
		return client.incr(prefix + key);
	}

	@Override
	public Long append(String key, String value) {
		return client.append(prefix + key, value);
	}

	/**
	 * start and end are inclusive byte offsets, and negative values count from the end, so 0 and
	 * -1 return the whole string.
	 */
	@Override
	public String substr(String key, int start, int end) {
		return client.substr(prefix + key, start, end);
	}

	/**
	 * Only the hash key is prefixed; the field name is stored as given.
	 */
	@Override
	public Long hset(String key, String field, String value) {
		return client.hset(prefix + key, field, value);
	}

	@Override
	public String hget(String key, String field) {
		return client.hget(prefix + key, field);
	}

	@Override
	public Long hsetnx(String key, String field, String value) {
		return client.hsetnx(prefix + key, field, value);
	}

	/**
	 * The whole map is written under the one prefixed key, so all its fields land on the same
	 * shard.
	 */
	@Override
	public String hmset(String key, Map<String, String> hash) {
		return client.hmset(prefix + key, hash);
	}

	@Override
	public List<String> hmget(String key, String... fields) {
		return client.hmget(prefix + key, fields);
	}

	@Override
	public Long hincrBy(String key, String field, long value) {
		return client.hincrBy(prefix + key, field, value);
	}

	@Override
	public Boolean hexists(String key, String field) {
		return client.hexists(prefix + key, field);
	}

	@Override
	public Long hdel(String key, String... fields) {
		return client.hdel(prefix + key, fields);
	}

	@Override
	public Long hlen(String key) {
		return client.hlen(prefix + key);
	}

	@Override
	public Set<String> hkeys(String key) {
		return client.hkeys(prefix + key);
	}

	@Override
	public List<String> hvals(String key) {
		return client.hvals(prefix + key);
	}

	@Override
	public Map<String, String> hgetAll(String key) {
		return client.hgetAll(prefix + key);
	}

	/**
	 * All strings go into one list under the prefixed key, in the order given; the reply is the
	 * list length after the push.
	 */
	@Override
	public Long rpush(String key, String... strings) {
		return client.rpush(prefix + key, strings);
	}

	@Override
	public Long lpush(String key, String... strings) {
		return client.lpush(prefix + key, strings);
	}

	@Override
	public Long llen(String key) {
		return client.llen(prefix + key);
	}

	/**
	 * Both ends are inclusive, and negative indexes count from the tail, so 0 and -1 return the
	 * whole list.
	 */
	@Override
	public List<String> lrange(String key, long start, long end) {
		return client.lrange(prefix + key, start, end);
	}

	@Override
	public String ltrim(String key, long start, long end) {
		return client.ltrim(prefix + key, start, end);
	}

	@Override
	public String lindex(String key, long index) {
		return client.lindex(prefix + key, index);
	}

	@Override
	public String lset(String key, long index, String value) {
		return client.lset(prefix + key, index, value);
	}

	/**
	 * In Redis, a positive count removes that many matches starting from the head, a negative
	 * count removes them starting from the tail, and zero removes all matches.
	 */
	@Override
	public Long lrem(String key, long count, String value) {
		return client.lrem(prefix + key, count, value);
	}

	@Override
	public String lpop(String key) {
		return client.lpop(prefix + key);
	}

	@Override
	public String rpop(String key) {
		return client.rpop(prefix + key);
	}

	/**
	 * The reply counts only the members that were not already present.
	 */
	@Override
	public Long sadd(String key, String... members) {
		return client.sadd(prefix + key, members);
	}

	@Override
	public Set<String> smembers(String key) {
		return client.smembers(prefix + key);
	}

	@Override
	public Long srem(String key, String... members) {
		return client.srem(prefix + key, members);
	}

	@Override
	public String spop(String key) {
		return client.spop(prefix + key);
	}
	@Override
	public Set<String> spop(String key, long count) {
		return client.spop(prefix + key, count);
	}
	@Override
	public Long scard(String key) {
		return client.scard(prefix + key);
	}

	@Override
	public Boolean sismember(String key, String member) {
		return client.sismember(prefix + key, member);
	}

	@Override
	public String srandmember(String key) {
		return client.srandmember(prefix + key);
	}

	/**
	 * A positive count returns distinct members, while a negative count lets Redis repeat members
	 * until it reaches the absolute count.
	 */
	@Override
	public List<String> srandmember(String key, int count) {
		return client.srandmember(prefix + key, count);
	}

	@Override
	public Long zadd(String key, double score, String member) {
		return client.zadd(prefix + key, score, member);
	}

	/**
	 * Each map entry becomes one member, with its score, under the single prefixed key.
	 */
	@Override
	public Long zadd(String key, Map<String, Double> scoreMembers) {
		return client.zadd(prefix + key, scoreMembers);
	}

	@Override
	public Set<String> zrange(String key, long start, long end) {
		return client.zrange(prefix + key, start, end);
	}

	@Override
	public Long zrem(String key, String... members) {
		return client.zrem(prefix + key, members);
	}

	@Override
	public Double zincrby(String key, double score, String member) {
		return client.zincrby(prefix + key, score, member);
	}

	@Override
	public Long zrank(String key, String member) {
		return client.zrank(prefix + key, member);
	}

	@Override
	public Long zrevrank(String key, String member) {
		return client.zrevrank(prefix + key, member);
	}

	@Override
	public Set<String> zrevrange(String key, long start, long end) {
		return client.zrevrange(prefix + key, start, end);
	}

	@Override
	public Set<Tuple> zrangeWithScores(String key, long start, long end) {
		return client.zrangeWithScores(prefix + key, start, end);
	}

	@Override
	public Set<Tuple> zrevrangeWithScores(String key, long start, long end) {
		return client.zrevrangeWithScores(prefix + key, start, end);
	}

	@Override
	public Long zcard(String key) {
		return client.zcard(prefix + key);
	}

	@Override
	public Double zscore(String key, String member) {
		return client.zscore(prefix + key, member);
	}

	@Override
	public List<String> sort(String key) {
		return client.sort(prefix + key);
	}

	/**
	 * Only the key being sorted is prefixed; any key patterns inside sortingParameters are passed
	 * on unchanged.
	 */
	@Override
	public List<String> sort(String key, SortingParams sortingParameters) {
		return client.sort(prefix + key, sortingParameters);
	}

	@Override
	public Long zcount(String key, double min, double max) {
		return client.zcount(prefix + key, min, max);
	}

	/**
	 * String bounds allow Redis range syntax such as an exclusive (5, or -inf and +inf, which the
	 * double overload cannot express.
	 */
	@Override
	public Long zcount(String key, String min, String max) {
		return client.zcount(prefix + key, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max) {
		return client.zrangeByScore(prefix + key, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String key, String min, String max) {
		return client.zrangeByScore(prefix + key, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max,
			int offset, int count) {
		return client.zrangeByScore(prefix + key, min, max, offset, count);
	}

	@Override
	public Set<String> zrangeByScore(String key, String min, String max,
			int offset, int count) {
		return client.zrangeByScore(prefix + key, min, max, offset, count);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
		return client.zrangeByScoreWithScores(prefix + key, min, max);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max) {
		return client.zrangeByScoreWithScores(prefix + key, min, max);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, double min,
			double max, int offset, int count) {
		return client.zrangeByScoreWithScores(prefix + key, min, max, offset, count);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, String min,
			String max, int offset, int count) {
		return client.zrangeByScoreWithScores(prefix + key, min, max, offset, count);
	}

	/**
	 * Redis reverse range commands take max before min, and this order is kept when forwarding;
	 * swapping them gives an empty result.
	 */
	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min) {
		return client.zrevrangeByScore(prefix + key, max, min);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, String max, String min) {
		return client.zrevrangeByScore(prefix + key, max, min);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min,
			int offset, int count) {
		return client.zrevrangeByScore(prefix + key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, double max,
			double min) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, double max,
			double min, int offset, int count) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, String max,
			String min, int offset, int count) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min, offset, count);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, String max, String min,
			int offset, int count) {
		return client.zrevrangeByScore(prefix + key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, String max,
			String min) {
		return client.zrevrangeByScoreWithScores(prefix + key, max, min);
	}

	@Override
	public Long zremrangeByRank(String key, long start, long end) {
		return client.zremrangeByRank(prefix + key, start, end);
	}

	@Override
	public Long zremrangeByScore(String key, double start, double end) {
		return client.zremrangeByScore(prefix + key, start, end);
	}

	@Override
	public Long zremrangeByScore(String key, String start, String end) {
		return client.zremrangeByScore(prefix + key, start, end);
	}

	/**
	 * Lex bounds use the Redis form: [a for inclusive, (a for exclusive, and - or + for the open
	 * ends.
	 */
	@Override
	public Long zlexcount(String key, String min, String max) {
		return client.zlexcount(prefix + key, min, max);
	}

	@Override
	public Set<String> zrangeByLex(String key, String min, String max) {
		return client.zrangeByLex(prefix + key, min, max);
	}

	@Override
	public Set<String> zrangeByLex(String key, String min, String max,
			int offset, int count) {
		return client.zrangeByLex(prefix + key, min, max, offset, count);
	}

	@Override
	public Set<String> zrevrangeByLex(String key, String max, String min) {
		return client.zrevrangeByLex(prefix + key, max, min);
	}

	@Override
	public Set<String> zrevrangeByLex(String key, String max, String min,
			int offset, int count) {
		return client.zrevrangeByLex(prefix + key, max, min, offset, count);
	}

	@Override
	public Long zremrangeByLex(String key, String min, String max) {
		return client.zremrangeByLex(prefix + key, min, max);
	}

	@Override
	public Long strlen(String key) {
		return client.strlen(prefix + key);
	}

	@Override
	public Long lpushx(String key, String... string) {
		return client.lpushx(prefix + key, string);
	}

	@Override
	public Long persist(String key) {
		return client.persist(prefix + key);
	}

	@Override
	public Long rpushx(String key, String... string) {
		return client.rpushx(prefix + key, string);
	}
	/**
	 * No key is involved, so the string is forwarded without the prefix.
	 */
	@Override
	/** "echo <string>": returns <string> */
	public String echo(String string) {
		return client.echo(string);
	}

	/**
	 * where chooses before or after the first element equal to pivot; pivot and value are list
	 * elements and are not prefixed.
	 */
	@Override
	public Long linsert(String key, BinaryClient.LIST_POSITION where, String pivot,
			String value) {
		return client.linsert(prefix + key, where, pivot, value);
	}

	@Override
	public Boolean setbit(String key, long offset, boolean value) {
		return client.setbit(prefix + key, offset, value);
	}
	@Override
	public Boolean setbit(String key, long offset, String value) {
		return client.setbit(prefix + key, offset, value);
	}
	@Override
	public Boolean getbit(String key, long offset) {
		return client.getbit(prefix + key, offset);
	}
	@Override
	public Long setrange(String key, long offset, String value) {
		return client.setrange(prefix + key, offset, value);
	}

	@Override
	public String getrange(String key, long startOffset, long endOffset) {
		return client.getrange(prefix + key, startOffset, endOffset);
	}
	@Override
	public Long bitcount(String key) {
		return client.bitcount(prefix + key);
	}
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
	 * The scan stays inside the one prefixed hash. Start with cursor 0 and repeat with each
	 * returned cursor until it comes back as 0.
	 */
	@Override
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) {
		return client.hscan(prefix + key, cursor);
	}
	@Override
	public ScanResult<String> sscan(String key, String cursor) {
		return client.sscan(prefix + key, cursor);
	}
	@Override
	public ScanResult<Tuple> zscan(String key, String cursor) {
		return client.zscan(prefix + key, cursor);
	}
	@Override
	public Long pfadd(String key, String... elements) {
		return client.pfadd(prefix + key, elements);
	}
	@Override
	public long pfcount(String key) {
		return client.pfcount(prefix + key);
	}
	/**
	 * Only one key is taken, so the blocking pop waits on a single shard; a timeout of 0 blocks
	 * until an element arrives.
	 */
	@Override
	public List<String> blpop(int timeout, String key) {
		return client.blpop(timeout, prefix + key);
	}
	@Override
	public List<String> brpop(int timeout, String key) {
		return client.brpop(timeout, prefix + key);
	}
	/**
	 * Hands closing to the sharded client that every method here uses.
	 */
	@Override
	public void close() {
		client.close();	
	}
	/**
	 * Builds the pipeline from the same client and gives it the same prefix, so commands queued
	 * there address the same keys as direct calls.
	 */
	@Override
	public IPipeline piplined() {
		return new ShardPipeline(prefix, client.pipelined());
	}
}
