/*
 * Lists stored messages from MessagesTable and shows a tapped message's content in a popup
 * anchored under its row. Messages are loaded once in onCreate into a list of maps keyed msgid,
 * msgtitle, msgcontent and isread; the adapter reads this list and the click handler updates it.
 * Marking a message read writes both the table and the map, so rows rebuilt later show the read
 * style.
 */
package com.norletix.tingclass.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norletix.tingclass.db.MessagesTable;
import com.norletix.tingclass.utils.MenuPopShow;

import java.util.HashMap;
import java.util.List;

public class MessageActivity extends Activity {

	/**
	 * The one open popup, or null; a new popup is built only while this is null.
	 */
	private PopupWindow mPop = null;
	private MessagesTable messagesTable = new MessagesTable(this);
	private List<HashMap<String, String>> messages = null;
	private LayoutInflater inflater = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//设定主页面
		setContentView(R.layout.activity_message);

		// Loaded only here; onResume does not reload the list.
		messages = messagesTable.getAllMessageList();

		inflater = LayoutInflater.from(this);

		ListView messageListView = (ListView) findViewById(R.id.message_list);
		MessagesAdapter adapter = new MessagesAdapter();
		messageListView.setAdapter(adapter);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {	

				String msgcontent = messages.get(position).get("msgcontent");
				Log.v("test", "点击了第" + position + "条信息!!");
				String msgid = messages.get(position).get("msgid");
				// The read state is saved to the table and to the in-memory map. The row is greyed
				// here directly, and "(已阅读)" appears when the row is rebuilt.
				messagesTable.setToReadOKStatus(msgid);
				messages.get(position).put("isread", "1");
				TextView textView = (TextView) view.findViewById(R.id.message_msgtitle);
				textView.setTextColor(Color.rgb(200, 200, 200));
				initPopWindow(view, msgcontent);
			}
		});
	}

	private void initPopWindow(final View parent, String msgcontent) {

		// While a popup is open, a tap on another row still marks that row read, but the open
		// popup keeps its content; it must be closed before another message can be shown.
		if(mPop == null) {

			View view = getLayoutInflater().inflate(R.layout.message_show_popup, null);
			TextView textView = (TextView) view.findViewById(R.id.message_show_popup_textview);
			textView.setText(msgcontent);

			Button closeButton = (Button) view.findViewById(R.id.close_message_popup);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					closePopWindow();
				}
			});

			mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mPop.showAsDropDown(parent);
		}

	}

	private void closePopWindow() {

		// Nulls mPop only after dismissing, which lets the next tap build a fresh popup.
		if(mPop.isShowing()) {
			mPop.dismiss();
			mPop = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuPopShow.popMainMenu(menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		MenuPopShow.popSubMenu(MessageActivity.this, item, false);
		return super.onOptionsItemSelected(item);
	}

	private class MessagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return messages.size();
		}

		@Override
		public Object getItem(int position) {

			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a fresh row on each call instead of reusing convertView, so every row
			// reflects the current isread value.
			LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_message_list_item, null);
			TextView msgid = (TextView) layout.findViewById(R.id.message_msgid);
			msgid.setText(messages.get(position).get("msgid"));
			TextView msgtitle = (TextView) layout.findViewById(R.id.message_msgtitle);
			String isread = messages.get(position).get("isread");
			// Only the string "1" counts as read; read rows get grey text and the "(已阅读)" suffix.
			if(isread.equals("1")) {

				msgtitle.setTextColor(Color.rgb(200, 200, 200));
				msgtitle.setText(messages.get(position).get("msgtitle") + " (已阅读)");
			} else {

				msgtitle.setText(messages.get(position).get("msgtitle"));
			}
			return layout;
		}	
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Dismisses a popup that is still open so its window does not outlive the activity, then
		// closes the table.
		if(mPop != null) {
			mPop.dismiss();
		}
		messagesTable.close();
	}
}
