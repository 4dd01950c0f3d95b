/*
 * Gives the prefixing pipeline a sharded Jedis pipeline, and keeps a typed reference to that same
 * object, on which the base class queues, to call sync().
 */
package almevia.redis;

import redis.clients.jedis.ShardedJedisPipeline;

/**
 * The prefixed pipeline of one ShardedJedis, made by ShardedRedis.piplined(). Each queued command
 * goes to the shard of its prefixed key.
 */
public class ShardPipeline extends PrefixedPipeline {
	private final ShardedJedisPipeline pipeline;

	public ShardPipeline(String prefix, ShardedJedisPipeline pipeline) {
		super(prefix, pipeline);
		this.pipeline = pipeline;
	}

	@Override
	public void sync() {
		pipeline.sync();
	}
}
