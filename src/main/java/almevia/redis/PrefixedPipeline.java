/*
 * Implements every queued command by joining the prefix and the key, then passing that key and the
 * other arguments unchanged to the wrapped Jedis pipeline, whose Response it returns as is. The
 * base type it wraps offers no sync(), so each subclass keeps the same pipeline object under its
 * concrete type and calls sync() there. Commands queued here and the sync() of the subclass
 * therefore always act on one instance.
 */
package almevia.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.PipelineBase;
import redis.clients.jedis.Response;

/**
 * Forwards every queued command to a Jedis pipeline after putting the prefix in front of the key.
 * Only sync() differs between the Jedis pipelines, so subclasses give it.
 */
public abstract class PrefixedPipeline implements IPipeline {
	/**
	 * Put directly before the key with nothing in between, so any separator must already be part
	 * of it: "app|" and "k" give "app|k".
	 */
	private final String prefix;
	/**
	 * The same object the subclass holds under its concrete type.
	 */
	private final PipelineBase pipeline;

	protected PrefixedPipeline(String prefix, PipelineBase pipeline) {
		this.prefix = prefix;
		this.pipeline = pipeline;
	}

	@Override
	public Response<String> set(String key, String value) {
		return pipeline.set(prefix + key, value);
	}

	@Override
	public Response<String> get(String key) {
		return pipeline.get(prefix + key);
	}

	@Override
	public Response<Long> incr(String key) {
		return pipeline.incr(prefix + key);
	}

	@Override
	public Response<Long> del(String key) {
		return pipeline.del(prefix + key);
	}

	@Override
	public Response<Long> expire(String key, int seconds) {
		return pipeline.expire(prefix + key, seconds);
	}

	@Override
	public Response<Long> hset(String key, String field, String value) {
		// Only the key is prefixed; the hash field is stored as given.
		return pipeline.hset(prefix + key, field, value);
	}

	@Override
	public Response<String> hget(String key, String field) {
		return pipeline.hget(prefix + key, field);
	}

	@Override
	public Response<Map<String, String>> hgetAll(String key) {
		return pipeline.hgetAll(prefix + key);
	}

	@Override
	public Response<Long> rpush(String key, String... strings) {
		// The pushed values are stored as given; only the list's key gets the prefix.
		return pipeline.rpush(prefix + key, strings);
	}

	@Override
	public Response<List<String>> lrange(String key, long start, long end) {
		return pipeline.lrange(prefix + key, start, end);
	}

	@Override
	public Response<Long> sadd(String key, String... members) {
		// Set members are not prefixed.
		return pipeline.sadd(prefix + key, members);
	}

	@Override
	public Response<Set<String>> smembers(String key) {
		return pipeline.smembers(prefix + key);
	}

	@Override
	public Response<Long> zadd(String key, double score, String member) {
		return pipeline.zadd(prefix + key, score, member);
	}

	@Override
	public Response<Set<String>> zrange(String key, long start, long end) {
		return pipeline.zrange(prefix + key, start, end);
	}
}
