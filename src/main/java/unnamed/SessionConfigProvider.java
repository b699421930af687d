/*
 * Read-only contract exposing session enablement, collection and debug flags, settings, policy and
 * sampling configuration.
 */
package unnamed;

public interface SessionConfigProvider extends ConfigProvider {
  boolean isEnabled();

  boolean isCollectionEnabled();

  SessionSettings getSettings();

  boolean isDebugEnabled();

  PolicyConfig getPolicy();

  SamplingConfig getSamplingConfig();
}
