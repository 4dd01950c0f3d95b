/*
 * Tests two RedisUtil helpers: parsing host:port strings into HostAndPort, and building a
 * JedisPoolConfig in which only settings that are not null replace the defaults.
 */
package almevia.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import almevia.redis.config.RedisConfigBody;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPoolConfig;

public class RedisUtilTest {

	@Test
	public void string2HostKeepsCredentialsAndRejectsBadInput() {
		HostAndPort host = RedisUtil.string2Host("127.0.0.1:6379");
		assertEquals("127.0.0.1", host.getHost());
		assertEquals(6379, host.getPort());

		// The port is taken from after the last colon; everything before it, credentials included,
		// stays in the host.
		host = RedisUtil.string2Host("name:pwd@127.0.0.1:6384");
		assertEquals("name:pwd@127.0.0.1", host.getHost());
		assertEquals(6384, host.getPort());

		// Null, empty, no host, no port, port 0 and a port that is not a number all give null
		// instead of throwing.
		for (String bad : new String[] { null, "", ":6379", "127.0.0.1", "127.0.0.1:0", "127.0.0.1:port" }) {
			assertNull(bad, RedisUtil.string2Host(bad));
		}
	}

	@Test
	public void poolConfigOverridesOnlyWhatIsSet() {
		RedisConfigBody rcb = new RedisConfigBody();
		rcb.setMaxTotal(3);
		rcb.setTestOnBorrow(true);
		JedisPoolConfig config = RedisUtil.getJedisPoolConfig(rcb);
		// A fresh config gives the defaults that every setting left unset must keep.
		JedisPoolConfig defaults = new JedisPoolConfig();

		assertEquals(3, config.getMaxTotal());
		assertTrue(config.getTestOnBorrow());
		assertEquals(defaults.getMaxIdle(), config.getMaxIdle());
		assertEquals(defaults.getMinIdle(), config.getMinIdle());
		assertEquals(defaults.getMaxWaitMillis(), config.getMaxWaitMillis());
		assertEquals(defaults.getLifo(), config.getLifo());
		assertEquals(defaults.getTestWhileIdle(), config.getTestWhileIdle());
	}
}
