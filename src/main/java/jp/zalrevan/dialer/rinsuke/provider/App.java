/*
 * Plain data holder for an app launch target, whose JSONHint annotations tie each field to a
 * snake_case JSON key.
 */
package jp.zalrevan.dialer.rinsuke.provider;

import net.arnx.jsonic.JSONHint;

public class App {
	/** ID. */
	@JSONHint(name="id")
	public Long id;
	
	/** パッケージ名. */
	@JSONHint(name="package_name")
	public String packageName;
	
	/** アプリケーション名. */
	@JSONHint(name="app_name")
	public String appName;
	
	/** アクティティー名. */
	@JSONHint(name="activity_name")
	public String activityName;
	
}
