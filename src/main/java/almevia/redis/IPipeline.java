/*
 * Declares the commands a caller can queue on a key-prefixing pipeline, with the argument order of
 * the plain Redis commands. Each call only queues its command and at once returns a Jedis Response
 * that stays empty until sync().
 */
package almevia.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Response;

/**
 * A pipeline that puts its client's prefix before every key. Each Response is filled by sync().
 */
public interface IPipeline {
	public Response<String> set(String key, String value);
	public Response<String> get(String key);
	public Response<Long> incr(String key);
	public Response<Long> del(String key);
	public Response<Long> expire(String key, int seconds);
	public Response<Long> hset(String key, String field, String value);
	public Response<String> hget(String key, String field);
	public Response<Map<String, String>> hgetAll(String key);
	public Response<Long> rpush(String key, String... strings);
	public Response<List<String>> lrange(String key, long start, long end);
	public Response<Long> sadd(String key, String... members);
	public Response<Set<String>> smembers(String key);
	public Response<Long> zadd(String key, double score, String member);
	public Response<Set<String>> zrange(String key, long start, long end);
	/**
	 * Sends the queue and fills every Response handed out so far; in Jedis, reading a Response
	 * before this call throws.
	 */
	public void sync();
}
