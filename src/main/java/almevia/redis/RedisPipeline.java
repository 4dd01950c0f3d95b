/*
 * Gives the prefixing pipeline a single-connection Jedis pipeline, and keeps a typed reference to
 * it to call sync().
 */
package almevia.redis;

import redis.clients.jedis.Pipeline;

/**
 * The prefixed pipeline of one Jedis connection, made by Redis.piplined().
 */
public class RedisPipeline extends PrefixedPipeline {
	private final Pipeline pipeline;

	public RedisPipeline(String prefix, Pipeline pipeline) {
		super(prefix, pipeline);
		this.pipeline = pipeline;
	}

	@Override
	public void sync() {
		pipeline.sync();
	}
}
