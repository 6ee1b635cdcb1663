/*
 * Lists join requests stored as GroupSystemMessage rows whose groupId equals the current user's
 * id, newest sysId first. Each row shows who applied and the request text. While opKind is 0 it
 * offers agree and refuse buttons, and after an answer it shows the outcome instead. answer sends
 * the reply, stores the choice, and redraws.
 */
package com.telvivex.androidim;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivex.androidim.socket.ImServer;
import com.telvivex.androidim.sqllite.GroupSystemMessage;
import com.telvivex.sdk.TelvivexBaseActivity;
import com.telvivex.sdk.util.Utility;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 系统消息: 申请加入我的粉丝群, 群主同意或拒绝
 */
public class ImSystemMessageActivity extends TelvivexBaseActivity {

	private static final int OP_AGREE = 1;
	private static final int OP_REFUSE = 2;

	private List<GroupSystemMessage> messList;
	private ArrayAdapter<GroupSystemMessage> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_system_message);
		((TextView) findViewById(R.id.home_tag_title)).setText(R.string.im_system_message);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.nav_left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		messList = DataSupport.where("groupId = ? order by sysId desc", String.valueOf(Utility.user.getUserid()))
				.find(GroupSystemMessage.class);
		adapter = new ArrayAdapter<GroupSystemMessage>(this, R.layout.im_item_system_message, messList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.im_item_system_message, parent, false);
				}
				// The listeners below capture this row's message, so each click answers the
				// request it is drawn with.
				final GroupSystemMessage mess = messList.get(position);
				((TextView) convertView.findViewById(R.id.sys_mess_text)).setText(mess.getNickName() + "("
						+ mess.getUserId() + ") " + getString(R.string.im_apply_in) + ": " + mess.getContent());
				Button agreeBtn = (Button) convertView.findViewById(R.id.sys_agree_btn);
				Button refuseBtn = (Button) convertView.findViewById(R.id.sys_refuse_btn);
				TextView stateText = (TextView) convertView.findViewById(R.id.sys_state_text);
				// Buttons and state text are toggled on every bind because row views are recycled
				// between answered and pending messages.
				int pending = mess.getOpKind() == 0 ? View.VISIBLE : View.GONE;
				agreeBtn.setVisibility(pending);
				refuseBtn.setVisibility(pending);
				stateText.setVisibility(mess.getOpKind() == 0 ? View.GONE : View.VISIBLE);
				// Any non-zero opKind other than OP_AGREE shows the refused text. For pending rows
				// the text is set but hidden.
				stateText.setText(mess.getOpKind() == OP_AGREE ? R.string.im_sys_agreed : R.string.im_sys_refused);
				agreeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answer(mess, OP_AGREE);
					}
				});
				refuseBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						answer(mess, OP_REFUSE);
					}
				});
				return convertView;
			}
		};
		((ListView) findViewById(R.id.sys_mess_list)).setAdapter(adapter);
	}

	private void answer(GroupSystemMessage mess, int opKind) {
		// The reply goes to the server first. Saving opKind afterwards makes the row show its
		// outcome on the redraw and on later visits.
		ImServer.getInstance().applyInImRe(mess, opKind);
		mess.setOpKind(opKind);
		mess.save();
		adapter.notifyDataSetChanged();
	}
}
