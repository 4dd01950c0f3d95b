package almevia.redis.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class RedisConfigTest {

	@Test
	public void loadReadsSettingsAndMissingNameGivesNull() throws Exception {
		RedisConfigBody rcb = RedisConfig.load("redis.pwd.config.xml");
		assertEquals("user:secret@127.0.0.1:6384", rcb.getMaster());
		assertEquals(2000, rcb.getTimeout());
		assertEquals(Integer.valueOf(1), rcb.getMaxTotal());
		// maxIdle is absent from that file, so it stays null.
		assertNull(rcb.getMaxIdle());
		assertEquals(Arrays.asList("127.0.0.1:6383", "user:secret@127.0.0.1:6384"),
				RedisConfig.load("redis.shard.config.xml").getHosts());

		assertNull(RedisConfig.load("no.such.config.xml"));

		RedisConfig.reload();
		assertEquals("127.0.0.1:6379", RedisConfig.get().getMaster());
	}
}
