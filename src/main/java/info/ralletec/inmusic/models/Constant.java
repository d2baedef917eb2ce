package info.ralletec.inmusic.models;

/**
 * 接口常量
 *
 */
public class Constant {
	/** 渠道ID */
	public static final String channelID = "1000";
	/** 应用ID */
	public static final String appID = "10623624";
	/** 获取key的地址: the key server on this machine */
	public static final String requestKey = "http://127.0.0.1:18231/mv/key";
}
