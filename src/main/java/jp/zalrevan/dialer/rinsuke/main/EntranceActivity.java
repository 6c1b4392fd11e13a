/*
 * Entry point that adds a group on first start, then forwards either to the group list or straight
 * to one group's dialer. It finishes itself so it does not stay on the back stack.
 */
package jp.zalrevan.dialer.rinsuke.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.zalrevan.dialer.rinsuke.main.flick.MainFlickActivity;
import jp.zalrevan.dialer.rinsuke.provider.DialerDBAccessor;
import jp.zalrevan.dialer.rinsuke.provider.Group;
import jp.zalrevan.dialer.rinsuke.settings.SettingsAccessor;

public class EntranceActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkInitData();
		Group groupData = null;

		if (SettingsAccessor.selectedUseGroupScreen(this)) {
			// グループ画面呼び出し
			Intent intent_group = new Intent(this, GroupActivity.class);
			startActivity(intent_group);
		} else {
			// If the stored default group no longer exists, the first group from getGroupTop is
			// used instead; checkInitData has already added a group if there were none.
			groupData = DialerDBAccessor.getGroup(this, SettingsAccessor.getDefaultGroupId(this));
			if (groupData == null) {
				groupData = DialerDBAccessor.getGroupTop(this);
			}

			// 指定されたグループのダイアラー画面呼び出し
			Intent intent = new Intent(this, MainFlickActivity.class);
			intent.putExtra("EXTRA_GROUP_ID", groupData.id);
			startActivity(intent);
		}

		finish();
	}

	private void checkInitData() {
		if (DialerDBAccessor.getGroupCount(this) == 0) {
			DialerDBAccessor.insertGroupAndDialer(this);
		}
	}
}
