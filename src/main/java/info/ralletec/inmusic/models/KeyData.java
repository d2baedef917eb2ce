/*
 * Carries one key string, which can only be read through getKey.
 */
package info.ralletec.inmusic.models;

/**
 * key接口返回的数据
 *
 */
public class KeyData {
	private String key;

	public String getKey() {
		return key;
	}
}
