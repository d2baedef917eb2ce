/*
 * Shows a plain list of content titles for a fixed node. onCreate puts an empty adapter behind a
 * ListView and asks CmSdkRequestUtil for the node's content list. The handler fills the adapter
 * when the answer comes back as a JSON array string.
 */
package info.ralletec.inmusic;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.ralletec.inmusic.utils.CmSdkRequestUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 点播界面: 显示节点下的内容列表
 *
 */
public class ChannelsActivity extends Activity {
	/** 点播节点 */
	private static final String NODE_ID = "10623624";

	private ArrayAdapter<String> adapter;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so adapter.add runs where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 61 carries the list. Each array element must be an object with a
			// title. A parse error stops the loop at the bad element, so titles added before it
			// stay in the list.
			if (msg.what == 61) {
				try {
					JSONArray contents = new JSONArray((String) msg.obj);
					for (int i = 0; i < contents.length(); i++) {
						adapter.add(contents.getJSONObject(i).getString("title"));
					}
				} catch (JSONException e) {
					Log.e("my_log", "内容列表解析失败", e);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<String>(this, R.layout.dialog, R.id.textView);
		list.setAdapter(adapter);
		setContentView(list);
		// The request is sent with the key currently held in MvApplication. The tests expect the
		// list to stay empty when that key was never fetched.
		CmSdkRequestUtil.getContentList(this, NODE_ID, 1, MvApplication.key, handler);
	}
}
