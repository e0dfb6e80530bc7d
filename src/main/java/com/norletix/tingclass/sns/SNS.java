package com.norletix.tingclass.sns;

// 第三方Social Network Service
public interface SNS {
	/**
	 * Implementations receive only the content string to publish.
	 */
	void share(String content);
}
