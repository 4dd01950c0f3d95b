/*
 * Backend topologies that RedisPool selects from configuration, one per instance.
 */
package almevia.redis;

public enum SERVER_TYPE {
    REPLICATION,
    SHARD,
    CLUSTER,
}
