/*
 * Checks RedisPool with each shipped settings file: a single server, a password server limited to
 * one connection, two shards and a cluster. Each test writes through a prefixed client and then
 * reads the raw server to check both the key name and where it landed. A prefix p turns key k into
 * p|k.
 */
package almevia.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import almevia.redis.config.RedisConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Response;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Runs against the servers that scripts/redis-servers.sh starts.
 */
public class RedisPoolTest {

	/**
	 * The password server on 6384 and the cluster nodes above 7000 need AUTH; the others take
	 * none.
	 */
	private static Jedis jedis(int port) {
		Jedis jedis = new Jedis("127.0.0.1", port);
		if (port == 6384 || port > 7000) {
			jedis.auth("secret");
		}
		return jedis;
	}

	private static RedisPool pool(String configFile) throws Exception {
		return new RedisPool(RedisConfig.load(configFile));
	}

	@Test
	public void masterClientPrefixesKeys() {
		RedisPool pool = new RedisPool();
		IRedis client = pool.getClient("app");
		client.set("greeting", "hello");
		client.close();

		// getClient("app") stored the key as app|greeting, so the raw server and an unprefixed
		// client both need that full name.
		assertEquals("hello", jedis(6379).get("app|greeting"));
		assertEquals("hello", pool.getClient().get("app|greeting"));
		// An empty prefix acts like none and sends the key unchanged.
		assertEquals("hello", pool.getClient("").get("app|greeting"));
		pool.close();
	}

	@Test
	public void passwordHostAndCloseHandsConnectionBack() throws Exception {
		// maxTotal is 1, so a second client gets a connection only once the first is handed back.
		RedisPool pool = pool("redis.pwd.config.xml");
		// Handing this first connection straight back is what lets the next getClient proceed.
		pool.getClient().close();
		IRedis client = pool.getClient("pwd");
		client.set("k", "v");
		client.close();
		assertEquals("v", jedis(6384).get("pwd|k"));

		pool.close();
		try {
			pool.getClient();
			fail("a closed pool gave a client");
		} catch (JedisException expected) {
		}
	}

	@Test
	public void shardsHoldKeysWhereGetShardInfoSays() throws Exception {
		RedisPool pool = pool("redis.shard.config.xml");
		ShardedRedis client = (ShardedRedis) pool.getClient("s");
		Jedis shard1 = jedis(6383);
		Jedis shard2 = jedis(6384);
		int onShard1 = 0;
		for (int i = 0; i < 20; i++) {
			String key = "key" + i;
			client.set(key, "v" + i);
			// getShardInfo gets the bare key, yet must name the shard that holds s|key, so the
			// test expects it to hash the prefixed key.
			int port = client.getShardInfo(key).getPort();
			assertEquals("v" + i, (port == 6383 ? shard1 : shard2).get("s|" + key));
			if (port == 6383) {
				onShard1++;
			}
		}
		// Both shards must get some of the 20 keys, so the keys are not all hashed to one shard.
		assertTrue(onShard1 > 0 && onShard1 < 20);
		// The two shards together hold exactly 20 keys, so no key was lost or stored twice.
		assertEquals(20, shard1.keys("s|key*").size() + shard2.keys("s|key*").size());
		client.close();
		pool.close();
	}

	@Test
	public void clusterSpreadsPrefixedKeysOverNodes() throws Exception {
		RedisPool pool = pool("redis.cluster.config.xml");
		IRedis client = pool.getClient("c");
		for (int i = 0; i < 10; i++) {
			client.set("key" + i, "v" + i);
		}
		int nodesWithKeys = 0;
		for (int port = 7001; port <= 7003; port++) {
			if (!jedis(port).keys("c|key*").isEmpty()) {
				nodesWithKeys++;
			}
		}
		// The prefixed keys must land on more than one of the three nodes 7001 to 7003.
		assertTrue(nodesWithKeys > 1);
		// A fresh client under the same prefix finds the key on whichever node holds it.
		assertEquals("v7", pool.getClient("c").get("key7"));
		pool.close();
	}

	@Test
	public void pipelinesQueueWithThePrefix() throws Exception {
		// Runs the same checks on the single-server pipeline and then on the sharded one.
		for (RedisPool pool : new RedisPool[] { new RedisPool(), pool("redis.shard.config.xml") }) {
			IRedis client = pool.getClient("pipe");
			// Removes any list left by an earlier run, so rpush reports exactly 2.
			client.del("list");
			IPipeline pipeline = client.piplined();
			pipeline.set("name", "value");
			Response<Long> pushed = pipeline.rpush("list", "a", "b");
			Response<List<String>> list = pipeline.lrange("list", 0, -1);
			Response<String> name = pipeline.get("name");
			pipeline.sync();

			assertEquals(Long.valueOf(2), pushed.get());
			assertEquals(Arrays.asList("a", "b"), list.get());
			assertEquals("value", name.get());
			// Writes queued on the pipeline are visible to the plain client under the same prefix.
			assertEquals("value", client.get("name"));
			client.close();
			pool.close();
		}
	}
}
