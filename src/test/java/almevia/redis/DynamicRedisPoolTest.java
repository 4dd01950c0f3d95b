/*
 * Checks DynamicRedisPool against live servers, then reads each deployment through plain,
 * unprefixed Jedis connections to see where the pool wrote. The number stored under DYN|NUM
 * chooses the active deployment when a pool is built, and each test sets it first so that no test
 * depends on what another left there.
 */
package almevia.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import almevia.redis.config.RedisConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Runs against the servers of the shipped settings: DYN|NUM on 6379, dyn1 on 6381, dyn2 on 6382.
 */
public class DynamicRedisPoolTest {
	/**
	 * Direct connections with no prefix, used to check which server a write reached.
	 */
	private final Jedis main = new Jedis("127.0.0.1", 6379);
	private final Jedis dyn1 = new Jedis("127.0.0.1", 6381);
	private final Jedis dyn2 = new Jedis("127.0.0.1", 6382);
	/**
	 * Calls of the listeners, in the order they ran.
	 */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * A null call makes the listener throw, to test that a failing listener does not stop the
	 * others.
	 */
	private ISwitchListener listener(final String name, final String call) {
		return new ISwitchListener() {
			public String getName() {
				return name;
			}

			public void onSwitched() {
				if (call == null) {
					throw new IllegalStateException("listener fails");
				}
				calls.add(call);
			}
		};
	}

	/**
	 * Closes the client right after one write so its connection goes back to the pool.
	 */
	private static void set(IRedis client, String key, String value) {
		client.set(key, value);
		client.close();
	}

	@Test
	public void switchPoolFlipsDeploymentAndCallsListeners() {
		// 1 makes the deployment on 6381 the active one, so the no-prefix write below is expected
		// there.
		main.set("DYN|NUM", "1");
		DynamicRedisPool pool = new DynamicRedisPool();
		pool.listen(listener("a", null));
		pool.listen(listener("b", "first b"));
		pool.listen(listener("b", "second b"));

		set(pool.getClient(), "switch", "one");
		assertEquals("one", dyn1.get("switch"));

		pool.switchPool();
		assertEquals("2", main.get("DYN|NUM"));
		// Listener "a" throws, yet "b" still runs, and only the later of the two listeners named
		// "b" is called, so a second listen under one name replaces the first.
		assertEquals(Arrays.asList("second b"), calls);
		set(pool.getClient(), "switch", "two");
		assertEquals("two", dyn2.get("switch"));
		// After the switch the former active deployment is the other one and still holds "one".
		assertEquals("one", pool.getAnotherClient().get("switch"));
		pool.close();
	}

	@Test
	public void flushesTheActiveOrTheStandbyDeploymentAndCloses() throws Exception {
		// 2 makes the deployment on 6382 active, so the client under "f" writes f|key there and
		// the other client writes to 6381.
		main.set("DYN|NUM", "2");
		DynamicRedisPool pool = new DynamicRedisPool();
		set(pool.getClient("f"), "key", "active");
		set(pool.getAnotherClient("f"), "key", "standby");

		// Only the active deployment is emptied; the standby's key survives.
		pool.flushCurrentDb();
		assertFalse(dyn2.exists("f|key"));
		assertEquals("standby", dyn1.get("f|key"));
		pool.flushAnotherDb();
		assertFalse(dyn1.exists("f|key"));
		// The test expects flushAnotherDb to read config1 at call time: with DYN|NUM at 2 the
		// other deployment is the first one, now the password server on 6384.
		pool.config1 = RedisConfig.load("redis.pwd.config.xml");
		Jedis pwd = new Jedis("127.0.0.1", 6384);
		pwd.auth("secret");
		pwd.set("f|key", "x");
		pool.flushAnotherDb();
		assertFalse(pwd.exists("f|key"));

		pool.close();
		try {
			pool.getClient();
			fail("a closed pool gave a client");
		} catch (JedisException expected) {
		}
	}
}
